// Stand-in for Minecraft's SubmitNodeCollector: where a render layer submits what it draws; the stand-in keeps nothing.
package net.minecraft.client.renderer;

public class SubmitNodeCollector {
}
