/*
 * Mixin on MenuScreens that, for six-row generic menus, lets FiveMinutes decide whether a Depot
 * screen replaces the normal chest screen; in every other case the original create method runs
 * unchanged.
 */
package minutes.mixin;

import minutes.Depot;
import minutes.FiveMinutes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MenuScreens.class)
abstract class ChestHook {

    @Inject(method = "create", at = @At("HEAD"), cancellable = true)
    private static void opening(final MenuType<?> type, final Minecraft minecraft,
            final int id, final Component name, final CallbackInfo ci) {
        // Only GENERIC_9x6 menus qualify, and a player is required because the player's inventory
        // builds the menu below.
        if (type != MenuType.GENERIC_9x6 || minecraft.player == null) {
            return;
        }

        if (!FiveMinutes.claim()) {
            return;
        }

        // Open a fresh six-row menu in a Depot screen instead of the usual chest screen.
        final ChestMenu menu = ChestMenu.sixRows(id, minecraft.player.getInventory());

        // The new menu becomes the player's open menu before the Depot screen is shown.
        minecraft.player.containerMenu = menu;
        minecraft.gui.setScreen(new Depot(menu, minecraft.player.getInventory(), name));

        // Cancelling stops the original create from building its own screen as well.
        ci.cancel();
    }
}
