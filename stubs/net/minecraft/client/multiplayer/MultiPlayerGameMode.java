/*
 * Stand-in for Minecraft's MultiPlayerGameMode and the server behind it: using a double chest opens
 * a six-row menu and, on the next tick, syncs the chest's contents and a new state id into it; a
 * quick move puts a stack from the player's inventory into the chest, topping up matching stacks,
 * then empty slots, 64 at most, and syncs again.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final Map<Integer, ItemStack[]> open = new HashMap<>();
    private final List<Runnable> later = new ArrayList<>();
    private int containers, states;
    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        var pos = hit.getBlockPos(); var state = minecraft.level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return InteractionResult.PASS;
        var chest = minecraft.level.chest(pos);
        int id = ++containers; open.put(id, chest);
        MenuScreens.create(MenuType.GENERIC_9x6, minecraft, id, Component.literal("Large Chest"));
        later.add(() -> sync(id));
        return InteractionResult.SUCCESS;
    }

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, LocalPlayer player) {
        var chest = open.get(containerId);
        if (chest == null || input != ContainerInput.QUICK_MOVE || slot < 54 || slot >= 90) return;
        int index = slot < 81 ? slot - 45 : slot - 81; var stack = player.getInventory().getItem(index); int left = stack.getCount();
        for (int pass = 0; pass < 2; pass++) for (int i = 0; i < 54 && left > 0; i++) {
            var there = chest[i];
            if (pass == 0 ? there.isEmpty() || there.getItem() != stack.getItem() || there.getCount() >= 64 : !there.isEmpty()) continue;
            int moved = Math.min(left, 64 - there.getCount()); left -= moved;
            chest[i] = new ItemStack(stack.getItem(), there.getCount() + moved);
        }
        player.getInventory().setItem(index, left == 0 ? ItemStack.EMPTY : new ItemStack(stack.getItem(), left));
        later.add(() -> sync(containerId));
    }

    /** Sends the chest and the player's inventory, as menu slots, to the menu if it is still open. */
    private void sync(int id) {
        if (!(minecraft.player.containerMenu instanceof ChestMenu menu) || menu.containerId != id) return;
        var inventory = minecraft.player.getInventory(); List<ItemStack> items = new ArrayList<>();
        for (var stack : open.get(id)) items.add(stack.copy());
        for (int i = 9; i < 36; i++) items.add(inventory.getItem(i).copy());
        for (int i = 0; i < 9; i++) items.add(inventory.getItem(i).copy());
        menu.initializeContents(++states, items);
    }

    /** The server's answers arrive on the next client tick. */
    public void tick() { var now = new ArrayList<>(later); later.clear(); now.forEach(Runnable::run); }
}
