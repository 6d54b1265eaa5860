/* Stand-in for Minecraft's entity type constants. */
package net.minecraft.world.entity;

public final class EntityTypes { public static final EntityType ENDERMAN = new EntityType("enderman"), PLAYER = new EntityType("player"); }
