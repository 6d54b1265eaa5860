/* Stand-in for Minecraft's MenuType. */
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> { public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>(); }
