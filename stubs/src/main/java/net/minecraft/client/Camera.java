// Stand-in for Minecraft's Camera: how far a third-person camera stands behind the player.
package net.minecraft.client;

public class Camera {
    /** Nothing in the flat world's air blocks the camera, so it keeps the whole distance. */
    public float getMaxZoom(float maxZoom) {
        return maxZoom;
    }
}
