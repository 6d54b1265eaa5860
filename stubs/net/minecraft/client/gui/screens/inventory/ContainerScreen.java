/* Stand-in for Minecraft's chest screen: its menu, centred in the window, drawing the slots' stacks. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends Screen {
    protected final ChestMenu menu;
    protected int leftPos, topPos;
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) { super(title); this.menu = menu; }
    @Override protected void init() { leftPos = (width - 176) / 2; topPos = (height - 222) / 2; }
    @Override public boolean isPauseScreen() { return false; }
    /** Closing the screen closes its menu. */
    @Override public void removed() { var player = Minecraft.getInstance().player; if (player != null && player.containerMenu == menu) player.containerMenu = null; }
    /**
     * Only the title and the stacks are recorded, whereas the game's screen also draws its
     * background texture, the inventory label and the slot highlights.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.text(Minecraft.getInstance().font, title.getString(), leftPos + 8, topPos + 6, -12566464, false);
        for (var slot : menu.slots) if (slot.hasItem()) g.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
    }
}
