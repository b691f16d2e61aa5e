// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Only three sounds, of Minecraft's many.
 */
public final class SoundEvents {
    public static final SoundEvent COW_MILK = new SoundEvent(Identifier.parse("entity.cow.milk"));
    public static final SoundEvent MOOSHROOM_MILK = new SoundEvent(Identifier.parse("entity.mooshroom.milk"));
    public static final SoundEvent SHEEP_SHEAR = new SoundEvent(Identifier.parse("entity.sheep.shear"));

    private SoundEvents() {}
}
