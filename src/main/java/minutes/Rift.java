/*
 * Runs the monster swarm and draws every custom effect around the chest that serves as the base.
 * haunt resizes the shared swarm from the run's infection level, then moves each Shade through
 * Hunt and Pursuit, using steer, free and ground to keep positions on walkable, unblocked ground.
 * draw is called with a render context: it builds Scene meshes for the portal, console, plague
 * roots, ambient motes and the monsters, and submits each non-empty mesh with one of three
 * textures. heart() and the static front vector fix the portal frame that spawning, collision and
 * drawing all measure from.
 */
package minutes;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

final class Rift {
    /**
     * Textures handed to RenderTypes.beaconBeam: WHITE for the translucent motes, pools, shadows,
     * console and vortex layers, SKIN for roots, the beam and monsters, and ALLOY for the portal
     * frame.
     */
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("fiveminutes", "textures/solid.png");
    private static final Identifier SKIN = Identifier.fromNamespaceAndPath("fiveminutes", "textures/skin.png");
    private static final Identifier ALLOY = Identifier.fromNamespaceAndPath("fiveminutes", "textures/alloy.png");

    /**
     * Per-monster state; previous holds the last tick's position so rendering can interpolate
     * toward p, and unseen counts consecutive ticks in which the shade was not observed.
     */
    static final class Shade {
        Vec3 p;
        Vec3 previous;
        final int index;
        final Pursuit drive;
        double stride;
        Vec3 heading;
        int unseen;
        final Hunt hunt = new Hunt();

        /**
         * Both positions start equal, so the first interpolated frame cannot streak from the
         * origin; Pursuit receives this shade, so drive keeps a reference back to its owner.
         */
        Shade(Vec3 position, int index) {
            this.previous = position;
            this.p = position;
            this.index = index;
            this.drive = new Pursuit(this);
        }

        /**
         * Of the indices haunt assigns (0, 1, 2 and 5) only index 1 passes, which widens that
         * shade's ground pool to a stretch of 1.21.
         */
        boolean brute() {
            return index % 3 == 1;
        }
    }

    /**
     * Kept in spawn order, so trimming from the end removes the newest shades first; steer checks
     * every member for crowding.
     */
    static final List<Shade> swarm = new ArrayList<>();
    /**
     * Tick before which no whisper may play; it is shared, so the whole swarm plays at most one
     * cue every 130 ticks.
     */
    private static int nextWhisper;

    static void clear() {
        nextWhisper = 0;
        Hunt.reset();
        swarm.clear();
        Plague.clear();
    }

    /**
     * Scans from one block above the point down to five below and returns the top of the first
     * collision shape it meets. Example: at y 64.3 above a full block at 63, probes 65 and 64 are
     * air and 63 gives 63 + 1 = 64. With no level, an unloaded chunk or nothing solid, it falls
     * back to one block below the point.
     */
    static double ground(Vec3 point) {
        ClientLevel level = FiveMinutes.mc().level;
        BlockPos column = BlockPos.containing(point);
        if (level == null || !level.hasChunkAt(column)) {
            return point.y - 1.0;
        }
        for (int dy = 1; dy >= -5; dy--) {
            BlockPos probe = column.offset(0, dy, 0);
            BlockState state = level.getBlockState(probe);
            if (state.isAir()) continue;
            VoxelShape shape = state.getCollisionShape(level, probe);
            if (!shape.isEmpty()) {
                return probe.getY() + shape.max(Direction.Axis.Y);
            }
        }
        return point.y - 1.0;
    }

