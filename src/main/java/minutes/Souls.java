/*
 * Tracks a soul-collection loop on the client. The player must damage the current target: a chosen
 * listed player or, when none is chosen, an enderman. If that target dies within 20 ticks of the
 * hit, a glowing orb is released. hit records claims from damage packets into recent. tick turns a
 * death into the orb, lets the player collect it after 10 ticks and offer it near the base, and
 * draw renders the orb through Scene. All state is static and shared by these methods, and clear
 * resets it.
 */
package minutes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public final class Souls {
  /**
   * Entities the player hit, mapped to the tick after which the hit no longer counts.
   */
  static final Map<LivingEntity, Integer> recent = new HashMap<>();
  /**
   * Position of a released soul that has not yet been collected; null when none is out.
   */
  static Vec3 orb;
  static int dropped;
  private static PlayerInfo selected;
  static void clear() { recent.clear(); orb = null; selected = null; }
  /**
   * Returns the selected target's skin only for index 4, and only while no soul is held or
   * released.
   */
  static PlayerSkin face(int index) { return index == 4 && selected != null && FiveMinutes.run.souls == 0 && !FiveMinutes.run.released ? selected.getSkin() : null; }
  static void refresh(Minecraft mc) {
    // Target selection pauses while an orb is out or a soul is held.
    if (orb != null || FiveMinutes.run.souls != 0 || mc.getConnection() == null) return;
    PlayerInfo pick = null;
    for (PlayerInfo player : mc.getConnection().getListedOnlinePlayers()) {
      UUID id = player.getProfile().id();
      if (id.equals(mc.player.getUUID()) || player.getGameMode() == GameType.SPECTATOR) continue;
      // The current target is kept while it is still listed; otherwise the smallest UUID wins, so
      // the choice does not depend on list order.
      if (id.equals(FiveMinutes.run.target)) { pick = player; break; }
      if (pick == null || id.compareTo(pick.getProfile().id()) < 0) pick = player;
    }
    UUID old = FiveMinutes.run.target;
    // When the target changes, hits on the old one are forgotten; the announcement is skipped when
    // there was no previous target.
    if (FiveMinutes.run.targetChanged(pick == null ? null : pick.getProfile().id(), pick == null ? null : pick.getProfile().name())) {
      recent.clear();
      if (old != null) FiveMinutes.say("New target  •  " + (pick == null ? "Enderman" : FiveMinutes.run.targetName));
    }
    selected = pick;
  }
  /**
   * A hit from this player claims the target for 20 ticks; damage from any other source removes
   * the claim.
   */
  public static void hit(ClientboundDamageEventPacket packet) { Minecraft mc = FiveMinutes.mc(); if (FiveMinutes.run == null || !FiveMinutes.run.extreme() || mc.level == null || mc.player == null || FiveMinutes.run.souls > 0 || orb != null) return; Entity entity = mc.level.getEntity(packet.entityId()); if (!(entity instanceof LivingEntity living) || entity == mc.player || (FiveMinutes.run.target == null ? entity.getType() != EntityTypes.ENDERMAN : entity.getType() != EntityTypes.PLAYER || !entity.getUUID().equals(FiveMinutes.run.target))) return; if (packet.sourceCauseId() == mc.player.getId()) recent.put(living, FiveMinutes.ticks + 20); else recent.remove(living); }
  static void tick(Minecraft mc) {
    Vec3 body = mc.player.position();
    if (FiveMinutes.run.souls > 0) {
      // 6.25 is 2.5 squared, so the offer is tried within 2.5 blocks of the base centre.
      if (body.distanceToSqr(Vec3.atCenterOf(FiveMinutes.base)) <= 6.25 && FiveMinutes.pair(FiveMinutes.base) != null && FiveMinutes.run.offer()) { FiveMinutes.say("Soul consumed  •  +150s  +60% repair"); mc.player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1, 0.46f); }
      return;
    }
    if (orb == null) {
      // Expired claims are removed while scanning; the first claimed entity found dead or dying
      // drops the orb 0.75 above its feet.
      for (var it = recent.entrySet().iterator(); it.hasNext();) { var e = it.next(); LivingEntity mob = e.getKey(); if (e.getValue() < FiveMinutes.ticks) it.remove(); else if (mob.isDeadOrDying()) { orb = mob.position().add(0, 0.75, 0); dropped = FiveMinutes.ticks; FiveMinutes.run.released = true; FiveMinutes.say("Soul released  •  Walk through the light"); break; } }
      // Clearing recent stops a second orb from dropping; when nothing died, the target is chosen
      // again.
      if (orb != null) recent.clear(); else refresh(mc);
    } else if (FiveMinutes.ticks - dropped >= 10 && body.add(0, 0.75, 0).distanceToSqr(orb) < 4 && FiveMinutes.run.collect()) { orb = null; FiveMinutes.say("Soul collected  •  Return to the chest"); mc.player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1, 1.5f); }
  }
  static void draw(LevelRenderContext input, Vec3 camera, double t) {
    // 9216 is 96 squared, so orbs farther than 96 blocks are not drawn.
    if (orb == null || orb.distanceToSqr(camera) > 9216) return;
    // Negating the camera puts it at the scene's origin, as Scene's facing tests need; 640 faces
    // leaves room for the oval's 64 triangles and the 24 sparks.
    Scene scene = new Scene(-camera.x, -camera.y, -camera.z, 640);
    Vec3 c = orb.add(0, 0.14 * Math.sin(t * 3), 0);
    scene.oval(c, 0.124, 0.182, 0.124, 0xadffee);
    for (int i = 0; i < 24; i++) {
      // Each spark circles at a radius of 0.21 plus or minus 0.09, while y repeats from 0 to 1, so
      // sparks rise from 0.21 below the centre to 0.94 above it and then restart.
      double a = t * 2 + i * 2.4, radius = 0.21 + 0.09 * Math.cos(a * 3), y = (t * 0.63 + i * 0.137) % 1;
      Vec3 p = c.add(radius * Math.cos(a), y * 1.15 - 0.21, radius * Math.sin(a));
      // These colors have no alpha byte; lit in Scene makes them opaque.
      scene.tri(p, p.add(0.025, 0.09, 0), p.add(0.059, 0, 0.042), i % 2 == 0 ? 0x77faff : 0xe2fffe);
    }
    input.submitNodeCollector().submitCustomGeometry(input.poseStack(), RenderTypes.beaconBeam(Identifier.fromNamespaceAndPath("fiveminutes", "textures/solid.png"), false), scene::render);
  }
}
