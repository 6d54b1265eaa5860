/* Stand-in for Minecraft's Slot: a stack at a position of its screen. */
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    public final int x, y;
    private ItemStack item = ItemStack.EMPTY;
    public Slot(int x, int y) { this.x = x; this.y = y; }
    public ItemStack getItem() { return item; }
    public boolean hasItem() { return !item.isEmpty(); }
    public void set(ItemStack stack) { item = stack; }
}
