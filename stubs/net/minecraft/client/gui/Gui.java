/* Stand-in for Minecraft's GUI: the open screen, sized to the window when it opens, and whether the HUD is hidden. */
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    public int width = 427, height = 240;
    private Screen screen;
    public Screen screen() { return screen; }
    public void setScreen(Screen next) { var old = screen; if (old != null) old.removed(); screen = next; if (next != null) next.init(width, height); }
    public static class Hud { private boolean hidden; public boolean isHidden() { return hidden; } public void toggle() { hidden = !hidden; } }
}
