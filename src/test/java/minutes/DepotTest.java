/* Depot's slot hit test over the player's inventory and its count of used chest slots. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

class DepotTest {
    @Test void hitsOnlyPlayerSlotsWithinTheirSquares() {
        var inventory = new Inventory();
        var depot = new Depot(ChestMenu.sixRows(1, inventory), inventory, Component.literal("Large Chest"));
        // The layout is computed for a 427 by 240 screen.
        depot.init(427, 240);
        // Slot 54, the first player slot, covers x 133 to 148 and y 148 to 163, so 132 and 149
        // fall outside it; x 151 already lands in slot 55.
        assertEquals(54, depot.slot(133, 148));
        assertEquals(54, depot.slot(148, 163));
        assertEquals(-1, depot.slot(132, 148));
        assertEquals(-1, depot.slot(149, 148));
        assertEquals(55, depot.slot(151, 148));
        // Index 81 is 54 plus 27, the first slot of the hotbar row at y 206.
        assertEquals(81, depot.slot(133, 206));
        // A point over the chest rows returns -1, because only player slots are hit.
        assertEquals(-1, depot.slot(133, 27));
    }

    @Test void usedCountsOccupiedChestSlots() {
        var inventory = new Inventory();
        var menu = ChestMenu.sixRows(1, inventory);
        // The 90 stacks are the 54 chest slots followed by the 36 player slots.
        var items = new ArrayList<>(Collections.nCopies(90, ItemStack.EMPTY));
        items.set(0, host.Client.stack("dirt", 3));
        items.set(53, host.Client.stack("dirt", 1));
        items.set(60, host.Client.stack("dirt", 64));
        menu.initializeContents(1, items);
        // Slots 0 and 53 are chest slots and are counted; slot 60 is a player slot and is not.
        assertEquals(2, new Depot(menu, inventory, Component.literal("Large Chest")).used());
    }
}
