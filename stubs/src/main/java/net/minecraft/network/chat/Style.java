// Stand-in for Minecraft's Style: colour, underline and click action of a text.
package net.minecraft.network.chat;

public record Style(Integer color, boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style withColor(int color) { return new Style(color, underlined, clickEvent); }
    public Style withUnderlined(boolean underlined) { return new Style(color, underlined, clickEvent); }
    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, underlined, clickEvent); }
}
