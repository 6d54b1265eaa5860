/* Stand-in for Minecraft's ItemStackRenderState: the item to draw, handed to the collector. */
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    ItemStack stack;
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outline) { if (stack != null) collector.items.add(stack.toString()); }
}
