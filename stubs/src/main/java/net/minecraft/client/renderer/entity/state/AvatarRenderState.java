// Stand-in for Minecraft's AvatarRenderState: what a player renderer extracted for one frame.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends ArmedEntityRenderState {
    public String name = "";
}
