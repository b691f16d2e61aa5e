/*
 * Keeps every reincarnation form in one static map, keyed by id() and ordered by insertion. Each
 * public constant is built and passed through register while the class initializes, so the map is
 * filled in declaration order the first time the class is used. After that, the map is only read.
 * Lookups go by id, by tier, or by a merit score checked through FormTier.isUnlocked, and the
 * merit lookup also leaves out the "human" and "wither" ids.
 */
package com.github.mitetra.rebirthascreatures.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityTypes;

/**
 * Static registry of all available transformation forms.
 */
public final class FormRegistry {
    /**
     * Must stay declared above the form constants. Static fields initialize in textual order, so a
     * constant placed earlier would call register while FORMS is still null and fail with a
     * NullPointerException. LinkedHashMap keeps keys in first-insertion order, which is why every
     * listing method returns forms in the order the constants appear below.
     */
    private static final Map<String, ReincarnationForm> FORMS = new LinkedHashMap<>();

    /**
     * No instances are ever needed, because all state and behavior are static.
     */
    private FormRegistry() {}

    /**
     * Registers a form in the registry.
     */
    private static ReincarnationForm register(ReincarnationForm form) {
        // A second form whose id is already present replaces the stored value but keeps the key's
        // original position. The earlier constant would then point at a form the map no longer
        // returns.
        FORMS.put(form.id(), form);
        // Returning the argument lets each constant register and assign itself in one initializer
        // expression.
        return form;
    }

    /**
     * Gets a form by its ID.
     * @param formId the form identifier
     * @return the form, or null if not found
     */
    public static ReincarnationForm get(String formId) {
        // Plain map lookup, so an unknown id gives null rather than an exception and callers must
        // null-check. LinkedHashMap accepts null keys, so get(null) also returns null instead of
        // throwing.
        return FORMS.get(formId);
    }

    /**
     * Returns an unmodifiable view of all registered forms.
     */
    public static Map<String, ReincarnationForm> getAll() {
        // Wraps the live map on each call without copying it. Calls that try to modify the view
        // throw UnsupportedOperationException. Since register is private and runs only from the
        // constant initializers, the contents stay fixed once the class has initialized.
        return Collections.unmodifiableMap(FORMS);
    }

    /**
     * Returns all forms matching the specified tier.
     */
    public static List<ReincarnationForm> getByTier(FormTier tier) {
        // Builds a fresh mutable list on each call, in registration order, and returns it empty
        // when no form has that tier. Callers may change it without touching the registry. Tiers
        // are compared with ==, which is correct for enum constants.
        List<ReincarnationForm> result = new ArrayList<>();
        for (ReincarnationForm form : FORMS.values()) {
            if (form.tier() == tier) {
                result.add(form);
            }
        }
        return result;
    }

    /**
     * Returns all forms available for the given merit level.
     * Excludes human and wither, and forms whose tier the merit doesn't unlock.
     */
    public static List<ReincarnationForm> getAvailableForms(int merit) {
        // Filters the ordered values in sequence: skip the two reserved ids, then keep a form only
        // if its tier is unlocked for this merit. For example, merit 120 passes COMMON (always),
        // RARE (50) and EPIC (100) but not LEGENDARY (150) or HIDDEN (200). The result is then
        // every form whose tier() is COMMON, RARE or EPIC, except "human".
        List<ReincarnationForm> result = new ArrayList<>();
        for (ReincarnationForm form : FORMS.values()) {
            // The checks compare id strings, not constants, so they depend on the ids staying
            // exactly "human" and "wither". Putting the literal first keeps a null id from
            // throwing. HUMAN receives FormTier.COMMON, which is open at any merit, so only this
            // check keeps it out.
            if ("human".equals(form.id())) continue;
            // WITHER receives FormTier.LEGENDARY rather than a tier of its own. This line is what
            // keeps it out from merit 150 upward, while getByTier(LEGENDARY) still returns it.
            if ("wither".equals(form.id())) continue;
            // Even a negative merit passes for COMMON forms, because isUnlocked treats that tier
            // as always unlocked.
            if (!form.tier().isUnlocked(merit)) continue;
            result.add(form);
        }
        return result;
    }

    // ======================== Humanoid Forms ========================

