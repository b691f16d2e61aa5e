package com.github.mitetra.rebirthascreatures.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 客户端形态管理器
 */
public class ClientFormManager {

    /**
     * Client-only mob standing in for the local player; it is null while human, for forms without
     * a mapped type, or after removal.
     */
    private static LivingEntity localFormEntity = null;
    /**
     * Last form requested for the local player; it is kept even when no entity could be built so
     * tick can retry with it.
     */
    private static String localFormId = "human";
    private static int entityIdCounter = 0;

    /** 其他玩家的形态实体缓存 */
    private static final Map<String, LivingEntity> otherFormEntities = new HashMap<>();

    private static final Map<Integer, String> pendingOtherForms = new HashMap<>();

    private static final Map<Integer, String> otherPlayerFormIds = new HashMap<>();

    /**
     * Wall-clock milliseconds of the last self-heal rebuild, used to limit rebuild attempts to one
     * per second.
     */
    private static long lastLocalRebuildMs = 0;

    private static final Map<String, EntityType<? extends LivingEntity>> FORM_ENTITY_TYPES = new HashMap<>();
    static {
        FORM_ENTITY_TYPES.put("chicken",   EntityTypes.CHICKEN);
        FORM_ENTITY_TYPES.put("cow",       EntityTypes.COW);
        FORM_ENTITY_TYPES.put("mooshroom", EntityTypes.MOOSHROOM);
        FORM_ENTITY_TYPES.put("sheep",     EntityTypes.SHEEP);
        FORM_ENTITY_TYPES.put("pig",       EntityTypes.PIG);
        FORM_ENTITY_TYPES.put("zombie",    EntityTypes.ZOMBIE);
        FORM_ENTITY_TYPES.put("skeleton",  EntityTypes.SKELETON);
        FORM_ENTITY_TYPES.put("spider",    EntityTypes.SPIDER);
        FORM_ENTITY_TYPES.put("fox",       EntityTypes.FOX);
        FORM_ENTITY_TYPES.put("wolf",      EntityTypes.WOLF);
        FORM_ENTITY_TYPES.put("creeper",   EntityTypes.CREEPER);
        FORM_ENTITY_TYPES.put("stray",     EntityTypes.STRAY);
        FORM_ENTITY_TYPES.put("villager",  EntityTypes.VILLAGER);
        FORM_ENTITY_TYPES.put("bat",       EntityTypes.BAT);
        FORM_ENTITY_TYPES.put("enderman",  EntityTypes.ENDERMAN);
        FORM_ENTITY_TYPES.put("phantom",   EntityTypes.PHANTOM);
        FORM_ENTITY_TYPES.put("wither_skeleton", EntityTypes.WITHER_SKELETON);
        FORM_ENTITY_TYPES.put("ghast",     EntityTypes.GHAST);
        FORM_ENTITY_TYPES.put("allay",     EntityTypes.ALLAY);
        FORM_ENTITY_TYPES.put("wither",    EntityTypes.WITHER);
    }

    public static void updateLocalForm(String formId) {
        Minecraft client = Minecraft.getInstance();
        if (formId.equals(localFormId) && localFormEntity != null && localFormEntity.isAlive()
                && client.level != null && localFormEntity.level() == client.level) {
            return;
        }
        // Without a player or level, nothing changes, not even localFormId.
        if (client.player == null || client.level == null) return;

        removeLocalEntity();

        if ("human".equals(formId)) {
            localFormId = formId;
            return;
        }

        var entityType = FORM_ENTITY_TYPES.get(formId);
        if (entityType == null) {
            // The id is recorded with no entity, so tick's self-heal, which tests only for a null
            // entity, calls back here about once a second.
            localFormId = formId;
            return;
        }

        removeLocalEntity();
        LivingEntity entity = entityType.create(client.level, EntitySpawnReason.COMMAND);
        // If creation fails, localFormId keeps its previous value.
        if (entity == null) return;

        entity.setId(1000000 + entityIdCounter++);
        if (entity instanceof Mob mob) mob.setNoAi(true);
        entity.setPermanentlyInvulnerable(true);
        entity.setSilent(true);
        entity.setCustomNameVisible(false);
        entity.noPhysics = true;

        syncEntityToPlayer(entity, client.player);
        client.level.addEntity(entity);

        localFormEntity = entity;
        localFormId = formId;
    }

