/* Stand-in for Minecraft's PlayerSkin: the texture of a player's body. */
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body) { public record Texture(Identifier texturePath) {} }