    public static final ReincarnationForm HUMAN = register(new ReincarnationForm(
            "human", EntityTypes.PLAYER, FormTier.COMMON,
            EntityAlignment.PLAYER,
            20.0, 0.1, 1.0,
            0.6F, 1.62F, 0.6F, 1.8F,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "原版玩家全部能力，可使用所有物品与工作台",
            "无特殊能力，属性平庸"
    ));

    // ======================== Common Forms ========================

    public static final ReincarnationForm CHICKEN = register(new ReincarnationForm(
            "chicken", EntityTypes.CHICKEN, FormTier.COMMON,
            EntityAlignment.FRIENDLY,
            4.0, 0.25, 1.0,
            0.6F, 0.7F, 0.4F, 0.7F,
            true, false, false, false,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "可低空滑翔减缓坠落，掉落鸡蛋",
            "生命值极低，攻击力弱"
    ));

    /**
     * COW's third numeric argument, 1.5, is matched among the common forms only by MOOSHROOM,
     * which copies COW's numbers.
     */
    public static final ReincarnationForm COW = register(new ReincarnationForm(
            "cow", EntityTypes.COW, FormTier.COMMON,
            EntityAlignment.FRIENDLY,
            10.0, 0.20, 1.5,
            0.6F, 1.3F, 0.9F, 1.4F,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "生命值较高，可产奶清除负面效果",
            "移动缓慢，攻击力低"
    ));

    /**
     * Passes the same numbers and flag rows as COW. It differs in the lone boolean after the four
     * rows of four flags, which only MOOSHROOM sets to true, and in its entity type and text.
     */
    public static final ReincarnationForm MOOSHROOM = register(new ReincarnationForm(
            "mooshroom", EntityTypes.MOOSHROOM, FormTier.COMMON,
            EntityAlignment.FRIENDLY,
            10.0, 0.20, 1.5,
            0.6F, 1.3F, 0.9F, 1.4F,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            true,
            0f, 0f,
            false,
            false,
            false,
            "周期性获得饱和效果（1分钟饱和，5分钟冷却）",
            "移动缓慢，仅生成于蘑菇岛环境受限"
    ));

    /**
     * Registered after COW and MOOSHROOM, so it follows them in every listing of COMMON forms.
     */
    public static final ReincarnationForm SHEEP = register(new ReincarnationForm(
            "sheep", EntityTypes.SHEEP, FormTier.COMMON,
            EntityAlignment.FRIENDLY,
            8.0, 0.23, 1.0,
            0.6F, 1.2F, 0.9F, 1.3F,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "可剪羊毛获取资源",
            "无攻击能力，生命值中等"
    ));

    /**
     * PIG is the last COMMON form, so in getAvailableForms it comes just before the first RARE
     * entry, ZOMBIE.
     */
    public static final ReincarnationForm PIG = register(new ReincarnationForm(
            "pig", EntityTypes.PIG, FormTier.COMMON,
            EntityAlignment.FRIENDLY,
            10.0, 0.25, 1.0,
            0.6F, 0.9F, 0.9F, 0.9F,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "可被胡萝卜钓竿骑乘",
            "无攻击能力，视野较低"
    ));

    // ======================== Rare Forms ========================

    public static final ReincarnationForm ZOMBIE = register(new ReincarnationForm(
            "zombie", EntityTypes.ZOMBIE, FormTier.RARE,
            EntityAlignment.HOSTILE,
            20.0, 0.23, 3.0,
            0.6F, 1.74F, 0.6F, 1.95F,
            false, false, true, false,
            false, false, false, true,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "生命值与玩家持平，攻击力较高，可穿戴装备，攻击附带饥饿感染",
            "惧怕阳光自燃，游泳能力差易溺水"
    ));

    /**
     * SKELETON and STRAY pass identical numbers and sizes. In the third row of flags, SKELETON
     * sets the third position and STRAY the fourth.
     */
    public static final ReincarnationForm SKELETON = register(new ReincarnationForm(
            "skeleton", EntityTypes.SKELETON, FormTier.RARE,
            EntityAlignment.HOSTILE,
            20.0, 0.25, 2.0,
            0.6F, 1.8F, 0.6F, 1.99F,
            false, false, true, false,
            false, false, false, false,
            false, false, true, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "R键射箭（无需箭，3秒冷却）",
            "惧怕阳光自燃，近战脆弱"
    ));

