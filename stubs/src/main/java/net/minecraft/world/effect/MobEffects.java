// Stand-in for Minecraft's MobEffects: the effects the mod uses.
package net.minecraft.world.effect;

/**
 * Plain MobEffect values here; Minecraft's fields are registry holders.
 */
public final class MobEffects {
    public static final MobEffect NIGHT_VISION = new MobEffect("night_vision");
    public static final MobEffect SATURATION = new MobEffect("saturation");
    public static final MobEffect JUMP_BOOST = new MobEffect("jump_boost");
    public static final MobEffect HUNGER = new MobEffect("hunger");
    public static final MobEffect WITHER = new MobEffect("wither");
    public static final MobEffect SLOWNESS = new MobEffect("slowness");

    private MobEffects() {}
}
