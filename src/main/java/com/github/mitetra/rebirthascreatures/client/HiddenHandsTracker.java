/*
 * Client-side set of player entity ids whose held items are hidden: setHidden adds or removes an
 * id, isHidden checks for it, and clear empties the set. Repeated calls with the same value leave
 * the set unchanged.
 */
package com.github.mitetra.rebirthascreatures.client;

import java.util.HashSet;
import java.util.Set;

/**
 * 客户端隐形手持物品追踪
 */
public class HiddenHandsTracker {

    /** 客户端隐藏手持物的玩家 ID 集合 */
    private static final Set<Integer> hiddenPlayers = new HashSet<>();

    /** 设置玩家手持物隐藏状态 */
    public static void setHidden(int playerId, boolean hidden) {
        if (hidden) {
            hiddenPlayers.add(playerId);
        } else {
            hiddenPlayers.remove(playerId);
        }
    }

    /** 玩家手持物是否隐藏 */
    public static boolean isHidden(int playerId) {
        return hiddenPlayers.contains(playerId);
    }

    /** 清除所有状态 */
    public static void clear() {
        hiddenPlayers.clear();
    }
}
