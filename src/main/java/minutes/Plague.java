/*
 * Builds animated organic geometry around a heart point from the loaded client world's block
 * shapes: floor-following root tubes, spires, fungal shelves, and flat creepers that climb full
 * blocks near two anchors beside the base. draw is the entry point. Each call clears the static
 * stain list, builds a short-lived instance holding that frame's frame vectors, time and face
 * counts, then runs grow, climb and satellites in that order. Block heights, floor lookups and the
 * climb list live in static caches that survive between calls until clear resets them. shadows
 * reads the stains that mark collected during the latest draw, so it should run after draw.
 */
package minutes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

// Procedural plague growth: roots along the floor, spires, and creepers
// climbing nearby logs and solid blocks.
final class Plague {
  /**
   * Unit up vector, used in cross products to get horizontal side directions and as the default
   * strand normal.
   */
  private static final Vec3 Y = new Vec3(0, 1, 0);
  /**
   * A flat smear from a to b, with half-widths start at a and end at b.
   */
  private record Stain(Vec3 a, Vec3 b, double start, double end) {}
  /**
   * Filled only by mark and emptied at the start of every draw, so shadows sees just the most
   * recent frame's stains.
   */
  private static final ArrayList<Stain> stains = new ArrayList<>();
  /**
   * For each stain, side is the horizontal perpendicular of the segment. mark only accepts
   * segments with at least about 0.04 of horizontal length, so the normalize here never sees a
   * zero vector. Each sign builds two faces covering the quad between the centre line and one
   * offset edge, with core colour on the centre line and clear colour on the outer edge. A final
   * face adds the edge colour at a point 44% along, pulled to the negative side.
   */
  static void shadows(Scene s) {
    int core = 0xd8090506, edge = 0x80200c0d, clear = 0x01160b0b;
    for (Stain z : stains) {
      Vec3 a = z.a, b = z.b, side = b.subtract(a).cross(Y).normalize();
      for (int sign : new int[]{-1, 1}) {
        Vec3 outerA = a.add(side.scale(z.start * sign)),
            outerB = b.add(side.scale(z.end * sign));
        s.smooth(a, b, outerB, core, core, clear);
        s.smooth(a, outerB, outerA, core, clear, clear);
      }
      Vec3 middle = a.lerp(b, 0.44);
      s.smooth(a.add(side.scale(z.start * 0.61)), b, middle.subtract(side.scale(z.end * 0.78)),
          clear, clear, edge);
    }
  }
  /**
   * Rejects stains more than 23 blocks from eye (529 = 23²), widths under 0.023, and anything past
   * 670 stains. It then rejects segments that are nearly zero length or slope more than 0.017.
   * Each end is pushed out by 8.7% of the segment so that neighbouring stains overlap. Width 0.05
   * gives a start half-width of (0.052 + 0.14) = 0.192, scaled by a hashed factor in [0.78, 1.32).
   */
  private void mark(Vec3 a, Vec3 b, double width, double end, int key) {
    if (a.distanceToSqr(eye) > 529 || width < 0.023 || stains.size() >= 670) return;
    Vec3 d = b.subtract(a);
    if (d.lengthSqr() < 0.002 || Math.abs(d.y) > 0.017) return;
    // The hashed lift of 0.007 to 0.010 gives overlapping stains slightly different heights.
    Vec3 lift = Y.scale(0.007 + 0.003 * hash(key));
    stains.add(new Stain(a.add(lift).subtract(d.scale(0.087)), b.add(lift).add(d.scale(0.087)),
        (0.052 + width * 2.8) * (0.78 + 0.54 * hash(key + 36)),
        (0.044 + end * 2.8) * (0.82 + 0.52 * hash(key + 52))));
  }
  /**
   * A cached height that stays valid while tick is below until.
   */
  private record Sample(int until, double height) {}
  /**
   * Six root headings in radians, measured from front towards right and mirrored per side in grow.
   * The last value sends one root almost straight ahead.
   */
  private static final double[] ANGLE = {0.51, 1.02, 1.58, 2.08, 2.62, -0.03};
  /**
   * floorY results, keyed by block column and starting level.
   */
  private static final HashMap<Long, Sample> heights = new HashMap<>();
  /**
   * Receives every face. Its faces counter drives all the face budgets below.
   */
  private final Scene mesh;
  private final Vec3 base, right, front, eye;
  /**
   * tick is t × 20 truncated, so t = 1.5 gives tick 30. rot is the infection level, capped at 1.
   */
  private final double time, rot;
  /**
   * Face count when this instance was made. Budgets in spire, root and satellites are measured
   * from it.
   */
  private final int tick, initial;
  /**
   * True within 26 blocks of base (676 = 26²). It enables more tube sides, more spire steps,
   * branches, hairs and shelves.
   */
  private final boolean near;
  // Drop all cached samples and climbs.
  static void clear() {
    heights.clear();
    cells.clear();
    stains.clear();
    climbs.clear();
    nextScan = 0;
  }
  /**
   * Stains are cleared even when infection is too small to draw, so shadows then draws nothing.
   * Roots and creepers are only built when eye is within 64 blocks of heart (4096 = 64²).
   * Satellites start above 0.44 infection.
   */
  static void draw(Scene s, Vec3 heart, Vec3 front, double t, double infection) {
    stains.clear();
    if (infection <= 0.001) return;
    Plague model = new Plague(s, heart, front, t, Math.min(1, infection));
    if (model.eye.distanceToSqr(heart) < 4096) {
      model.grow();
      model.climb();
    }
    if (infection > 0.44) model.satellites();
  }
  /**
   * right is facing turned a quarter turn in the horizontal plane: facing (0,0,1) gives right
   * (-1,0,0). It has facing's horizontal length, and local scales offsets by both vectors. eye is
   * the negation of the scene's dx, dy and dz.
   */
  private Plague(Scene s, Vec3 heart, Vec3 facing, double t, double infection) {
    mesh = s;
    initial = s.faces;
    base = heart.add(0, -3.6, 0);
    right = new Vec3(-facing.z, 0, facing.x);
    front = facing;
    time = t;
    rot = infection;
    tick = (int) (t * 20);
    eye = new Vec3(-s.dx, -s.dy, -s.dz);
    near = eye.distanceToSqr(base) < 676;
  }
  /**
   * Clamped smoothstep: 0.25 maps to 0.156 and 0.5 maps to 0.5. Inputs outside 0 to 1 give 0 or 1.
   */
  private static double ease(double f) {
    f = Math.min(1, Math.max(0, f));
    return f * f * (3 - 2 * f);
  }
  /**
   * Converts base-relative coordinates to world space: u along right, v straight up, w along
   * front.
   */
  private Vec3 local(double u, double v, double w) {
    return base.add(right.scale(u)).add(0, v, 0).add(front.scale(w));
  }
  /**
   * Deterministic fraction in [0, 1) from an integer, so the same seeds give the same shapes every
   * frame.
   */
  private static double hash(int n) { double f = Math.sin(n * 28.1647 + 9.8) * 8317.912; return f - Math.floor(f); }

