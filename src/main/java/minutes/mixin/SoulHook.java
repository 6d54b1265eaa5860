/*
 * The injection sits at the end of handleDamageEvent, so Souls.hit sees each packet only after the
 * game's own handling has finished.
 */
package minutes.mixin;

import minutes.Souls;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Passes every damage event received from the server on to Souls.
@Mixin(ClientPacketListener.class)
abstract class SoulHook {

    @Inject(method = "handleDamageEvent", at = @At("TAIL"))
    private void observed(final ClientboundDamageEventPacket packet, final CallbackInfo ci) {
        // The packet goes to Souls exactly as received.
        Souls.hit(packet);
    }
}
