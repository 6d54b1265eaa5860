/* Stand-in for Minecraft's Entity: an id, a UUID, a type and a position that the start sets. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int next;
    private final int id = ++next;
    private final EntityType type;
    private final UUID uuid;
    protected Vec3 pos = Vec3.ZERO;
    public boolean removed;
    public Entity(EntityType type, UUID uuid) { this.type = type; this.uuid = uuid; }
    public EntityType getType() { return type; }
    public UUID getUUID() { return uuid; }
    public int getId() { return id; }
    public Vec3 position() { return pos; }
    public void setPos(Vec3 p) { pos = p; }
    public boolean isRemoved() { return removed; }
}
