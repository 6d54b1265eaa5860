/* Stand-in for Minecraft's Frustum: what lies in front of the camera's plane counts as visible. */
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 eye, look;
    public Frustum(Vec3 eye, Vec3 look) { this.eye = eye; this.look = look; }
    public boolean isVisible(AABB box) {
        for (int i = 0; i < 8; i++) if (new Vec3((i & 1) == 0 ? box.minX : box.maxX, (i & 2) == 0 ? box.minY : box.maxY, (i & 4) == 0 ? box.minZ : box.maxZ).subtract(eye).dot(look) > 0) return true;
        return false;
    }
}