    /**
     * Alignment is chosen apart from tier: SPIDER is RARE with NEUTRAL alignment, while ZOMBIE and
     * SKELETON are RARE with HOSTILE.
     */
    public static final ReincarnationForm SPIDER = register(new ReincarnationForm(
            "spider", EntityTypes.SPIDER, FormTier.RARE,
            EntityAlignment.NEUTRAL,
            16.0, 0.3, 2.0,
            1.0F, 0.65F, 1.4F, 0.9F,
            true, false, false, false,
            false, true, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "攀爬墙壁，R键喷射蛛网",
            "白天变中立不主动攻击，体型小碰撞箱"
    ));

    /**
     * FOX has the only non-zero float pair in the registry, 0.2f and 0.5f; every other form passes
     * 0f, 0f. Its description mentions 20% and 50%.
     */
    public static final ReincarnationForm FOX = register(new ReincarnationForm(
            "fox", EntityTypes.FOX, FormTier.RARE,
            EntityAlignment.NEUTRAL,
            20.0, 0.35, 2.0,
            0.8F, 0.8F, 0.6F, 0.7F,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0.2f, 0.5f,
            false,
            false,
            false,
            "20%概率闪避近战攻击，跳跃高度+50%",
            "生命值虽高但防御低，夜间活动"
    ));

    /**
     * WOLF sets the middle of the three booleans before the text. Among all forms, only
     * WITHER_SKELETON sets the first and only PHANTOM sets the third.
     */
    public static final ReincarnationForm WOLF = register(new ReincarnationForm(
            "wolf", EntityTypes.WOLF, FormTier.RARE,
            EntityAlignment.NEUTRAL,
            20.0, 0.3, 4.0,
            0.6F, 0.85F, 0.6F, 0.85F,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            true,
            false,
            "攻击力高，攻击30%概率造成流血（每秒1伤害持续3秒）",
            "野生状态易被玩家攻击，需骨头驯服"
    ));

    // ======================== Epic Forms ========================

    public static final ReincarnationForm CREEPER = register(new ReincarnationForm(
            "creeper", EntityTypes.CREEPER, FormTier.EPIC,
            EntityAlignment.HOSTILE,
            20.0, 0.25, 0.0,
            0.6F, 1.35F, 0.6F, 1.7F,
            false, false, false, false,
            false, false, false, false,
            false, true, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "R键蓄力爆炸（大范围伤害，自身免疫）",
            "无普通攻击手段，爆炸需蓄力"
    ));

    /**
     * Needs merit of at least 100 to appear in getAvailableForms, because its tier is EPIC.
     */
    public static final ReincarnationForm STRAY = register(new ReincarnationForm(
            "stray", EntityTypes.STRAY, FormTier.EPIC,
            EntityAlignment.HOSTILE,
            20.0, 0.25, 2.0,
            0.6F, 1.8F, 0.6F, 1.99F,
            false, false, false, false,
            false, false, false, false,
            false, false, false, true,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "R键发射迟缓箭（命中迟缓III 5秒，3秒冷却）",
            "生成环境受限，近战脆弱"
    ));

    /**
     * Same tier and threshold as STRAY. Its alignment is FRIENDLY, which no other EPIC form uses.
     */
    public static final ReincarnationForm VILLAGER = register(new ReincarnationForm(
            "villager", EntityTypes.VILLAGER, FormTier.EPIC,
            EntityAlignment.FRIENDLY,
            20.0, 0.20, 1.0,
            0.6F, 1.62F, 0.6F, 1.95F,
            true, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "可与村民交易，拥有职业技能，生命值高",
            "无攻击能力，移动缓慢，易被僵尸感染"
    ));

