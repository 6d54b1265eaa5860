/* Stand-in for Minecraft's LocalPlayer: the client's player, moved and turned by the start, with its inventory and open menu. */
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends LivingEntity {
    public AbstractContainerMenu containerMenu;
    private final Inventory inventory = new Inventory();
    private Vec3 delta = Vec3.ZERO;
    private float yRot, xRot;
    public LocalPlayer(UUID uuid) { super(EntityTypes.PLAYER, uuid); }
    public Inventory getInventory() { return inventory; }
    public void playSound(SoundEvent sound, float volume, float pitch) { Minecraft.getInstance().getSoundManager().played(sound.location()); }
    public BlockPos blockPosition() { return BlockPos.containing(pos); }
    public float getEyeHeight() { return 1.62f; }
    public Vec3 getEyePosition() { return pos.add(0, getEyeHeight(), 0); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vec3 getDeltaMovement() { return delta; }
    /** Moves the player, keeping the step as its movement for the tick. */
    public void moveTo(Vec3 p) { delta = p.subtract(pos); pos = p; }
    public void turn(float yaw, float pitch) { yRot = yaw; xRot = pitch; }
}
