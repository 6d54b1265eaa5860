/* Stand-in for Minecraft's block state property: a named key for one value of a block state. */
package net.minecraft.world.level.block.state.properties;

public record Property<V>(String name) {}
