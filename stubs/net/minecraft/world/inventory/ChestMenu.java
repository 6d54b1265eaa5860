/* Stand-in for Minecraft's ChestMenu: the container's rows of slots, then the player's 27 inventory slots and 9 hotbar slots, at the usual screen positions. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private ChestMenu(int containerId, int rows) {
        super(containerId);
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) slots.add(new Slot(8 + c * 18, 18 + r * 18));
        int k = (rows - 4) * 18;
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) slots.add(new Slot(8 + c * 18, 103 + r * 18 + k));
        for (int c = 0; c < 9; c++) slots.add(new Slot(8 + c * 18, 161 + k));
    }
    public static ChestMenu sixRows(int containerId, Inventory inventory) { return new ChestMenu(containerId, 6); }
}
