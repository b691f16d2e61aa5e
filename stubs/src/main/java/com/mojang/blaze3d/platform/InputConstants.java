// Stand-in for Blaze3D's InputConstants: key types and which keys are held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    /**
     * No window argument here, unlike Blaze3D.
     */
    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    /** The host presses or releases a key. */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    public enum Type {
        KEYBOARD, MOUSE
    }
}