    /** 同步实体位置和装备，第一人称隐藏，管理其他玩家精灵 */
    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return;

        // 自愈：非人类形态的 localFormEntity 为 null 时，带 cooldown 重建（1 秒一次）
        if (!"human".equals(localFormId) && localFormEntity == null && System.currentTimeMillis() - lastLocalRebuildMs > 1000) {
            lastLocalRebuildMs = System.currentTimeMillis();
            updateLocalForm(localFormId);
        }

        // 让原版客户端玩家隐形（实体接管视觉），即使在第一人称下也要隐形
        if (!"human".equals(localFormId)) {
            // Applied on every tick while transformed, in every camera mode.
            client.player.setInvisible(true);
        }

        if (localFormEntity != null && localFormEntity.isAlive()) {
            CameraType cam = client.options.getCameraType();
            boolean firstPerson = cam == CameraType.FIRST_PERSON;

            if (firstPerson) {
                // 第一人称：将实体移到远处隐藏，避免遮挡视线
                localFormEntity.setPos(client.player.getX(), -1000, client.player.getZ());
                localFormEntity.setInvisible(true);
            } else {
                syncEntityToPlayer(localFormEntity, client.player);
                // 非第一人称：实体可见，原版客户端玩家被隐藏
                localFormEntity.setInvisible(false);
            }
        }

        // 待建其他玩家队列处理
        if (!pendingOtherForms.isEmpty()) {
            // Iterates over a copy because a successful tryCreateOtherPlayerForm removes entries
            // from pendingOtherForms during the loop.
            for (var e : new ArrayList<>(pendingOtherForms.entrySet())) {
                tryCreateOtherPlayerForm(e.getKey(), e.getValue());
            }
        }