  /**
   * distance is the path length from the start of the climb to this point.
   */
  private record Knot(Vec3 p, Vec3 normal, double distance) {}
  // Cached collision-top height of single blocks.
  private static final HashMap<Long, Sample> cells = new HashMap<>();
  /**
   * Returns the top of the block's collision shape within the block: 1 for a full block, 0 for air
   * or an empty shape, and NaN when there is no level or the chunk is not loaded. NaN results are
   * not cached, so unloaded cells are queried again on each call.
   */
  private double top(int x, int y, int z) {
    long key = BlockPos.asLong(x, y, z);
    Sample cached = cells.get(key);
    if (cached != null && tick < cached.until) return cached.height;
    ClientLevel world = FiveMinutes.mc().level;
    if (world == null || !world.hasChunkAt(x, z)) return Double.NaN;
    BlockPos pos = new BlockPos(x, y, z);
    BlockState state = world.getBlockState(pos);
    double h = 0;
    if (!state.isAir()) {
      VoxelShape shape = state.getCollisionShape(world, pos);
      if (!shape.isEmpty()) h = shape.max(Direction.Axis.Y);
    }
    // The whole cache is dropped, not trimmed, once it grows past 32000 entries.
    if (cells.size() > 32000) cells.clear();
    // Entries live 15 to 22 ticks. The position-based 0 to 7 spread keeps nearby cells from all
    // expiring on the same tick.
    cells.put(key, new Sample(tick + 15 + ((x * 7 + z * 11) & 7), h));
    return h;
  }

  // Scan only a few cells around the requested height.
  private double floorY(double x, double z, double previous) {
    int ix = (int) Math.floor(x), iz = (int) Math.floor(z),
        iy = (int) Math.floor(previous + 0.01);
    long key = BlockPos.asLong(ix, iy, iz);
    Sample h = heights.get(key);
    if (h != null && tick < h.until) return h.height;
    double y = Double.NaN;
    // An unloaded cell ends the scan with NaN.
    for (int dy = 0; dy >= -3; dy--) {
      int level = iy + dy;
      double height = top(ix, level, iz);
      if (!Double.isFinite(height)) break;
      // Blocks without collision are passed through while descending.
      if (height <= 0) continue;
      // Only a surface with open space above it counts as floor.
      if (top(ix, level + 1, iz) == 0) y = level + height;
      break;
    }
    // Cleared whole past 12000 entries, like cells.
    if (heights.size() > 12000) heights.clear();
    heights.put(key, new Sample(tick + 13 + ((ix * 5 + iz * 3) & 7), y));
    return y;
  }

