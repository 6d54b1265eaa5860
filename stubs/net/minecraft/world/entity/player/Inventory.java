/* Stand-in for Minecraft's player Inventory: 36 slots, 0 to 8 the hotbar. */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final ItemStack[] items = new ItemStack[36];
    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }
    public ItemStack getItem(int i) { return items[i]; }
    public void setItem(int i, ItemStack stack) { items[i] = stack; }
}
