/* Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_BREAK = of("block.amethyst_block.break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final SoundEvent PHANTOM_FLAP = of("entity.phantom.flap");
    public static final SoundEvent PHANTOM_SWOOP = of("entity.phantom.swoop");
    public static final SoundEvent RAVAGER_ATTACK = of("entity.ravager.attack");
    public static final SoundEvent RAVAGER_STEP = of("entity.ravager.step");
    public static final SoundEvent SPIDER_STEP = of("entity.spider.step");
    public static final SoundEvent WARDEN_EMERGE = of("entity.warden.emerge");
    public static final SoundEvent WARDEN_HEARTBEAT = of("entity.warden.heartbeat");
    public static final SoundEvent WARDEN_LISTENING = of("entity.warden.listening");
    public static final SoundEvent WARDEN_SNIFF = of("entity.warden.sniff");
    public static final SoundEvent WARDEN_STEP = of("entity.warden.step");
    public static final SoundEvent WARDEN_TENDRIL_CLICKS = of("entity.warden.tendril_clicks");
    public static final SoundEvent WEATHER_RAIN = of("weather.rain");
    /**
     * Registers nothing, unlike the game's SoundEvents, which registers each event in the sound
     * event registry.
     */
    private static SoundEvent of(String path) { return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path)); }
}