    /**
     * Works in the heart's frame: sideways is measured along a horizontal perpendicular of front
     * and depth along front, and positions inside the portal's side bands or front boxes are
     * rejected. The remaining tests check floor height and a clear body box.
     */
    static boolean free(Vec3 position, int index) {
        Vec3 rim = heart();
        Vec3 relative = position.subtract(rim);
        Vec3 side = new Vec3(front.z, 0.0, -front.x);
        double sideways = relative.dot(side);
        double depth = relative.dot(front);
        if (Math.abs(sideways) < 4.35 && Math.abs(depth) < 1.16 && Math.abs(sideways) > 1.35) {
            return false;
        }
        if (Math.abs(sideways - 2.05) < 1.42 && Math.abs(depth - 2.53) < 1.03
                || Math.abs(sideways) < 1.4 && Math.abs(depth - 2.3) < 1.06) {
            return false;
        }
        ClientLevel level = FiveMinutes.mc().level;
        // Body radius by size class; class 2 is the widest at 1.06 and is also given the taller
        // box of 3.65.
        double radius = index == 2 ? 1.06 : index == 1 ? 0.76 : 0.56;
        double floor = ground(position);
        // Rejects steps that climb more than 0.18 or drop more than 2.65 relative to the current
        // height.
        if (floor > position.y + 0.18 || floor < position.y - 2.65) {
            return false;
        }
        // The box starts 0.046 above the floor so the floor surface itself does not count as a
        // collision.
        return !level
            .getBlockCollisions(null, new AABB(
                position.x - radius, floor + 0.046, position.z - radius,
                position.x + radius, floor + (index == 2 ? 3.65 : 3.44), position.z + radius
            ))
            .iterator()
            .hasNext();
    }

    /**
     * Tries the direct step first, then fans out to alternating rotations of 0.62, 1.24 and 1.86
     * radians, and takes the first candidate that is uncrowded and free. It returns current when
     * the step is shorter than 0.01 or all seven candidates fail.
     */
    static Vec3 steer(Shade shade, Vec3 current, Vec3 desired) {
        Vec3 preferred = desired.subtract(current);
        // Size class for free; a shade with index 5 falls into class 2.
        int index = shade.index % 3;
        if (preferred.lengthSqr() < 1.0E-4) {
            return current;
        }
        for (int turn = 0; turn < 7; turn++) {
            // Integer division gives turn 0 → 0, 1 → +0.62, 2 → −0.62, 3 → +1.24, and so on;
            // odd-indexed shades mirror the signs so neighbours fan out to opposite sides.
            double angle = (turn % 2 == 0 ? -1 : 1) * ((turn + 1) / 2) * (shade.index % 2 == 0 ? 0.62 : -0.62);
            Vec3 candidate = current.add(preferred.yRot((float) angle));
            boolean crowded = false;
            for (Shade other : swarm) {
                if (other == shade) continue;
                // A candidate counts as crowded only if it lands within about 1.19 of another
                // shade and also moves closer to it, so stepping away from a cluster is still
                // allowed.
                if (other.p.distanceToSqr(candidate) < 1.42 && other.p.distanceToSqr(candidate) < other.p.distanceToSqr(current)) {
                    crowded = true;
                    break;
                }
            }
            if (!crowded && free(candidate, index)) {
                return candidate;
            }
        }
        return current;
    }

