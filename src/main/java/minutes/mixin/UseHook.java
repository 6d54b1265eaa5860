/*
 * Mixin on the client game mode that runs at the start of useItemOn, so FiveMinutes.touch is
 * called before the game processes the use, whatever its outcome turns out to be.
 */
package minutes.mixin;

import minutes.FiveMinutes;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Reports each block the player uses an item on.
@Mixin(MultiPlayerGameMode.class)
abstract class UseHook {

    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void use(final LocalPlayer player, final InteractionHand hand,
            final BlockHitResult hit, final CallbackInfoReturnable<InteractionResult> ci) {
        // Only the clicked block's position is passed on; the player, the hand and the return
        // value are not used or changed.
        FiveMinutes.touch(hit.getBlockPos());
    }
}
