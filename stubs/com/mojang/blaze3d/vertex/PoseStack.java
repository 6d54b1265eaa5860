/* Stand-in for the game's PoseStack: a stack of JOML model matrices. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();
    public PoseStack() { poses.push(new Pose(new Matrix4f())); }
    public void pushPose() { poses.push(new Pose(new Matrix4f(last().pose))); }
    public void popPose() { poses.pop(); }
    public Pose last() { return poses.peek(); }
    public int depth() { return poses.size(); }
    public void translate(double x, double y, double z) { last().pose.translate((float) x, (float) y, (float) z); }
    public void mulPose(Matrix4f m) { last().pose.mul(m); }
    public void scale(float x, float y, float z) { last().pose.scale(x, y, z); }
    /**
     * Pose keeps only the position matrix here; the game's Pose also holds a normal matrix.
     */
    public static final class Pose { public final Matrix4f pose; Pose(Matrix4f pose) { this.pose = pose; } }
}