    /**
     * The fourth flag of the first row is true for BAT, PHANTOM, GHAST, ALLAY and WITHER, and for
     * no other form. The descriptions of these five all mention flying.
     */
    public static final ReincarnationForm BAT = register(new ReincarnationForm(
            "bat", EntityTypes.BAT, FormTier.EPIC,
            EntityAlignment.NEUTRAL,
            6.0, 0.4, 1.0,
            0.6F, 0.45F, 0.5F, 0.5F,
            true, false, false, true,
            false, false, false, false,
            false, false, false, false,
            false, false, false, true,
            false,
            0f, 0f,
            false,
            false,
            false,
            "可飞行，周期性获得夜视（每3分钟获得3分钟夜视）",
            "生命值极低，攻击力几乎为零"
    ));

    // ======================== Legendary Forms ========================

    public static final ReincarnationForm ENDERMAN = register(new ReincarnationForm(
            "enderman", EntityTypes.ENDERMAN, FormTier.LEGENDARY,
            EntityAlignment.NEUTRAL,
            40.0, 0.3, 7.0,
            1.0F, 2.55F, 0.6F, 2.9F,
            false, false, false, false,
            false, false, false, false,
            true, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "R键瞬移到瞄准位置（8格内），攻击力极高，可搬方块",
            "被看眼睛会激怒，怕水触碰受伤"
    ));

    /**
     * PHANTOM is the only form with the last of the three booleans before the text set to true.
     */
    public static final ReincarnationForm PHANTOM = register(new ReincarnationForm(
            "phantom", EntityTypes.PHANTOM, FormTier.LEGENDARY,
            EntityAlignment.HOSTILE,
            20.0, 0.5, 6.0,
            1.0F, 1.0F, 0.9F, 0.5F,
            false, false, false, true,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            true,
            "可飞行，俯冲攻击造成额外伤害",
            "仅夜间/雷暴出现，白天消失，生命中等"
    ));

    /**
     * WITHER_SKELETON is the only form with the first of the three booleans before the text set to
     * true. Its third numeric argument, 8.0, is the highest of all except WITHER's 12.0.
     */
    public static final ReincarnationForm WITHER_SKELETON = register(new ReincarnationForm(
            "wither_skeleton", EntityTypes.WITHER_SKELETON, FormTier.LEGENDARY,
            EntityAlignment.HOSTILE,
            20.0, 0.25, 8.0,
            0.6F, 2.1F, 0.7F, 2.4F,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            true,
            false,
            false,
            "近战攻击100%附带凋零II 3秒，攻击力极高，免疫火焰",
            "生成于下界受限，移动一般，怕阳光"
    ));

    // ======================== Hidden Forms ========================

    public static final ReincarnationForm GHAST = register(new ReincarnationForm(
            "ghast", EntityTypes.GHAST, FormTier.HIDDEN,
            EntityAlignment.HOSTILE,
            10.0, 0.3, 0.0,
            0.6F, 2.0F, 4.0F, 4.0F,
            false, false, false, true,
            false, false, true, false,
            false, false, false, false,
            false, false, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "飞行发射火球远程轰炸，体型巨大",
            "生命值低，碰撞箱大易被击中，仅下界适应"
    ));

    /**
     * ALLAY is HIDDEN, so getAvailableForms lists it only from merit 200 upward. Like CREEPER and
     * GHAST, it passes 0.0 as its third numeric argument.
     */
    public static final ReincarnationForm ALLAY = register(new ReincarnationForm(
            "allay", EntityTypes.ALLAY, FormTier.HIDDEN,
            EntityAlignment.FRIENDLY,
            10.0, 0.5, 0.0,
            0.6F, 0.5F, 0.35F, 0.5F,
            true, false, false, true,
            false, false, false, false,
            false, false, false, false,
            false, false, true, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "可飞行，自动吸取周围3格内掉落物到背包，免疫伤害",
            "无攻击能力，生命值低"
    ));

    // ======================== Wither ========================

    public static final ReincarnationForm WITHER = register(new ReincarnationForm(
            "wither", EntityTypes.WITHER, FormTier.LEGENDARY,
            EntityAlignment.HOSTILE,
            300.0, 0.6, 12.0,
            1.0F, 2.5F, 1.0F, 3.5F,
            false, false, false, true,
            false, false, false, false,
            false, false, false, false,
            false, true, false, false,
            false,
            0f, 0f,
            false,
            false,
            false,
            "R键发射凋零之首（爆炸+凋零II，2秒冷却），飞行，破坏方块",
            "生成需召唤，移动受限，被箭头治疗"
    ));
}