  // Zone in front of the base that growth must stay out of.
  private boolean reserved(Vec3 p, double margin) {
    double dx = p.x - base.x, dz = p.z - base.z,
        u = dx * right.x + dz * right.z, v = dx * front.x + dz * front.z;
    if (v < 1.02 - margin || v > 6.92 + margin) return false;
    if (v < 3.68 + margin && u > -3.29 - margin && u < 1.47 + margin) return true;
    return v > 2.22 - margin && Math.abs(u) < 2.37 + margin;
  }
  /**
   * Every block column touched by the square of half-size r around p must have a collision top at
   * p's block level no higher than p.y (with 0.01 slack). When p.y + r reaches the next block up,
   * that block must be empty. A NaN top fails the negated comparison, so unloaded chunks never
   * give room.
   */
  private boolean room(Vec3 p, double r) {
    if (reserved(p, r)) return false;
    int low = (int) Math.floor(p.y), high = (int) Math.floor(p.y + r);
    for (int x = (int) Math.floor(p.x - r); x <= p.x + r; x++)
      for (int z = (int) Math.floor(p.z - r); z <= p.z + r; z++) {
        double h = top(x, low, z);
        if (!(h <= p.y - low + 0.01) || high != low && top(x, high, z) != 0) return false;
      }
    return true;
  }
  /**
   * Heading offsets in radians, tried in order: straight, then alternating sides at wider and
   * wider angles up to about 90°.
   */
  private static final double[] DETOUR = {0, 0.68, -0.68, 1.21, -1.21, 1.58, -1.58};
  /**
   * Static tick at which climb next calls findHosts. It is shared by every instance.
   */
  private static int nextScan;
  /**
   * Returns the first candidate at distance reach that passes all tests, or null. A candidate must
   * lie outside the reserved zone, have a floor between 2.08 below and 1.08 above y, and have room
   * at the floor point. The midpoint between old and the candidate must also have room at the
   * higher of the two heights, so the step cannot cut through a block. Odd seeds mirror the sweep.
   */
  private Vec3 route(Vec3 old, Vec3 heading, double reach, double radius, int seed, double y) {
    Vec3 side = heading.cross(Y);
    for (double theta : DETOUR) {
      double a = (seed & 1) == 1 ? -theta : theta;
      Vec3 p = old.add(heading.scale(reach * Math.cos(a))).add(side.scale(reach * Math.sin(a)));
      if (reserved(p, radius + 0.16)) continue;
      double h = floorY(p.x, p.z, y);
      if (!Double.isFinite(h) || h - y > 1.08 || h - y < -2.08) continue;
      Vec3 q = new Vec3(p.x, h, p.z);
      if (!room(q, radius)) continue;
      Vec3 clearance = new Vec3((p.x + old.x) * 0.5, Math.max(y, h) + 0.015, (p.z + old.z) * 0.5);
      if (room(clearance, 0.035)) return q;
    }
    return null;
  }
  /**
   * A tube grown one cross-section at a time. ring holds the latest section's n vertices, and
   * normal is carried from section to section to limit twisting. tint has six entries, so n must
   * not exceed 6.
   */
  private final class Strand {
    final int n;
    final Vec3[] ring;
    final int[] tint;
    Vec3 prev, normal;
    double radius;
    /**
     * ring starts empty. The first next call builds the starting section around prev with radius
     * and the new frame.
     */
    Strand(Vec3 p, Vec3 ref, double r, int sides, boolean live) {
      n = sides;
      ring = new Vec3[n];
      prev = p;
      radius = r;
      normal = ref;
      tint = live ? new int[]{0xff592727, 0xff231214, 0xff0d090d, 0xff100a0c,
          0xff33141b, 0xff522021}
          : new int[]{0xff491f20, 0xff1a0d10, 0xff120c10, 0xff291018,
              0xff3a161b, 0xff381719};
    }
    /**
     * Points closer than about 0.0003 to prev are ignored, leaving ring, prev and radius
     * unchanged. side falls back to a cross with front or Y when the direction is parallel to the
     * carried normal. Each side j adds two faces joining old vertices j-1 and j to new vertices j
     * and j-1. A radius of 0 collapses the new section to a point.
     */
    void next(Vec3 p, double r) {
      Vec3 d = p.subtract(prev);
      if (d.lengthSqr() < 0.0000001) return;
      d = d.normalize();
      Vec3 side = d.cross(normal);
      if (side.lengthSqr() < 0.000001)
        side = d.cross(Math.abs(d.y) > 0.95 ? front : Y);
      side = side.normalize();
      normal = side.cross(d);
      Vec3 first = null, tail = null, last = ring[n - 1];
      for (int j = 0; j < n; j++) {
        double a = Math.PI * 2 * j / n;
        Vec3 dir = normal.scale(Math.cos(a)).add(side.scale(Math.sin(a)));
        Vec3 current = p.add(dir.scale(r)), from = ring[j] != null ? ring[j] : prev.add(dir.scale(radius));
        if (j == 0) { first = from; tail = current; }
        else {
          mesh.smooth(last, from, current, tint[j - 1], tint[j], tint[j]);
          mesh.smooth(last, current, ring[j - 1], tint[j - 1], tint[j], tint[j - 1]);
        }
        last = from;
        ring[j] = current;
      }
      // These faces close the tube between the last side and side 0, using the section 0 vertices
      // saved in first and tail.
      mesh.smooth(last, first, tail, tint[n - 1], tint[0], tint[0]);
      mesh.smooth(last, tail, ring[n - 1], tint[n - 1], tint[0], tint[n - 1]);
      prev = p;
      radius = r;
    }
  }
  /**
   * Skipped below radius 0.019 or beyond 14 blocks from eye (196 = 14²). It draws three lobes
   * spaced along cross, each 0.22r higher than the one before. Each lobe is a five-segment half
   * fan around p, with top faces and a second fan hung 0.42 × size below it.
   */
  private void shelf(Vec3 center, Vec3 side, double r, int seed) {
    if (r < 0.019 || center.distanceToSqr(eye) > 196) return;
    Vec3 cross = side.cross(Y);
    for (int k = 0; k < 3; k++) {
      Vec3 p = center.add(cross.scale((k - 1) * r * 0.83)).add(0, r * 0.22 * k, 0);
      double size = r * (0.45 + 0.63 * hash(seed + 8 * k));
      Vec3 prev = null;
      for (int j = 0; j <= 5; j++) {
        double a = Math.PI * j / 5;
        Vec3 tip = p.add(side.scale(size * (0.25 + Math.sin(a))))
            .add(cross.scale(size * Math.cos(a)))
            .add(0, size * (0.19 + 0.15 * Math.cos(a * 3 + seed)), 0);
        if (prev != null) {
          mesh.smooth(p, prev, tip, 0xff30151a, 0xff825340, 0xff996b4b);
          mesh.smooth(p.add(0, -size * 0.42, 0), prev, tip, 0xff180b0f, 0xff473122,
              0xff37241f);
        }
        prev = tip;
      }
    }
  }
  // Derive a twisted, branching tree from the circular living-strand primitive.
  private void spire(Vec3 root, int seed, double h, double f) {
    // Also stops once 14200 faces have been added since construction.
    if (f < 0.06 || mesh.faces - initial > 14200) return;
    double phase = seed * 1.23;
    // out is a horizontal direction set by the seed, and the spire leans and hooks along it. bend
    // is its horizontal perpendicular.
    Vec3 out = right.scale(Math.cos(phase)).add(front.scale(Math.sin(phase)));
    Vec3 bend = out.cross(Y);
    // Thickness scales with √f, so f = 0.25 gives half the full width.
    double wide = (0.095 + 0.073 * hash(seed + 23)) * Math.sqrt(f);
    Strand stem = new Strand(root, front, wide * 1.52, near ? 6 : 4, true);
    double lean = 0.37 + 0.12 * Math.sin(time * 0.71 + phase);
    int steps = near ? 15 : 9;
    for (int j = 1; j <= steps; j++) {
      // a = u × f, so a partly grown spire traces only the lower part of the full curve rather
      // than a shrunken copy.
      double u = (double) j / steps, a = u * f;
      // At a = 1, hook is about 3.42 rad. 1 - cos(hook) is then about 1.96, which lowers the tip
      // by about 0.55h: the top arches over and down.
      double hook = Math.pow(a, 2.7) * Math.PI * 1.09;
      double curl = 0.22 * Math.sin(hook) + a * lean;
      Vec3 p = root.add(out.scale(h * curl))
          .add(bend.scale(0.10 * h * a * Math.sin(phase + a * 6 + time * 0.43)))
          .add(0, h * (a - 0.28 * (1 - Math.cos(hook))
              + 0.026 * a * Math.sin(phase + time)), 0);
      // Taper towards the tip with a slow wobble along the trunk.
      double w = wide * Math.pow(1 - u, 0.83)
          * (1 + 0.17 * Math.sin(phase + 19 * a)
              + 0.08 * Math.sin(phase + 13 * a - time * 2.0));
      // The first point without room ends the trunk.
      if (!room(p, w + 0.015)) break;
      stem.next(p, w);
      // Branches grow only when near and f > 0.35, at step 4 (towards +bend, with a shelf) and
      // step 8 (towards -bend).
      if (!near || !(f > 0.35) || j != 4 && j != 8) continue;
      Vec3 b = bend.scale(j == 4 ? 1 : -1);
      if (j == 4) shelf(p.add(b.scale(w * 0.7)), b, w * 0.89, seed);
      Strand twig = new Strand(p, b, w * 0.54, 4, false);
      for (int k = 1; k <= 8; k++) {
        double q = k / 8.0;
        Vec3 v = p.add(b.scale(h * f * 0.33 * Math.sin(q * 1.72)))
            .add(out.scale(q * q * 0.22))
            .add(0, h * f * q * (0.41 - 0.23 * q
                + 0.055 * Math.sin(time + phase)), 0);
        // Twig points are built from p rather than the previous twig point, and the twig stops at
        // the first point without room.
        if (!room(v, w * 0.38)) break;
        twig.next(v, w * 0.54 * Math.pow(1 - q, 1.2));
      }
    }
  }
  /**
   * Four strands run from the floor below anchor to join points beside base, then spiral upward.
   * Strand n starts growing at rot = 0.073n and is full at 0.52 + 0.073n. Example: rot 0.3 and n =
   * 1 gives (0.3 - 0.073)/0.52 = 0.437, which eases to 0.405.
   */
  private void graft(int sign, Vec3 anchor) {
    // The floor is searched from base height, and the whole graft is skipped if none is found.
    double y = floorY(anchor.x, anchor.z, base.y);
    if (!Double.isFinite(y)) return;
    Vec3 floorPoint = new Vec3(anchor.x, y + 0.028, anchor.z);
    for (int n = 0; n < 4; n++) {
      double growth = ease((rot - n * 0.073) / 0.52);
      if (growth <= 0) continue;
      double seed = sign * 13 + n, s = hash(n + sign * 27);
      Vec3 join = local(sign * (2.93 + 0.33 * s), 0.36,
          0.61 + 0.34 * hash(n + 13));
      double width = (0.041 + 0.049 * s) * Math.sqrt(growth);
      Strand strand = new Strand(floorPoint, front, width * 1.6, 5, true);
      // Run from the floor to the join point, then twist upwards.
      for (int i = 1; i <= 6; i++) {
        double v = i / 6.0;
        Vec3 p = floorPoint.lerp(join, v)
            .add(right.scale(sign * (0.30 + 0.31 * s) * Math.sin(v * Math.PI)))
            .add(0, 0.08 * Math.sin(Math.PI * v), 0);
        strand.next(p, width * (1.43 - 0.43 * v));
      }
      // The spiral height scales linearly with growth, up to 2.63 blocks.
      double rise = (1.13 + 1.5 * s) * growth;
      for (int i = 1; i <= 12; i++) {
        double u = i / 12.0, h = u * rise;
        double twist = seed + h * 2.9 + 0.18 * Math.sin(h * 6.3 + seed);
        Vec3 p = local(sign * (2.85 + 0.167 * h + 0.25 * Math.sin(twist)),
            0.36 + h, 0.73 + 0.269 * Math.cos(twist));
        double tw = width * Math.pow(1 - u, 0.78)
            * (1 + 0.21 * Math.cos(h * 14 + seed));
        strand.next(p, tw);
        // Only the first strand on each side carries a shelf, at the fourth spiral step.
        if (n == 0 && i == 4) shelf(p, front, width * 1.19, sign);
      }
    }
  }
  // Fraction of the way from a to b at which the first block boundary is crossed.
  private static double edge(double a, double b) {
    if (Math.floor(a) == Math.floor(b)) return 1.0;
    double boundary = b > a ? Math.floor(a) + 1.0 : Math.floor(a);
    return (boundary - a) / (b - a);
  }
  // Major routes walk the measured floor, climb obstacles and bud minor vessels.
  private void root(Vec3 p, Vec3 dir, double length, double radius,
      int seed, boolean major) {
    double interval = major ? 0.70 : 0.51;
    // Example: length 5 and interval 0.7 gives 8 steps. The last step is clamped to d = 5, so its
    // reach is only 0.1.
    int n = (int) Math.ceil(length / interval);
    double y = floorY(p.x, p.z, p.y);
    if (!Double.isFinite(y) || reserved(p, radius)) return;
    Vec3 old = new Vec3(p.x, y + 0.006, p.z);
    Strand vein = new Strand(old, Y, radius, major && near ? 5 : 3, major);
    double phase = hash(seed) * Math.PI * 2, prior = radius;
    Vec3 sideways = dir.cross(Y);
    // Step at which a major root may sprout a spire.
    int bud = 3 + (int) (hash(seed + 7) * 6);
    for (int j = 1; j <= n; j++) {
      if (mesh.faces - initial > 14850) return;
      double d = Math.min(length, j * interval), u = d / length;
      double turn = 0.56 * Math.sin(phase + d * 0.82)
          + 0.29 * Math.cos(1.82 * d - phase)
          + 0.34 * (hash(seed * 12 + j) - 0.5);
      Vec3 heading = dir.add(sideways.scale(turn)).normalize();
      double pulse = Math.sin(phase + d * 2.7 - time * 2.2);
      // Tapers to zero at the end (u = 1), with hashed and time-based variation along the way.
      double w = radius * Math.pow(1 - u, 0.79)
          * (0.61 + 0.48 * hash(seed * 34 + j)
              + 0.17 * Math.cos(phase + d * 2.37) + 0.062 * pulse);
      Vec3 next = route(old, heading, d - (j - 1) * interval,
          major ? 0.202 : 0.083, seed, y);
      if (next == null) break;
      double surface = next.y;
      Vec3 q = next.add(0, 0.005, 0);
      Vec3 across = heading.cross(Y);
      if (Math.abs(surface - y) > 0.16) {
        // Bend up or down the step at the block edge.
        boolean up = surface > y;
        // f is the fraction along old to q where the first x or z block boundary is crossed. shift
        // moves the bend back for climbs and forward for drops, by the tube's thickness over
        // interval. Example: f = 0.5, climbing, prior 0.1 gives 0.5 - 0.054 = 0.446. The result is
        // clamped to 0.04 to 0.96.
        double f = Math.min(edge(old.x, q.x), edge(old.z, q.z));
        double shift = (up ? -1 : 1) * 0.38 * Math.max(prior, w) / interval;
        Vec3 lip = old.lerp(q, Math.max(0.04, Math.min(0.96, f + shift)));
        double r = Math.max(w, prior * 0.62);
        Vec3 a = new Vec3(lip.x, old.y, lip.z), b = new Vec3(lip.x, q.y, lip.z);
        vein.next(old.lerp(a, 0.80), r * 0.91);
        vein.next(a.lerp(b, 0.13), r * 0.68);
        vein.next(a.lerp(b, 0.83).add(across.scale(0.06 * Math.sin(phase + j))),
            r * 0.49);
        vein.next(b.lerp(q, 0.13), w * 0.87);
      } else {
        // The stain runs from the previous point to the new one, with prior and w as its widths.
        mark(old.add(0, -0.005, 0), next, prior, w, seed * 17 + j);
        if (near && major && j < 17 && prior > 0.028) {
          Vec3 mid = old.lerp(q, 0.49)
              .add(across.scale(0.091 * Math.sin(j * 4.11 + phase)));
          vein.next(mid, (prior + w) * 0.37);
          // Hairs are tried at steps 1, 4, 7 and 10. Each split and tip is kept only if its floor
          // lies within 0.03 of this surface; a NaN floor fails that test.
          if (j % 3 == 1 && j <= 11) {
            Vec3 b = across.scale((j + seed) % 2 == 0 ? 1 : -1);
            Vec3 split = mid.add(b.scale(0.19 + prior)).add(heading.scale(0.073));
            double ground = floorY(split.x, split.z, surface);
            if (Math.abs(ground - surface) < 0.03 && !reserved(split, 0.29)) {
              Strand hair = new Strand(mid, Y,
                  Math.min(0.031, prior * 0.31), 3, false);
              hair.next(split, 0.013);
              for (int l : new int[]{-1, 1}) {
                Vec3 tip = split.add(b.scale(0.23 + 0.12 * hash(j + seed)))
                    .add(heading.scale(l * 0.18));
                if (Math.abs(floorY(tip.x, tip.z, surface) - surface) < 0.03
                    && !reserved(tip, 0.08)) {
                  Strand end = new Strand(split, Y, 0.014, 3, false);
                  end.next(tip.add(0, -0.004, 0), 0);
                }
              }
            }
          }
        }
      }
      vein.next(q, w);
      // Side roots start at steps 3, 11, 19 and so on, get 59% of the remaining length capped at
      // 4.7, and stop once 10300 faces have been added.
      if (major && near && u < 0.91 && j % 8 == 3
          && mesh.faces - initial < 10300) {
        double side = (j + seed) % 3 == 0 ? -1 : 1;
        double len = Math.min(4.7, (length - d) * 0.59);
        root(next, dir.scale(0.55).add(across.scale(0.84 * side)).normalize(),
            len, w * 0.54, seed * 97 + j, false);
        if (j < 8 && room(q, w * 1.16))
          shelf(q.add(0, w * 0.66, 0), across.scale(side), w * 0.77, seed + j);
      }
      // Minor roots may fork once.
      if (!major && near && radius > 0.038 && j == 3
          && u < 0.75 && mesh.faces - initial < 11500) {
        Vec3 split = dir.scale(0.58).add(sideways.scale(seed % 2 == 0 ? 0.81 : -0.81))
            .normalize();
        root(next, split, Math.min(2.05, (length - d) * 0.74),
            Math.min(0.036, w * 0.55), seed + 7, false);
      }
      // The spire's growth needs rot past 0.30 to 0.53 for this seed, and it fades to nothing when
      // less than 2 blocks of root remain after the bud.
      if (major && j == bud && room(q, 0.24) && seed % 3 != 0) {
        double f = ease((rot - 0.30 - 0.23 * hash(seed + 12)) / 0.39)
            * ease((length - d) / 2.0);
        spire(q, seed, 1.26 + 1.45 * hash(32 + seed), f);
      }
      // The next step starts from this point's width, height and position.
      prior = w;
      y = surface;
      old = q;
    }
  }
  // Scatter spires and roots over a grid of cells around the viewer.
  private void satellites() {
    int cx = (int) Math.floor(eye.x / 13), cz = (int) Math.floor(eye.z / 13);
    if (heights.size() > 12000) heights.clear();
    for (int a = cx - 2; a <= cx + 2; a++)
      for (int b = cz - 2; b <= cz + 2; b++) {
        int seed = a * 14591 + b * 131;
        double x = a * 13 + 2 + 9 * hash(seed + 4);
        double z = b * 13 + 2 + 9 * hash(seed + 1);
        double d = Math.hypot(x - eye.x, z - eye.z);
        double growth = ease((rot - 0.44 - hash(seed + 9) * 0.35) / 0.24)
            * ease((30 - d) / 11);
        if (mesh.faces - initial > 14900) return;
        if (growth < 0.04 || Math.hypot(x - base.x, z - base.z) < 17) continue;
        double y = Double.NaN;
        for (int k = 3; k >= -4 && !Double.isFinite(y); k -= 3) y = floorY(x, z, eye.y + k);
        if (!Double.isFinite(y)) continue;
        Vec3 foot = new Vec3(x, y - 0.035, z);
        spire(foot, seed, 1.10 + hash(seed + 3) * 1.65, growth);
        for (int j = 0; j < 3; j++) {
          double ang = seed + j * 2.094;
          root(foot.add(0, 0.055, 0), new Vec3(Math.cos(ang), 0, Math.sin(ang)),
              growth * 4.1, 0.092 * growth, seed + j, false);
        }
      }
  }

