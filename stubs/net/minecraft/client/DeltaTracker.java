/* Stand-in for Minecraft's DeltaTracker: how far the frame lies between two ticks. */
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick;
    public float getGameTimeDeltaPartialTick(boolean ignorePause) { return partialTick; }
}
