/* Stand-in for Minecraft's LevelRenderState: the frame's camera. */
package net.minecraft.client.renderer.state.level;

public class LevelRenderState { public final CameraRenderState cameraRenderState = new CameraRenderState(); }
