// Stand-in for Minecraft's WalkAnimationState: how fast the legs swing.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public void update(float targetSpeed, float factor, float positionScale) {
        speed += (Math.min(targetSpeed * 4.0F, 1.0F) - speed) * factor;
        position += speed * positionScale;
    }

    public float speed() { return speed; }
}
