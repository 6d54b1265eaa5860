/* Stand-in for Minecraft's Camera: placed at the player's eyes each frame, unless something moves it after. */
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    public void alignWithEntity(float partial) {
        var player = Minecraft.getInstance().player;
        detached = false;
        setPosition(player.getEyePosition());
        setRotation(player.getYRot(), player.getXRot());
    }
    protected void setPosition(Vec3 position) { this.position = position; }
    protected void setRotation(float yaw, float pitch) { yRot = yaw; xRot = pitch; }
    public Vec3 position() { return position; }
    public float yRot() { return yRot; }
    public float xRot() { return xRot; }
    public boolean detached() { return detached; }
}
