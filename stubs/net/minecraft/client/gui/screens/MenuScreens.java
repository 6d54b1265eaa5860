/* Stand-in for Minecraft's MenuScreens: opens the screen for a menu the server opened; only six-row chests are rebuilt. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    public static void create(MenuType<?> type, Minecraft minecraft, int id, Component title) {
        if (type != MenuType.GENERIC_9x6 || minecraft.player == null) return;
        ChestMenu menu = ChestMenu.sixRows(id, minecraft.player.getInventory());
        minecraft.player.containerMenu = menu;
        minecraft.gui.setScreen(new ContainerScreen(menu, minecraft.player.getInventory(), title));
    }
}
