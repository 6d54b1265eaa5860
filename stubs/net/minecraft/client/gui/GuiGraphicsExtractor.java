/* Stand-in for Minecraft's GuiGraphicsExtractor: a renderer is not rebuilt, so it records what a frame draws. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Only the string is kept here, while the game's version submits the text to be drawn at x and y
 * in the given colour.
 */
public class GuiGraphicsExtractor {
    private final int width, height;
    public final List<String> texts = new ArrayList<>(), items = new ArrayList<>();
    public int fills;
    public String tooltip;
    public GuiGraphicsExtractor(int width, int height) { this.width = width; this.height = height; }
    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public void text(Font font, String s, int x, int y, int color, boolean shadow) { texts.add(s); }
    public void text(Font font, String s, int x, int y, int color) { text(font, s, x, y, color, true); }
    public void fill(int x0, int y0, int x1, int y1, int argb) { fills++; }
    public void outline(int x, int y, int w, int h, int argb) { fills += 4; }
    public void item(ItemStack stack, int x, int y) { items.add(stack.toString()); }
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) { tooltip = stack.toString(); }
}
