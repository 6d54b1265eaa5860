/* Stand-in for Minecraft's VoxelShape: one box in block-local coordinates, or none. */
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Holds one box or none (a null box), unlike Minecraft, where a shape can join many boxes.
 */
public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null), BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    public final AABB box;
    public VoxelShape(AABB box) { this.box = box; }
    public boolean isEmpty() { return box == null; }
    public double max(Direction.Axis axis) { return box == null ? Double.NEGATIVE_INFINITY : switch (axis) { case X -> box.maxX; case Y -> box.maxY; case Z -> box.maxZ; }; }
}