  /**
   * One column in the breadth-first walk. y is its floor height, side is the anchor it came from,
   * and previous links back towards that anchor.
   */
  private record Step(int x, int z, double y, int side, int depth, Step previous) {
    Vec3 pos() {
      return new Vec3(x + 0.5, y + 0.012, z + 0.5);
    }
  }
  private record Target(Step from, int x, int z, boolean log, boolean tall) {}
  /**
   * path knots have increasing distance, and ground is the distance where the floor walk ends and
   * the climb begins. twin, if set, is a second climb drawn alongside.
   */
  private static final class Climb {
    final ArrayList<Knot> path = new ArrayList<>();
    final int seed;
    final boolean log;
    Climb twin;
    double length, ground;
    Climb(int seed, boolean log) { this.seed = seed; this.log = log; }
    /**
     * Near-duplicate points are dropped, so consecutive knots always differ in distance.
     */
    void add(Vec3 p, Vec3 normal) {
      if (!path.isEmpty()) {
        double d = path.getLast().p.distanceToSqr(p);
        if (d < 0.0000001) return;
        length += Math.sqrt(d);
      }
      path.add(new Knot(p, normal, length));
    }
  }
  /**
   * Rebuilt by findHosts at most every 67 ticks and drawn in list order by climb.
   */
  private static final ArrayList<Climb> climbs = new ArrayList<>();
  /**
   * Neighbour offsets in the order +x, +z, -x, -z.
   */
  private static final int[] DX = {1, 0, -1, 0}, DZ = {0, 1, 0, -1};

