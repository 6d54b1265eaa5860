/* Stand-in for Minecraft's damage event packet: which entity was hurt and which entity caused it. */
package net.minecraft.network.protocol.game;

public record ClientboundDamageEventPacket(int entityId, int sourceCauseId) {}
