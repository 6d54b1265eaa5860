/* Stand-in for Minecraft's RenderTypes: a texture that the assets lack shows as the missing texture, as in the game. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    public static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");
    public static RenderType beaconBeam(Identifier texture, boolean translucent) { return new RenderType("beacon_beam", resolve(texture), translucent); }
    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", resolve(texture), false); }
    private static Identifier resolve(Identifier texture) { return texture.exists("", "") ? texture : MISSING; }
}
