/*
 * Drives a creature's hide-and-seek around the player. observe decides each tick whether the
 * player's view freezes it. move steers it either to a hiding spot behind a tree trunk, then a
 * peeking edge, then an exit point, or straight toward or away from the player. Trunk positions
 * come from a static scan shared by all instances, which reset clears. A tree held in one
 * instance's cover field is skipped by the others in Rift.swarm.
 */
package minutes;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Sight-driven hide-and-seek policy shared by the physical Shades. */
final class Hunt {
	/**
	 * Trunk bases from the latest survey, reused by every instance until the next rescan.
	 */
	private static final ArrayList<BlockPos> trunks = new ArrayList<>();
	private static BlockPos origin;
	private static int rescan;

	/**
	 * Non-null means this creature has claimed the tree; occupied checks this field across the
	 * swarm.
	 */
	BlockPos cover;
	private int wait, linger, seek;
	private double flank;
	private int poseTicks;
	boolean frozen;
	/**
	 * destination starts as the peeking edge and becomes exit after the pause there.
	 */
	private Vec3 destination, exit;
	private boolean peeking;

	static void reset() {
		trunks.clear();
		origin = null;
	}

	/** Pose time in seconds; held still while the creature is frozen. */
	double pose(float partial) {
		// Partial ticks are added only while moving, so a frozen pose does not drift between
		// ticks.
		return (poseTicks + (frozen ? 0.0F : partial)) / 20.0;
	}

	void advance() {
		poseTicks++;
	}

	/**
	 * A ray that hits no colliding block counts as seen; fluids are ignored and the player is
	 * excluded from the ray.
	 */
	static boolean visible(Vec3 eye, Vec3 point) {
		Minecraft minecraft = FiveMinutes.mc();
		return minecraft.level
				.clip(new ClipContext(eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.player))
				.getType() == HitResult.Type.MISS;
	}

	/** True when the player can currently see enough of the creature to hold its pose. */
	boolean observe(Rift.Shade s) {
		LocalPlayer player = FiveMinutes.mc().player;
		var eye = player.getEyePosition();
		var look = player.getLookAngle();
		var center = s.p.add(0, s.index % 3 == 2 ? 0.89 : 0.51, 0);
		var delta = center.subtract(eye);
		double distance = delta.length();
		double aim = delta.normalize().dot(look);
		// Angular half-size of the creature, with distance floored at 0.1; at 10 blocks,
		// atan2(0.96, 10) is about 0.096 rad.
		double radius = Math.atan2(0.96, Math.max(0.1, distance));
		boolean caught = false;
		// The cone is wider once frozen (0.46 against 0.36 rad), so a creature at the edge of view
		// stays frozen instead of flickering.
		if (aim > Math.cos((frozen ? 0.46 : 0.36) + radius)) {
			var side = new Vec3(-delta.z, 0, delta.x).normalize().scale(s.brute() ? 0.75 : 0.54);
			// Five rays go to the centre, above it, both sides (wider for a brute) and below it;
			// any clear ray catches the creature.
			caught = visible(eye, center)
					|| visible(eye, center.add(0, 0.93, 0))
					|| visible(eye, center.add(side))
					|| visible(eye, center.subtract(side))
					|| visible(eye, center.add(0, -0.74, 0));
		}

		// Freezing lasts four ticks after sight is lost, so brief occlusion does not release it.
		if (caught) linger = 4;
		else if (linger > 0) linger--;
		frozen = caught || linger > 0;
		if (!frozen) poseTicks++;
		return frozen;
	}

	private static boolean log(BlockPos p) {
		return FiveMinutes.mc().level.getBlockState(p).is(BlockTags.LOGS);
	}

	private static void survey(Vec3 player) {
		var here = BlockPos.containing(player);
		// Rescan only after the deadline passes or once the player is six or more blocks (distSqr
		// 36) from the last origin.
		if (origin != null && FiveMinutes.ticks < rescan && origin.distSqr(here) < 36.0) return;
		origin = here;
		rescan = FiveMinutes.ticks + 76;
		trunks.clear();
		for (int x = -14; x <= 14; x++)
			for (int z = -14; z <= 14; z++) {
				// Limits the scan to a disc of radius 14 (14² = 196).
				if (x * x + z * z > 196) continue;
				var q = here.offset(x, 2, z);
				if (!FiveMinutes.mc().level.hasChunkAt(q)) continue;
				// Look two blocks above the player, then at the player's level,
				// and walk down to the base of a trunk at least three logs tall.
				if (!log(q)) q = q.below(2);
				if (!log(q) || !log(q.above())) continue;
				for (int i = 0; i < 5 && log(q.below()); i++) q = q.below();
				if (log(q.above(2))) trunks.add(q);
			}
	}

	private boolean occupied(BlockPos tree) {
		for (var other : Rift.swarm)
			if (tree.equals(other.hunt.cover)) return true;
		return false;
	}

