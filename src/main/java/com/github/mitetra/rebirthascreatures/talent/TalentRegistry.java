/*
 * Holds a fixed set of talent constants, each registered by id into one static insertion-ordered
 * map as the class initializes, so iteration follows declaration order.
 */
package com.github.mitetra.rebirthascreatures.talent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TalentRegistry {
    /**
     * Declared before the constants because static initializers run top to bottom; otherwise
     * register would see a null map.
     */
    private static final Map<String, Talent> TALENTS = new LinkedHashMap<>();
    
    public static final Talent ALL_KNOWING = register(new Talent(
            "all_knowing",
            "万物通晓",
            "小幅提升所有转生生物的基础属性（生命+2、移速+10%）",
            30,
            false
    ));
    
    public static final Talent STABLE_REINCARNATION = register(new Talent(
            "stable_reincarnation",
            "轮回稳固",
            "杜绝连续重复转生，提升形态多样性",
            60,
            false
    ));
    
    public static final Talent ADVERSITY_SURVIVAL = register(new Talent(
            "adversity_survival",
            "逆境求生",
            "弱势生物形态（普通品级）获得小幅防御加成（+2护甲）",
            90,
            false
    ));
    
    public static final Talent LUCKY_REINCARNATION = register(new Talent(
            "lucky_reincarnation",
            "幸运轮回",
            "提升稀有、传说形态的刷新概率（稀有+50%，传说+100%）",
            120,
            false
    ));
    
    public static final Talent FLESH_UNITY = register(new Talent(
            "flesh_unity",
            "肉身归一",
            "终极天赋：可自主选择回归人类形态（/rebirthascreatures human）",
            200,
            true
    ));
    
    private TalentRegistry() {}
    
    /**
     * A later talent with a duplicate id would replace the earlier map entry, though both
     * constants remain.
     */
    private static Talent register(Talent talent) {
        TALENTS.put(talent.id(), talent);
        return talent;
    }
    
    /**
     * Returns null for an unknown id.
     */
    public static Talent get(String id) {
        return TALENTS.get(id);
    }
    
    public static Map<String, Talent> getAll() {
        // Read-only view of the live map, so callers cannot add or remove talents.
        return Collections.unmodifiableMap(TALENTS);
    }
}
