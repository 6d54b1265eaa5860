/* Stand-in for Minecraft's Screen: a titled, window-sized screen that Escape closes. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class Screen {
    protected final Component title;
    public int width, height;
    protected Screen(Component title) { this.title = title; }
    public final void init(int width, int height) { this.width = width; this.height = height; init(); }
    protected void init() {}
    public Component getTitle() { return title; }
    /**
     * Only Escape is handled here, whereas the game's Screen also asks shouldCloseOnEsc first and
     * handles the focus navigation keys.
     */
    public boolean keyPressed(KeyEvent e) { if (e.key() != GLFW.GLFW_KEY_ESCAPE) return false; onClose(); return true; }
    public boolean mouseClicked(MouseButtonEvent e, boolean twice) { return false; }
    public boolean isPauseScreen() { return true; }
    public void removed() {}
    public void onClose() { Minecraft.getInstance().gui.setScreen(null); }
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) { g.fill(0, 0, width, height, -1072689136); }
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) { extractBackground(g, mx, my, delta); }
}
