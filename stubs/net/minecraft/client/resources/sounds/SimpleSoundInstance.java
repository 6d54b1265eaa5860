/* Stand-in for Minecraft's SimpleSoundInstance: one play of a sound. */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public final class SimpleSoundInstance {
    public final SoundEvent event;
    public final float pitch, volume;
    private SimpleSoundInstance(SoundEvent event, float pitch, float volume) { this.event = event; this.pitch = pitch; this.volume = volume; }
    /**
     * Unlike the game's, this keeps no source, attenuation or position.
     */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) { return new SimpleSoundInstance(event, pitch, volume); }
}
