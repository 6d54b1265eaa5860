/*
 * Mixin on BiomeColors that lets Storm adjust the averaged water colour at each position after the
 * game has computed it.
 */
package minutes.mixin;

import minutes.Storm;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Reads the biome's water colour, then replaces it only if Storm gives a different one.
@Mixin(BiomeColors.class)
abstract class WaterHook {

    @Inject(method = "getAverageWaterColor", at = @At("RETURN"), cancellable = true)
    private static void taint(final BlockAndTintGetter level, final BlockPos pos,
            final CallbackInfoReturnable<Integer> ci) {
        // base is the colour the original method was about to return.
        final int base = ci.getReturnValueI();
        // Storm receives the original colour as well, so returning base itself means no change.
        final int tinted = Storm.waterColor(pos, base);

        if (tinted != base) {
            ci.setReturnValue(tinted);
        }
    }
}
