/* Stand-in for Minecraft's PlayerInfo: one entry of the online player list. */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

public record PlayerInfo(GameProfile getProfile, PlayerSkin getSkin, GameType getGameMode) {}
