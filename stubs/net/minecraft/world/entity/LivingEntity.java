/* Stand-in for Minecraft's LivingEntity: an entity with health, dead once it reaches 0. */
package net.minecraft.world.entity;

import java.util.UUID;

public class LivingEntity extends Entity {
    public float health = 20;
    public LivingEntity(EntityType type, UUID uuid) { super(type, uuid); }
    public boolean isDeadOrDying() { return health <= 0; }
    public boolean isAlive() { return !removed && !isDeadOrDying(); }
}
