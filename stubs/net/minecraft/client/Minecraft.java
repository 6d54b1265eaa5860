/*
 * Stand-in for Minecraft's Minecraft: the client's one instance, holding the player, the level, the
 * game mode, the GUI, the crosshair's target and the sound manager that the start sets up and drives.
 */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    private ClientPacketListener connection;
    private final SoundManager sounds = new SoundManager();
    private final DeltaTracker delta = new DeltaTracker();
    private final ItemModelResolver items = new ItemModelResolver();
    public Minecraft() { instance = this; }
    public static Minecraft getInstance() { return instance; }
    /** Joins a level: the connection and the game mode belong to it. */
    public void setLevel(ClientLevel next, LocalPlayer who) { level = next; player = who; connection = next == null ? null : new ClientPacketListener(); gameMode = next == null ? null : new MultiPlayerGameMode(this); }
    /** A single-player game pauses while a pausing screen is open. */
    public boolean isPaused() { return gui.screen() != null && gui.screen().isPauseScreen(); }
    public SoundManager getSoundManager() { return sounds; }
    public ClientPacketListener getConnection() { return connection; }
    public DeltaTracker getDeltaTracker() { return delta; }
    public ItemModelResolver getItemModelResolver() { return items; }
}
