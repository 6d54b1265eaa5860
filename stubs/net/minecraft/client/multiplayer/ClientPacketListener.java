/* Stand-in for Minecraft's ClientPacketListener: the online player list and the damage packets the server sends. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;

public class ClientPacketListener {
    public final List<PlayerInfo> players = new ArrayList<>();
    public Iterable<PlayerInfo> getListedOnlinePlayers() { return players; }
    /** The game's own handling, the hurt animation, is a renderer's and not rebuilt. */
    public void handleDamageEvent(ClientboundDamageEventPacket packet) {}
}