        // 其他玩家同步
        for (var e : new ArrayList<>(otherFormEntities.entrySet())) {
            LivingEntity entity = e.getValue();
            int pid;
            // Keys that do not parse as an int are skipped and left in the map.
            try { pid = Integer.parseInt(e.getKey()); } catch (NumberFormatException ex) { continue; }
            if (entity != null && entity.isAlive()) {
                Entity entityFound = client.level.getEntity(pid);
                if (entityFound instanceof Player player) {
                    syncEntityToPlayer(entity, player);
                    // 实体可见，玩家原版渲染隐藏
                    entity.setInvisible(false);
                    // 隐藏原版其他玩家渲染
                    if (!entityFound.isInvisible()) {
                        entityFound.setInvisible(true);
                    }
                } else {
                    try { entity.remove(Entity.RemovalReason.DISCARDED); } catch (Exception ex2) {}
                    otherFormEntities.remove(e.getKey());
                }
            } else {
                String pendingForm = pendingOtherForms.get(pid);
                if (pendingForm != null) {
                    otherFormEntities.remove(e.getKey());
                }
            }
        }
    }

    private static void syncEntityToPlayer(LivingEntity entity, Player player) {
        // 完整同步位置和动画状态
        entity.setPos(player.getX(), player.getY(), player.getZ());
        entity.setYRot(player.getYRot());
        entity.setXRot(player.getXRot());
        entity.yBodyRot = player.yBodyRot;
        entity.yBodyRotO = player.yBodyRotO;
        entity.yHeadRot = player.yHeadRot;
        entity.yHeadRotO = player.yHeadRotO;

        // Horizontal distance since the last tick drives the walk animation, e.g. dx = 0.3 and dz
        // = 0.4 give a speed of 0.5.
        double dx = player.getX() - player.xOld;
        double dz = player.getZ() - player.zOld;
        entity.walkAnimation.update((float) Math.sqrt(dx * dx + dz * dz), 1.0F, 1.0F);

        // 同步移动状态（影响渲染动画）
        entity.setSprinting(player.isSprinting());
        entity.setShiftKeyDown(player.isShiftKeyDown());
        entity.setSwimming(player.isSwimming());

        // 同步旧位置（渲染插值用）
        entity.xOld = player.xOld;
        entity.yOld = player.yOld;
        entity.zOld = player.zOld;

        // 同步装备
        syncArmor(entity, player);
    }

    /** 同步玩家装备到实体 */
    private static void syncArmor(LivingEntity entity, Player player) {
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot slot : slots) {
            ItemStack playerItem = player.getItemBySlot(slot);
            entity.setItemSlot(slot, playerItem.copy());
        }
    }

    /** 清除实体装备 */
    private static void clearArmor(LivingEntity entity) {
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot slot : slots) {
            entity.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    private static void removeLocalEntity() {
        if (localFormEntity != null) {
            try { localFormEntity.remove(Entity.RemovalReason.DISCARDED); } catch (Exception e) {}
            localFormEntity = null;
        }
    }

    // ===== 其他玩家 =====

    /** 收到服务端形态同步时调用 */
    public static void updateOtherPlayerForm(int playerId, String formId) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        String key = String.valueOf(playerId);

        if ("human".equals(formId)) {
            pendingOtherForms.remove(playerId);
            otherPlayerFormIds.remove(playerId);
            LivingEntity entity = otherFormEntities.remove(key);
            if (entity != null) {
                try { entity.remove(Entity.RemovalReason.DISCARDED); } catch (Exception e) {}
            }
            return;
        }

        // 先缓存 formId，实体未能创建时由 tick 重试
        pendingOtherForms.put(playerId, formId);
        otherPlayerFormIds.put(playerId, formId);

        tryCreateOtherPlayerForm(playerId, formId);
    }

    /** 尝试创建其他玩家的形态实体（需对应玩家实体已加载），不影响已缓存 formId */
    private static void tryCreateOtherPlayerForm(int playerId, String formId) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        String key = String.valueOf(playerId);

        // For an unmapped form this returns without clearing the pending entry, so tick calls this
        // again on every tick.
        var entityType = FORM_ENTITY_TYPES.get(formId);
        if (entityType == null) {
            return;
        }

        // 尝试获取对应的 Player 实体
        var entityFound = client.level.getEntity(playerId);
        // Nothing is built until the target player's entity is loaded on this client; the pending
        // entry keeps the request alive until then.
        if (entityFound instanceof Player targetPlayer) {
            // 清理旧实体
            LivingEntity oldEntity = otherFormEntities.remove(key);
            if (oldEntity != null) {
                try { oldEntity.remove(Entity.RemovalReason.DISCARDED); } catch (Exception e) {}
            }

            // 创建形态实体
            LivingEntity entity = entityType.create(client.level, EntitySpawnReason.COMMAND);
            if (entity == null) return;

            // The id is derived from the player's id, so rebuilds reuse the same id; the old
            // entity is discarded just above first.
            entity.setId(2000000 + playerId);
            if (entity instanceof Mob mob) mob.setNoAi(true);
            entity.setPermanentlyInvulnerable(true);
            entity.setSilent(true);
            entity.setCustomNameVisible(false);
            entity.noPhysics = true;

            syncEntityToPlayer(entity, targetPlayer);
            client.level.addEntity(entity);
            otherFormEntities.put(key, entity);
            pendingOtherForms.remove(playerId);
        }
    }

    /** 清除所有状态 */
    public static void clear() {
        // Resets every map and the local form to human; the rebuild timestamp and id counter are
        // left as they are.
        removeLocalEntity();
        for (LivingEntity e : otherFormEntities.values()) {
            try { e.remove(Entity.RemovalReason.DISCARDED); } catch (Exception ex) {}
        }
        otherFormEntities.clear();
        pendingOtherForms.clear();
        otherPlayerFormIds.clear();
        localFormId = "human";
    }

    /** 清除所有实体 */
    public static void clearAll() {
        clear();
    }

    public static String getLocalFormId() { return localFormId; }

    public static String getOtherPlayerFormId(int playerId) {
        // Players with no recorded form are reported as human.
        return otherPlayerFormIds.getOrDefault(playerId, "human");
    }
}