    /**
     * Spiral search: attempt n sits at angle 2.4n and radius 0.27n, so attempt 0 is the point
     * itself and attempt 19 reaches 5.13. The point is returned unchanged when no attempt is free.
     */
    static Vec3 emergence(Vec3 point, int index) {
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = attempt * 2.4;
            double distance = attempt * 0.27;
            Vec3 candidate = point.add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
            if (free(candidate, index)) {
                return candidate;
            }
        }
        return point;
    }

    static void haunt() {
        double infection = FiveMinutes.run.infection();
        Vec3 listener = FiveMinutes.mc().player.position();
        // Quota steps by infection: below 0.26 → 0, below 0.52 → 1, below 0.76 → 2, otherwise 4;
        // three shades are never targeted.
        int quota = infection < 0.26 ? 0 : infection < 0.52 ? 1 : infection < 0.76 ? 2 : 4;
        while (swarm.size() > quota) {
            swarm.removeLast();
        }
        while (swarm.size() < quota && FiveMinutes.run.time > 60) {
            int index = swarm.size();
            double role = switch (index) {
                case 0 -> 0.99;
                case 1 -> -0.91;
                case 2 -> -1.72;
                default -> 2.19;
            };
            // Spawn sits 2.6 below the heart on an ellipse of 5 along front and 6 along the side
            // at the role angle; if that is over 28 from the listener it moves to a 12-block ring
            // around the listener.
            Vec3 spawn = heart().add(0.0, -2.6, 0.0)
                .add(front.scale(5.0 * Math.cos(role)))
                .add(-front.z * 6.0 * Math.sin(role), 0.0, front.x * 6.0 * Math.sin(role));
            if (spawn.distanceTo(listener) > 28.0) {
                spawn = listener.add(12.0 * Math.cos(role), 1.0, 12.0 * Math.sin(role));
            }
            // The fourth slot is stored as index 5, so it uses size class 2 for both emergence and
            // later steering.
            Shade shade = new Shade(emergence(spawn, index == 3 ? 2 : index), index == 3 ? 5 : index);
            boolean cornered = shade.hunt.choose(shade, listener, true);
            if (!cornered && heart().distanceTo(listener) < 27.0) {
                // The break leaves the loop before add, so this shade is dropped and spawning
                // retries on a later call while another shade is inThroat.
                if (swarm.stream().anyMatch(monster -> monster.drive.inThroat())) break;
                shade.drive.begin(index);
            }
            swarm.add(shade);
        }
        // snapshot runs for every shade before the arriving check, so even shades skipped this
        // tick record their state.
        for (Shade shade : swarm) {
            shade.drive.snapshot();
            if (shade.drive.arriving()) continue;
            // Vertical difference is removed, so distance and direction are horizontal only.
            Vec3 direction = listener.subtract(shade.p).multiply(1.0, 0.0, 1.0);
            double distance = direction.length();
            direction = direction.normalize();
            boolean observed = shade.hunt.observe(shade);
            // An unobserved shade over 36 away is moved to a 19-block ring around the listener, at
            // an angle that drifts with elapsed; resetting previous stops the jump being
            // interpolated, and cover is cleared before a new choice.
            if (!observed && distance > 36.0) {
                double angle = shade.index * 2.18 + FiveMinutes.run.elapsed * 0.005;
                Vec3 revealed = emergence(listener.add(19.0 * Math.cos(angle), 1.0, 19.0 * Math.sin(angle)), shade.index % 3);
                shade.p = revealed;
                shade.previous = revealed;
                shade.hunt.cover = null;
                shade.hunt.choose(shade, listener, true);
                shade.unseen = 0;
                continue;
            }
            if (shade.heading == null) shade.heading = direction;
            if (observed) shade.drive.stop();
            int index = shade.index % 3;
                // Plays a cue only when a shade that had been unobserved for more than 17 ticks is
                // seen within 7.5 and the shared cooldown has passed; the sound depends on size
                // class.
                if (observed && shade.unseen > 17 && distance < 7.5 && FiveMinutes.ticks >= nextWhisper) {
                    SoundEvent cue = index == 0 ? SoundEvents.WARDEN_HEARTBEAT
                        : index == 1 ? SoundEvents.WARDEN_LISTENING : SoundEvents.WARDEN_TENDRIL_CLICKS;
                FiveMinutes.mc().level.playLocalSound(
                    shade.p.x, shade.p.y, shade.p.z, cue,
                    SoundSource.HOSTILE, 0.64F, 0.72F, false
                );
                nextWhisper = FiveMinutes.ticks + 130;
            }
            // Updated after the whisper test, so that test sees the count from before this tick.
            shade.unseen = observed ? 0 : shade.unseen + 1;
            if (!observed) {
                shade.hunt.move(shade, listener, direction, distance, infection);
            }
        }
    }

    /**
     * Horizontal unit facing of the portal, (0, 0, −1) by default, shared by heart, free, portal
     * and the drawers.
     */
    static Vec3 front = new Vec3(0.0, 0.0, -1.0);

    /**
     * Centre of the base chest, averaged with its other half when paired, then lifted 3.1 and
     * moved 2.3 against front. Example: a single chest at (10, 64, 20) with the default front
     * gives (10.5, 67.6, 22.8).
     */
    static Vec3 heart() {
        BlockState state = FiveMinutes.mc().level.getBlockState(FiveMinutes.base);
        Vec3 center = Vec3.atCenterOf(FiveMinutes.base);
        if (state.getBlock() instanceof ChestBlock && FiveMinutes.pair(FiveMinutes.base) != null) {
            center = center.lerp(Vec3.atCenterOf(ChestBlock.getConnectedBlockPos(FiveMinutes.base, state)), 0.5);
        }
        return center.add(0.0, 3.1, 0.0).subtract(front.scale(2.3));
    }

    /**
     * Scene.add takes a minimum corner, so half of each size is subtracted from the centre.
     */
    static void cube(Scene scene, Vec3 center, double width, double height, double depth, int color) {
        scene.add(center.x - width / 2.0, center.y - height / 2.0, center.z - depth / 2.0, width, height, depth, color);
    }

    /**
     * mirrored swaps the x and z extents so the boxes stay aligned when front runs along x. Each
     * side gets a foot 2.85 out, six rungs and an 18-segment coil that curls inward, lifting by
     * 0.19·(1 − t)^4 near its start.
     */
    static void portal(Scene scene, Vec3 rim, double elapsed) {
        Vec3 side = new Vec3(-front.z, 0.0, front.x);
        boolean failed = FiveMinutes.run.phase == Challenge.Phase.BREACH
            || FiveMinutes.run.phase == Challenge.Phase.OVERRUN
            || FiveMinutes.run.phase == Challenge.Phase.SURVIVED;
        Vec3 plate = rim.add(0.0, -3.6, 0.0);
        boolean mirrored = Math.abs(side.z) > 0.5;
        cube(scene, plate, mirrored ? 2.5 : 6.9, 0.31, mirrored ? 6.9 : 2.5, 0x232029);
        for (int index : new int[]{-1, 1}) {
            Vec3 foot = plate.add(side.scale(2.85 * index));
            cube(scene, foot.add(0.0, 0.19, 0.0), mirrored ? 3.48 : 1.06, 0.4, mirrored ? 1.06 : 3.48, 0x47414B);
            for (int bar = 0; bar < 6; bar++) {
                Vec3 rung = foot.add(front.scale(1.44 - 0.56 * bar)).add(0.0, 0.41, 0.0);
                scene.bone(rung, rung.add(0.0, 0.075, 0.0), 0.11, 0.09, bar % 2 == 0 ? 0x99725A : 0x68595B);
            }
            Vec3 spring = foot.add(0.0, 0.21, 0.0);
            for (int coil = 1; coil <= 18; coil++) {
                Vec3 next = foot.add(front.scale(coil * 0.104))
                    .add(side.scale(-index * (1.84 * coil / 18.0 + 0.26 * Math.sin(6.28 * coil / 18.0))))
                    .add(0.0, 0.1 + 0.19 * Math.pow(1.0 - coil / 18.0, 4.0), 0.0);
                scene.bone(spring, next, 0.086, 0.086, coil % 5 == 0 ? 0xA45F39 : 0x211722);
                spring = next;
            }
        }
        HellGate.draw(scene, rim, side, front, elapsed, FiveMinutes.run.integrity, failed);
    }

    static void monster(Scene scene, Shade shade, Vec3 origin) {
        // Outside a live run the blend is 1.0, so the shade is drawn exactly at p.
        double between = FiveMinutes.run.live() ? FiveMinutes.mc().getDeltaTracker().getGameTimeDeltaPartialTick(false) : 1.0;
        Vec3 position = shade.previous.lerp(shade.p, between);
        shade.drive.render(scene, position, between, origin);
    }

    /**
     * Eighteen wedges of π/9 close a full ellipse, with radius along x and stretch along z; only
     * the centre takes the given colour.
     */
    private static void pools(Scene scene, Vec3 center, double radius, double stretch, int color) {
        for (int index = 0; index < 18; index++) {
            double first = index * Math.PI / 9.0;
            double second = (index + 1) * Math.PI / 9.0;
            Vec3 start = center.add(radius * Math.cos(first), 0.0, stretch * Math.sin(first));
            Vec3 finish = center.add(radius * Math.cos(second), 0.0, stretch * Math.sin(second));
            scene.smooth(center, start, finish, color, 0x01040105, 0x01040105);
        }
    }

    private static void air(LevelRenderContext context, Vec3 origin, double elapsed, double infection) {
        Scene scene = new Scene(-origin.x, -origin.y, -origin.z, 768);
        Vec3 rim = heart().add(0, -3.585, 0);
        // Pools are drawn only within 45 blocks of the rim (45² = 2025).
        if (rim.distanceToSqr(origin) < 2025) {
            pools(scene, rim, 4.1, 3.9, 0xC00C0711);
            pools(scene, rim.add(front.scale(2.3)), 1.73, 0.97, 0xC6050405);
        }
        if (infection > 0) {
            // Up to 260 motes at full infection. Each index is a fixed seed, and rint snaps every
            // mote into the 24 × 9 × 24 cell nearest the camera, so the field repeats around the
            // viewer. y grows with elapsed, so motes drift upward and wrap.
            for (int index = 0; index < 260.0 * infection; index++) {
                double seed = index * 175.63;
                double wobble = 0.36 * Math.sin(elapsed + seed);
                double depth = 0.57 * Math.cos(elapsed * 0.68 + seed);
                double x = 16.0 * Math.sin(seed) + wobble;
                double z = 14.0 * Math.cos(seed * 1.339) + depth;
                double y = seed + elapsed * (0.09 + 0.14 * Math.sin(seed * 0.13));
                Vec3 mote = new Vec3(
                    x + 24 * Math.rint((origin.x - x) / 24),
                    y + 9 * Math.rint((origin.y - y) / 9),
                    z + 24 * Math.rint((origin.z - z) / 24)
                );
                double size = 0.014 + 0.011 * Math.sin(index + elapsed);
                double distance = mote.distanceToSqr(origin);
                // Skips motes closer than about 1.1 or farther than about 11 blocks, compared as
                // squared distances.
                if (distance < 1.2 || distance > 120) {
                    continue;
                }
                int color = index % 4 == 0 ? 0xBBF59764 : 0x868E7673;
                scene.smooth(
                    mote.add(-size, 0, 0),
                    mote.add(size, 0.008, size),
                    mote.add(0, size * 2, 0),
                    color, color, color
                );
            }
            for (Shade shade : swarm) {
                double between = FiveMinutes.run.live() ? FiveMinutes.mc().getDeltaTracker().getGameTimeDeltaPartialTick(false) : 1.0;
                Vec3 position = shade.previous.lerp(shade.p, between);
                // Debris is drawn within 30 blocks; ground pools within 20, and only while the
                // shade is between 0 and 2.3 above the floor.
                if (position.distanceToSqr(origin) < 900) shade.drive.debris(scene, between);
                if (position.distanceToSqr(origin) < 400) {
                    double floor = ground(position);
                    if (position.y - floor < 2.3 && position.y >= floor) {
                        boolean ash = shade.index % 3 == 2;
                        pools(scene, new Vec3(position.x, floor + 0.018, position.z),
                            ash ? 1.08 : 0.69, shade.brute() ? 1.21 : 0.79,
                            ash ? 0x85020102 : 0xCD020102);
                    }
                }
            }
        }
        if (scene.faces > 0) {
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(), RenderTypes.beaconBeam(WHITE, true), scene::render);
        }
    }

    static void draw(LevelRenderContext context) {
        // Draws nothing unless a run and base exist and the tracked world is the current level.
        if (FiveMinutes.run == null || FiveMinutes.base == null || FiveMinutes.mc().level == null || FiveMinutes.world != FiveMinutes.mc().level) {
            return;
        }
        Vec3 origin = context.levelState().cameraRenderState.pos;
        Abduction beam = Abduction.current();
        // Seconds from ticks plus the partial tick, advanced by the beam's own time while an
        // abduction runs.
        double elapsed = (FiveMinutes.run.elapsed + FiveMinutes.mc().getDeltaTracker().getGameTimeDeltaPartialTick(false)) / 20.0;
        if (beam != null) elapsed += beam.time();
        Frustum frustum = context.levelState().cameraRenderState.cullFrustum;

        air(context, origin, elapsed, FiveMinutes.run.infection());
        if (FiveMinutes.run.live()) {
            Storm.draw(context, elapsed, FiveMinutes.run.infection());
        }
        if (FiveMinutes.run.extreme()) Souls.draw(context, origin, elapsed);
        // Precedence groups this as beam active OR (within 96 blocks AND base box inflated by 9
        // visible); a missing frustum counts as visible.
        if (beam != null || origin.distanceToSqr(Vec3.atCenterOf(FiveMinutes.base)) < 96 * 96
            && (frustum == null || frustum.isVisible(new AABB(FiveMinutes.base).inflate(9.0)))) {
            Vec3 rim = heart();
            Scene scene = new Scene(-origin.x, -origin.y, -origin.z);
            scene.material(rim, 0.117);
            portal(scene, rim, elapsed);
            context.submitNodeCollector().submitCustomGeometry(
                context.poseStack(), RenderTypes.beaconBeam(ALLOY, false), scene::render
            );

            Scene glass = new Scene(-origin.x, -origin.y, -origin.z, 2560);
            Console.draw(glass, rim, front, elapsed, FiveMinutes.run.infection());
            Console.objective(context, rim, front);
            context.submitNodeCollector().submitCustomGeometry(
                context.poseStack(), RenderTypes.beaconBeam(WHITE, false), glass::render
            );

            if (FiveMinutes.run.infection() > 0.001) {
                Scene void_ = new Scene(-origin.x, -origin.y, -origin.z);
                Vortex.draw(void_, rim, new Vec3(-front.z, 0.0, front.x), front, elapsed, FiveMinutes.run.integrity,
                    FiveMinutes.run.phase == Challenge.Phase.BREACH
                    || FiveMinutes.run.phase == Challenge.Phase.OVERRUN
                    || FiveMinutes.run.phase == Challenge.Phase.SURVIVED);
                if (beam != null && beam.time() > 2.79) void_.portalDepth(rim, front);
                context.submitNodeCollector().submitCustomGeometry(
                    context.poseStack(), RenderTypes.beaconBeam(WHITE, false), void_::render
                );
            }
        }
        if (FiveMinutes.run.infection() > 0.001) {
            // The roots scene gets the larger 22 000 argument once infection passes 0.5.
            Scene roots = new Scene(-origin.x, -origin.y, -origin.z, FiveMinutes.run.infection() > 0.5 ? 22_000 : 7_500);
            Plague.draw(roots, heart(), front, elapsed, FiveMinutes.run.infection());
            Scene shadows = new Scene(-origin.x, -origin.y, -origin.z, 2_048);
            Plague.shadows(shadows);
            if (shadows.faces > 0) {
                context.submitNodeCollector().submitCustomGeometry(context.poseStack(), RenderTypes.beaconBeam(WHITE, true), shadows::render);
            }
            if (roots.faces > 0) {
                context.submitNodeCollector().submitCustomGeometry(context.poseStack(), RenderTypes.beaconBeam(SKIN, false), roots::render);
            }
        }
        if (beam != null) {
            Scene light = new Scene(-origin.x, -origin.y, -origin.z, 12_600);
            beam.draw(light, origin);
            if (beam.time() > 2.79) light.portalDepth(heart(), front);
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(), RenderTypes.beaconBeam(SKIN, false), light::render);
            // Returning here hides the monsters for the whole abduction.
            return;
        }
        // Parsed as (not live and not OVERRUN) or empty swarm, so monsters still draw during
        // OVERRUN after the run stops being live.
        if (!FiveMinutes.run.live() && FiveMinutes.run.phase != Challenge.Phase.OVERRUN || swarm.isEmpty()) {
            return;
        }
        Scene horror = new Scene(-origin.x, -origin.y, -origin.z);
        for (Shade shade : swarm) {
            // Culls each shade by a 4 × 5 × 4 box around p, not around its interpolated position.
            if (frustum == null || frustum.isVisible(AABB.ofSize(shade.p, 4, 5, 4))) {
                monster(horror, shade, origin);
            }
        }
        if (horror.count > 0 || horror.faces > 0) {
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(), RenderTypes.beaconBeam(SKIN, false), horror::render);
        }
    }
}
