/* Stand-in for Minecraft's PlayerFaceExtractor: records the face drawn. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.PlayerSkin;

public final class PlayerFaceExtractor {
    public static void extractRenderState(GuiGraphicsExtractor g, PlayerSkin skin, int x, int y, int size) { g.items.add("face " + skin.body().texturePath()); }
}
