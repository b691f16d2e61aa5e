// Stand-in for Minecraft's GuiGraphicsExtractor: records the texts and rectangles a HUD element draws, placed through its pose.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();
    private int fills;

    public Matrix3x2fStack pose() { return pose; }
    public List<String> texts() { return texts; }
    public int fills() { return fills; }

    public void textWithBackdrop(Minecraft.Font font, Component text, int x, int y, int color, int backdropColor) {
        // The backdrop is dropped here and not counted as a fill; Minecraft draws it.
        text(font, text.getString(), x, y, color, false);
    }

    /** An ARGB colour: a text with zero alpha is not drawn. */
    public void text(Minecraft.Font font, String text, int x, int y, int color, boolean dropShadow) {
        if ((color >>> 24) == 0) return;
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        texts.add(String.format("\"%s\" at (%d, %d) #%06X", text, Math.round(at.x), Math.round(at.y), color & 0xFFFFFF));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills++;
    }
}