  // 2 for logs, 1 for other solid full blocks, 0 otherwise.
  private int bark(int x, int y, int z) {
    // Unlike top, these lookups are not cached.
    ClientLevel world = FiveMinutes.mc().level;
    if (world == null || !world.hasChunkAt(x, z)) return 0;
    BlockPos pos = new BlockPos(x, y, z);
    BlockState state = world.getBlockState(pos);
    if (state.isAir() || !state.isCollisionShapeFullBlock(world, pos)) return 0;
    if (state.is(BlockTags.LOGS)) return 2;
    return state.isSolidRender() && !state.is(BlockTags.LEAVES) ? 1 : 0;
  }
  /**
   * Walks breadth first over block columns from the two anchors, up to 565 columns and depth 15.
   * Full-height faces of log or solid blocks beside the walk become targets. Targets are ranked,
   * spaced apart, traced both ways round the host, and the longer climb is kept.
   */
  private void findHosts() {
    // The next scan is scheduled before any work, so a scan that finds nothing still waits 67
    // ticks.
    nextScan = tick + 67;
    climbs.clear();
    ArrayDeque<Step> pending = new ArrayDeque<>();
    HashSet<Long> seen = new HashSet<>(), found = new HashSet<>();
    ArrayList<Target> targets = new ArrayList<>();
    for (int side : new int[]{-1, 1}) {
      Vec3 p = local(side * 3.03, 0, 0.12);
      double y = floorY(p.x, p.z, p.y);
      if (!Double.isFinite(y)) continue;
      int x = (int) Math.floor(p.x), z = (int) Math.floor(p.z);
      // Columns are keyed with y = 0, so each column is visited once whatever its height.
      seen.add(BlockPos.asLong(x, 0, z));
      pending.add(new Step(x, z, y, side, 0, null));
    }
    while (!pending.isEmpty() && seen.size() < 565) {
      Step v = pending.remove();
      if (v.depth >= 15) continue;
      int h = (int) Math.floor(v.y + 0.01);
      for (int k = 0; k < 4; k++) {
        // The starting direction rotates with depth, so neighbours are visited in a different
        // order at each depth.
        int face = (k + v.depth) & 3, x = v.x + DX[face], z = v.z + DZ[face];
        Vec3 p = new Vec3(x + 0.5, v.y, z + 0.5);
        long key = BlockPos.asLong(x, 0, z);
        if (reserved(p, 0.58)) continue;
        // The face direction goes in the y slot, so each face of a host block is recorded at most
        // once.
        long faceKey = BlockPos.asLong(x, face, z);
        if (!found.contains(faceKey) && top(x, h, z) >= 0.999) {
          int kind = bark(x, h, z);
          // Logs and two-high columns count at any depth, single blocks only near the start.
          if (kind != 0 && Math.abs(h - v.y) < 0.03 && p.distanceToSqr(base) > 12
              && (kind == 2 || top(x, h + 1, z) >= 0.999 || v.depth <= 8)) {
            found.add(faceKey);
            targets.add(new Target(v, x, z, kind == 2, top(x, h + 1, z) >= 0.999));
          }
        }
        if (seen.contains(key)) continue;
        double y = floorY(p.x, p.z, v.y);
        if (!Double.isFinite(y) || Math.abs(y - v.y) > 1.001
            || !room(new Vec3(p.x, y + 0.015, p.z), 0.13)) continue;
        seen.add(key);
        pending.add(new Step(x, z, y, v.side, v.depth + 1, v));
      }
    }
    // Lower scores are better. Example: a log reached at depth 5 with a 1-block height difference
    // scores 0 + 5 + 3 = 8, while a tall column at depth 2 on the same level scores 42.
    targets.sort(Comparator.comparingDouble(a -> (a.log ? 0 : a.tall ? 40 : 54)
        + a.from.depth + Math.abs(a.from.y - base.y) * 3));
    ArrayList<Target> chosen = new ArrayList<>();
    int wood = 0, rock = 0;
    targets: for (Target a : targets) {
      // At most four log hosts and two other hosts are kept, and the loop stops at six.
      if (a.log ? wood >= 4 : rock >= 2) continue;
      for (Target b : chosen)
        if (Math.abs(a.x - b.x) + Math.abs(a.z - b.z) < 3) continue targets;
      Climb c = traceHost(a, false), d = traceHost(a, true);
      if (d.length > c.length) { Climb swap = c; c = d; d = swap; }
      // The part above ground must be at least 1.56 long for tall columns and 0.62 otherwise.
      if (c.length - c.ground < (a.tall ? 1.56 : 0.62)) continue;
      // Logs and tall columns also get the shorter climb as a twin.
      if ((a.log || a.tall) && d.length - d.ground > 0.62) c.twin = d;
      climbs.add(c);
      chosen.add(a);
      if (a.log) wood++; else rock++;
      if (chosen.size() == 6) break;
    }
    // Move the climb at index wood into third place.
    if (wood > 2 && rock > 0) climbs.add(2, climbs.remove(wood));
  }
  /**
   * Builds the knot path: from the anchor through the walked columns to the foot of the host, then
   * up the host face. It spirals around the block and over adjacent bark blocks until a stop
   * condition is met or twelve turns pass. reverse winds the opposite way, rises faster and shifts
   * the seed.
   */
  private Climb traceHost(Target a, boolean reverse) {
    Step v = a.from;
    int seed = a.x * 8693 + a.z * 7919;
    Climb c = new Climb(seed + (reverse ? 177 : 0), a.log);
    // Replay the walk from its start to the target.
    ArrayDeque<Step> route = new ArrayDeque<>();
    // The back-links are pushed so the walk pops in order from the anchor outward.
    for (Step p = v; p != null; p = p.previous) route.push(p);
    Vec3 anchor = local(v.side * 3.03, 0, 0.12);
    c.add(new Vec3(anchor.x, route.element().y + 0.012, anchor.z), Y);
    Vec3 last = route.element().pos();
    while (!route.isEmpty()) {
      Step q = route.pop();
      Vec3 p = q.pos(), along = p.subtract(last);
      // A height change adds three knots at the step's midpoint edge, with normals facing back
      // across the riser.
      if (Math.abs(along.y) > 0.09) {
        Vec3 n = new Vec3(along.x, 0, along.z).scale(along.y > 0 ? -1 : 1);
        Vec3 corner = last.lerp(p, 0.5).add(n.scale(0.016));
        c.add(new Vec3(corner.x, last.y, corner.z), n.add(Y).normalize());
        c.add(corner, n);
        c.add(new Vec3(corner.x, p.y, corner.z), n.add(Y).normalize());
      } else if (along.lengthSqr() > 0.5) {
        c.add(last.lerp(p, 0.5).add(along.cross(Y).scale(0.125
            * Math.sin(seed + q.depth * 2.1))), Y);
      }
      c.add(p, Y);
      last = p;
    }
    int x = a.x, z = a.z;
    // A unit axis vector from the host block towards the last walked column, since they are
    // neighbours.
    Vec3 normal = new Vec3(v.x - x, 0, v.z - z);
    // The reverse climb winds the other way round the host.
    Vec3 tangent = normal.cross(Y).scale(((seed & 1) == 0) == reverse ? -1 : 1);
    double rise = 0.13;
    Vec3 foot = new Vec3(x + 0.5, v.y, z + 0.5);
    c.add(foot.add(normal.scale(0.62)).add(0, 0.021, 0), Y);
    // Everything after this knot counts as climbing.
    c.ground = c.length;
    c.add(foot.add(normal.scale(0.517)).add(0, 0.06, 0), normal.add(Y).normalize());
    double slide = 0;
    // The first turn has 3 knots and later turns have 6. lateral slides across the face from slide
    // to 0.5, then slide becomes -0.5 so the next face is crossed from edge to edge.
    for (int turn = 0; turn < 12; turn++) {
      int n = turn == 0 ? 3 : 6;
      for (int j = 1; j <= n; j++) {
        double u = (double) j / n, lateral = slide + (0.5 - slide) * u;
        // Each knot rises 0.05 to 0.21, so reverse climbs outpace the others.
        rise += (reverse ? 0.145 : a.log ? 0.117 : 0.112) + 0.062
            * Math.cos(c.seed + turn * 1.74 + u * 4.2);
        int h = (int) Math.floor(v.y + rise);
        // A non-bark block ends the climb. If it is empty and the block below is bark, the creeper
        // tops out: a lip knot, then up to five knots crawling inward across the top.
        if (bark(x, h, z) == 0) {
          if (top(x, h, z) != 0 || bark(x, h - 1, z) == 0) return c;
          Vec3 edge = new Vec3(x + 0.5, h + 0.015, z + 0.5)
              .add(tangent.scale(Math.min(0.39, lateral)));
          c.add(edge.add(normal.scale(0.519)), normal.add(Y).normalize());
          for (int step = 1; step <= 5; step++) {
            Vec3 tip = edge.add(normal.scale(0.52 - 0.133 * step))
                .add(tangent.scale(-0.071 * step));
            if (!room(tip, 0.064)) break;
            c.add(tip, Y);
          }
          return c;
        }
        Vec3 p = new Vec3(x + 0.5, v.y + rise, z + 0.5)
            .add(normal.scale(0.515)).add(tangent.scale(lateral));
        // Stops when the space just outside the face is blocked.
        if (!room(p.add(normal.scale(0.073)), 0.078)) return c;
        c.add(p, normal);
      }
      // After a turn, the climb moves onto the neighbouring block along tangent if it is bark.
      // Otherwise it wraps the outer corner: normal becomes tangent and tangent becomes the old
      // normal reversed.
      int h = (int) Math.floor(v.y + rise);
      // normal and tangent stay axis-aligned unit vectors, so the int casts give -1, 0 or 1.
      int xx = x + (int) tangent.x, zz = z + (int) tangent.z;
      if (bark(xx, h, zz) != 0) { x = xx; z = zz; }
      else {
        Vec3 corner = new Vec3(x + 0.5, v.y + rise, z + 0.5)
            .add(normal.add(tangent).scale(0.5));
        c.add(corner.add(normal.add(tangent).scale(0.015)), normal.add(tangent).normalize());
        Vec3 prev = normal;
        normal = tangent;
        tangent = prev.scale(-1);
        c.add(corner.add(normal.scale(0.015)), normal);
      }
      slide = -0.5;
    }
    return c;
  }
  /**
   * ORing 0xff000000 forces the top byte of the blended colour to be set.
   */
  private static int pigment(int dark, int pulse, double f) {
    return Vortex.blend(dark, pulse, f) | 0xff000000;
  }
  /**
   * Draws a ribbon along the path up to distance stop. Each knot gives a left edge, a raised crest
   * and a right edge, and four faces join them to the previous knot's. The last knot drawn is
   * placed exactly at stop. A twin skips its floor part.
   */
  private void creeper(Climb c, double stop, boolean twin) {
    Vec3 left = null, right = null, crest = null, across = null;
    int prevCore = 0, prevSkin = 0;
    Vec3 previousRidge = null, previousLip = null;
    mesh.material(c.path.getFirst().p, 0.123);
    for (int i = 0; i < c.path.size(); i++) {
      Knot k = c.path.get(i), a = c.path.get(Math.max(i - 1, 0)),
          b = c.path.get(Math.min(i + 1, c.path.size() - 1));
      // Loops until the previous knot passes stop, so the knot that crosses stop is still drawn,
      // clamped to it.
      if (i > 0 && a.distance >= stop) break;
      if (twin && k.distance < c.ground - 0.001) continue;
      double at = Math.min(stop, k.distance);
      // Example: a.distance 1, k.distance 1.5, stop 1.2 gives at = 1.2 and u = 0.4.
      double u = i == 0 ? 1.0 : (at - a.distance) / Math.max(0.000001,
          k.distance - a.distance);
      Vec3 normal = a.normal.lerp(k.normal, u).normalize();
      Vec3 dir = b.p.subtract(a.p).normalize();
      Vec3 axis = dir.cross(normal);
      if (axis.lengthSqr() < 0.0001) axis = across != null ? across : front;
      axis = axis.normalize();
      // Keep the side axis from flipping between knots.
      if (across != null && axis.dot(across) < 0) axis = axis.scale(-1);
      across = axis;
      Vec3 p = a.p.lerp(k.p, u);
      boolean up = at > c.ground;
      // A pulse travelling along the creeper body.
      double wave = Math.pow(0.5 + 0.5 * Math.cos(time * 3.18
          - at * 2.63 + c.seed), 8);
      // Width tapers along the whole climb and shrinks to 20% over the last 0.64 before stop.
      double width = (twin ? 0.090 : up ? 0.149 : 0.127)
          * (0.72 + 0.30 * hash(c.seed + i) + 0.27 * wave)
          * (1 - 0.39 * at / c.length)
          * (0.2 + 0.8 * ease((stop - at) / 0.64));
      // Advance the lateral curvature by travelled distance, not tube index.
      double offset = 0.23 * width * Math.sin(at * 8.1
          + 0.34 * Math.sin(time * 2) + c.seed);
      Vec3 q = p.add(axis.scale(offset));
      // The right edge is slightly narrower than the left.
      Vec3 l = q.subtract(axis.scale(width)), r = q.add(axis.scale(width * 0.89));
      // The crest is always a protruding ridge, not a recessed central groove.
      Vec3 h = q.add(normal.scale(width * (0.69 + 0.25 * wave)))
          .add(axis.scale(width * 0.19 * Math.sin(13 * at)));
      int core = pigment(twin ? 0xa94b48 : up ? 0xc65e51 : 0x6c302c,
          0xff9861, wave), skin = pigment(0x290f16, 0x7a221d, wave);
      // The first knot only sets the previous-edge state.
      if (left != null) {
        mesh.smooth(left, l, h, prevSkin, skin, core);
        mesh.smooth(left, h, crest, prevSkin, core, prevCore);
        mesh.smooth(crest, h, r, prevCore, core, 0xff160b10);
        mesh.smooth(crest, r, right, prevCore, 0xff160b10, 0xff160b10);
        // Only a main climb off the ground gets the glinting side ridge.
        if (up && !twin) {
          double offsetRidge = 0.14 + 0.11 * Math.sin(at * 5.1 + c.seed);
          Vec3 ridge = h.lerp(l, offsetRidge).add(normal.scale(width * 0.095)),
              lip = h.lerp(l, offsetRidge + 0.22).add(normal.scale(width * 0.036));
          if (previousRidge != null) {
            int glint = pigment(0x98403a, 0xffb674, wave);
            mesh.smooth(previousRidge, ridge, lip, prevCore, glint, skin);
            mesh.smooth(previousRidge, lip, previousLip, prevCore, skin, prevSkin);
          }
          previousRidge = ridge;
          previousLip = lip;
        }
        // Leave a stain where the creeper lies on flat ground.
        if (!up && Math.abs(a.normal.y - 1) < 0.01
            && Math.abs(normal.y - 1) < 0.01)
          mark(a.p.add(0, -0.012, 0), p.add(0, -0.012, 0), width,
              width, c.seed + i);
        // Side tendrils grow on vertical faces only, every fifth knot (ninth for a twin), when
        // more than 0.24 remains before stop and the knot is within 15 blocks of eye.
        if (up && i % (twin ? 9 : 5) == 3 && stop - at > 0.24
            && normal.y == 0 && p.distanceToSqr(eye) < 225)
          for (int sign : new int[]{1, -1})
            finger(c, p, normal, axis.scale(sign), Math.min(0.51, stop - at), i + sign);
      }
      left = l;
      right = r;
      crest = h;
      prevCore = core;
      prevSkin = skin;
      // The tip of a climbing creeper always sprouts two tendrils.
      if (at >= stop - 0.0001 && up)
        for (int side : new int[]{-1, 1})
          finger(c, p, normal, axis.scale(side),
              0.43 + 0.086 * Math.sin(time * 2 + side), side);
    }
  }
  /**
   * On a horizontal normal, draws a tendril fanning sideways and up across the face. It stops
   * where the block just behind the face is not full height or there is no room. An upward normal
   * gives a capillary instead, and any other tilt draws nothing.
   */
  private void finger(Climb c, Vec3 p, Vec3 normal, Vec3 across, double length, int id) {
    if (Math.abs(normal.y) > 0.05) {
      if (normal.y > 0.99) capillary(p, across, length, c.seed + id);
      return;
    }
    double phase = c.seed + id * 2.81, angle = Math.sin(phase + time * 1.65);
    Vec3 horizontal = normal.cross(Y);
    if (horizontal.dot(across) < 0) horizontal = horizontal.scale(-1);
    Vec3 prev = p.add(normal.scale(0.018)), edge = prev.add(horizontal.scale(0.046));
    for (int i = 1; i <= 6; i++) {
      double u = i / 6.0;
      Vec3 v = p.add(horizontal.scale(length * (u * 0.59
              + 0.15 * Math.sin(u * 3.2 + angle) * u)))
          .add(0, length * u * (0.63 + 0.28 * Math.cos(phase + u * 3 + time * 1.51)), 0);
      int x = (int) Math.floor(v.x - 0.08 * normal.x),
          y = (int) Math.floor(v.y), z = (int) Math.floor(v.z - 0.08 * normal.z);
      if (top(x, y, z) < 0.99 || !room(v.add(normal.scale(0.052)), 0.05)) break;
      Vec3 end = v.add(normal.scale(0.016 + 0.011 * Math.sin(time * 3 + phase + u * 4))),
          lip = end.add(horizontal.scale(0.046 * (1 - u)));
      int core = pigment(0x893d32, 0xff9b73,
          Math.pow(0.5 + 0.5 * Math.sin(phase + time * 3 - u * 2.7), 4));
      mesh.smooth(prev, end, lip, 0xff33111b, 0xff461925, core);
      mesh.smooth(prev, lip, edge, 0xff33111b, core, 0xffb35947);
      prev = end;
      edge = lip;
    }
  }
  /**
   * Draws a thin wavy strip across the top of blocks. It stops once the block below a point is not
   * full height or there is no room.
   */
  private void capillary(Vec3 p, Vec3 dir, double length, int seed) {
    Vec3 across = Y.cross(dir);
    Vec3 old = p, lip = p.add(across.scale(0.035));
    for (int i = 1; i <= 6; i++) {
      double u = i / 6.0;
      double a = 0.24 * u * Math.sin(time * 1.45 + seed + u * 4);
      Vec3 next = p.add(dir.scale(length * u * 0.82)).add(across.scale(a));
      if (top((int) Math.floor(next.x), (int) Math.floor(next.y) - 1,
          (int) Math.floor(next.z)) < 0.99 || !room(next, 0.04)) break;
      Vec3 r = next.add(across.scale(0.035 * (1 - u)));
      mesh.smooth(old, next, r, 0xff551515, 0xff77251c, 0xffd66c41);
      mesh.smooth(old, r, lip, 0xff551515, 0xffd66c41, 0xffb95036);
      old = next;
      lip = r;
    }
  }
  /**
   * Skipped below rot 0.065 or beyond 38 blocks from base (1444 = 38²). Its 5500-face budget
   * counts from this call, not from construction. Example: ground 10 gives onset 0.18, and rot 0.6
   * gives (0.42/0.52) = 0.81, which eases to 0.90.
   */
  private void climb() {
    if (rot < 0.065 || eye.distanceToSqr(base) > 1444) return;
    if (tick >= nextScan) findHosts();
    int start = mesh.faces;
    for (Climb c : climbs) {
      if (mesh.faces - start > 5500) break;
      double onset = 0.07 + 0.011 * c.ground;
      double growth = ease((rot - onset) / 0.52);
      // Stop short of the end by a swaying margin.
      double stop = growth * (c.length - Math.min(0.39,
          (c.length - c.ground) * 0.27)
          * (1 + 0.83 * Math.sin(time * 1.47 + c.seed) + 0.14 * Math.sin(time * 4.1)));
      if (stop > 0.05) creeper(c, stop, false);
      if (c.twin != null && stop > c.ground + 0.2 && mesh.faces - start < 5440) {
        // The twin grows in step with how far the main creeper has climbed past ground, to roughly
        // 92 to 99% of its own length.
        double grow = ease((stop - c.ground) / (c.length - c.ground));
        double distance = c.ground + grow * (c.twin.length - c.ground)
            * (0.95 + 0.035 * Math.sin(1.17 * time + 0.41 * c.seed));
        creeper(c.twin, distance, true);
      }
    }
  }
  /**
   * Grows six major roots per side from anchors 3.03 to either side of base, with the graft drawn
   * once per side. Root k starts at rot = 0.04k. Length is 19.6 to 27.4 scaled by 0.23√p + 0.77p,
   * so p = 0.25 gives 31%. Radius scales with p^0.44.
   */
  private void grow() {
    for (int k = 0; k < 6; k++)
      for (int side : new int[]{-1, 1}) {
        Vec3 anchor = local(side * 3.03, 0, 0.12);
        mesh.material(anchor, 0.068);
        if (k == 0) graft(side, anchor);
        int id = side * 21 + k;
        double progress = Math.max(0, (rot - 0.04 * k) / (1 - 0.04 * k));
        if (progress <= 0) continue;
        double a = ANGLE[k] + 0.11 * (hash(id) - 0.5);
        Vec3 direction = right.scale(side * Math.sin(a)).add(front.scale(Math.cos(a)));
        root(anchor, direction,
            (19.6 + hash(id + 66) * 7.8) * (0.23 * Math.sqrt(progress) + 0.77 * progress),
            (0.107 + 0.093 * hash(id + 29)) * Math.pow(progress, 0.44), id, true);
      }
  }
}
