/*
 * Mixin on Camera that, whenever an Abduction scene is active, overwrites the position and
 * rotation at the end of every alignWithEntity call with the pose that scene reports for the same
 * partial tick.
 */
package minutes.mixin;

import minutes.Abduction;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Sets the camera directly from the current abduction scene. Runs after the game has placed
/// the camera, so that the scene's pose is the one that survives.
@Mixin(Camera.class)
abstract class CaptureCameraHook {

    @Shadow private boolean detached;

    @Shadow protected abstract void setPosition(Vec3 position);

    @Shadow protected abstract void setRotation(float yaw, float pitch);

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void followCaptor(final float partial, final CallbackInfo ci) {
        final Abduction scene = Abduction.current();

        // With no active scene the game's own placement stays untouched.
        if (scene == null) {
            return;
        }

        // The partial value from alignWithEntity is passed on, so the scene's pose can match this
        // frame's point between ticks.
        final Abduction.View view = scene.view(partial);

        // Treat the camera as first-person while the scene drives it.
        this.detached = false;
        this.setPosition(view.position());
        this.setRotation(view.yaw(), view.pitch());
    }
}
