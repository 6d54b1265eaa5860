/* Stand-in for Minecraft's AbstractContainerMenu: a menu's id, its slots, the carried stack and the state id of the last sync. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;
    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }
    public Slot getSlot(int i) { return slots.get(i); }
    public ItemStack getCarried() { return carried; }
    public int getStateId() { return stateId; }
    /** What a content packet from the server does: every slot's stack and the new state id. */
    public void initializeContents(int stateId, List<ItemStack> items) { for (int i = 0; i < items.size(); i++) slots.get(i).set(items.get(i)); this.stateId = stateId; }
}
