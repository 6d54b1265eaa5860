/* Stand-in for Minecraft's SubmitNodeCollector: a renderer is not rebuilt, so it counts the vertices submitted per texture and the items. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    public final Map<String, Integer> vertices = new TreeMap<>();
    public final List<String> items = new ArrayList<>();
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        int[] n = {0};
        // The renderer runs at once against a consumer that only counts addVertex calls, whereas
        // the game's collector queues the geometry to draw later.
        renderer.render(pose.last(), new VertexConsumer() {
            public VertexConsumer addVertex(PoseStack.Pose p, float x, float y, float z) { n[0]++; return this; }
            public VertexConsumer setColor(int argb) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setOverlay(int overlay) { return this; }
            public VertexConsumer setLight(int light) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
            public VertexConsumer setNormal(PoseStack.Pose p, float x, float y, float z) { return this; }
        });
        vertices.merge(type.texture().toString(), n[0], Integer::sum);
    }
    public interface CustomGeometryRenderer { void render(PoseStack.Pose pose, VertexConsumer out); }
}