	/**
	 * Returns a point one block above the trunk base, pushed horizontally away from the player by
	 * a distance set by kind (1: 2.75, 2: 2.22, else 1.58) and shifted sideways by offset.
	 */
	private static Vec3 behind(BlockPos tree, Vec3 player, int kind, double offset) {
		var mid = Vec3.atBottomCenterOf(tree).add(0, 1, 0);
		var away = mid.subtract(player).multiply(1, 0, 1).normalize();
		var side = new Vec3(-away.z, 0, away.x);
		return mid
				.add(away.scale(kind == 1 ? 2.75 : kind == 2 ? 2.22 : 1.58))
				.add(side.scale(offset));
	}

	/**
	 * Returns null if Rift.free rejects q, if the ground is more than 1.15 off q.y - 1, or if the
	 * block under the floor has no collision shape. Otherwise returns a point at floor + 1.
	 */
	private static Vec3 stand(Vec3 q, int kind) {
		if (!Rift.free(q, kind)) return null;
		double floor = Rift.ground(q);
		if (Math.abs(q.y - 1 - floor) > 1.15) return null;
		var at = BlockPos.containing(q.x, floor - 0.04, q.z);
		if (FiveMinutes.mc().level.getBlockState(at)
				.getCollisionShape(FiveMinutes.mc().level, at).isEmpty()) return null;
		return new Vec3(q.x, floor + 1, q.z);
	}

	/**
	 * Selects the best-scoring unoccupied tree with a hiding spot behind it and
	 * an edge from which the player can see the creature peek out.
	 */
	boolean choose(Rift.Shade s, Vec3 player, boolean spawn) {
		survey(player);
		double best = Double.POSITIVE_INFINITY;
		int kind = s.index % 3;
		Vec3 start = null;
		for (var tree : trunks) {
			var mid = Vec3.atCenterOf(tree);
			double d = mid.distanceTo(player);
			// Unless spawning, a tree must be at least 2.4 nearer the player than the creature is,
			// so every move closes in.
			if (d < 3.8 || (!spawn && d > s.p.distanceTo(player) - 2.4) || occupied(tree)) continue;
			// For a tree 4 from the creature and 10 from the player, the score is 16 + 0.21·100 =
			// 37; lower is better.
			double score = mid.distanceToSqr(s.p) + 0.21 * d * d;
			if (score >= best || !log(tree)) continue;
			var hide = stand(behind(tree, player, kind, 0), kind);
			if (hide == null) continue;
			// The side matching index parity is tried first, and the first edge the player can see
			// is kept.
			for (int sign : new int[] {s.index % 2 == 0 ? -1 : 1,
					s.index % 2 == 0 ? 1 : -1}) {
				var edge = stand(behind(tree, player, kind, sign * 0.98), kind);
				if (edge == null || !visible(FiveMinutes.mc().player.getEyePosition(),
						edge.add(0, 0.73, 0))) continue;
				cover = tree; flank = sign; start = hide;
				destination = edge; best = score;
				break;
			}
		}
		if (start == null) return false;
		exit = behind(cover, player, kind, flank * (kind == 0 ? 1.66 : 2.1));
		peeking = true;
		if (spawn) { s.previous = start; s.p = start; }
		// Spawned creatures wait 9 + 3·index ticks, so they start at different times.
		wait = spawn ? 9 + 3 * s.index : 0;
		seek = 0;
		return true;
	}

	void move(Rift.Shade s, Vec3 player, Vec3 dir, double d, double pressure) {
		int kind = s.index % 3;
		if (cover != null) {
			// Cover is dropped if the trunk is gone, after 126 ticks of seeking, or when the
			// player is within 3.3.
			if (!log(cover) || ++seek > 126 || d < 3.3) cover = null;
		}
		if (cover == null && d > 9 && s.unseen % 64 == 1)
			choose(s, player, false);

		var course = dir;
		double step = 0;
		if (cover != null) {
			if (wait > 0) { wait--; s.drive.move(dir, 0, dir, true); return; }
			var path = destination.subtract(s.p).multiply(1, 0, 1);
			double remaining = path.length();
			if (remaining < 0.09) {
				if (peeking) {
					// Pause at the peeking edge, then head for the exit point.
					wait = 16; peeking = false; destination = exit; seek = 0;
					s.drive.move(dir, 0, dir, true);
					return;
				}
				cover = null;
			} else {
				course = path.normalize();
				// Slows to 0.052 within 1.3 blocks and never steps past the target.
				step = Math.min(remaining, remaining < 1.3 ? 0.052 : 0.128);
			}
		}
		if (cover == null) {
			double speed = switch (kind) {
				// Kinds 0 and 1 move only in windows of the unseen cycle (7–22 of 64, 28–51 of
				// 98); kind 2 creeps all the time.
				case 0 -> s.unseen % 64 > 6 && s.unseen % 64 < 23 ? 0.195 : 0;
				case 1 -> s.unseen % 98 > 27 && s.unseen % 98 < 52 ? 0.170 : 0;
				default -> 0.085;
			};
			// Backs off inside 2.8 and advances beyond 9 − 5·pressure; with a pressure of 1 it
			// advances beyond 4.
			step = d < 2.8 ? -0.120 : d > 9 - pressure * 5 ? speed : 0;
			if (kind == 2 && step > 0) course = dir.yRot(s.index == 2 ? 0.61F : -0.61F);
		}
		s.drive.move(course, step, dir, true);
	}
}
