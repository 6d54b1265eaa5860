/* Stand-in for Minecraft's Item: an item kind known by its identifier. */
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public record Item(Identifier id) {}
