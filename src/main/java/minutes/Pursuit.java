/*
 * Animates and steers a single shade each tick: a scripted flight from the gate to a chosen
 * landing spot, a short settle, then a chase of the player that keeps its distance from other
 * shades, a windup, a dash whose hit test ends the run, and a recovery. The static update spawns
 * shades on a fixed schedule and ticks every one of them. snapshot copies the pose values into the
 * old fields before anything changes, so debris and render can blend them with the partial-tick
 * alpha. begin must succeed before any emergence, because it sets launch, landing and duration.
 */
package minutes;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

// Drives one shade: its emergence from the rift, its pursuit of the player and its strike.
final class Pursuit {
    /**
     * Spawn schedule: update tries when t % 106 % 12 == 0, for example t = 236 gives 236 % 106 =
     * 24. The serial t / 106 stays the same across a window, so a failed try is repeated with the
     * same serial.
     */
    private static final int INTERVAL = 106;
    private final Rift.Shade mob;
    /**
     * Profile index 0, 1 or 2. It selects the turn rate, acceleration, spacing, speeds, strike box
     * and sounds used throughout.
     */
    private final int kind;
    private Vec3 velocity = Vec3.ZERO;
    private Vec3 launch;
    private Vec3 landing;
    private Vec3 strike;
    private int entry;
    /**
     * Stays 0 until begin, so entering() is false for a shade that never began.
     */
    private int duration;
    private int settle;
    private int windup;
    private int dash;
    private int recovery;
    /**
     * Consecutive ticks with almost no travel. Above 3, tick turns the course aside.
     */
    private int stopped;
    /**
     * Landing dust lifetime, counted down from 15 in snapshot.
     */
    private int fallout;
    /**
     * Set while observed. The first unobserved tick then cancels any windup or dash into an 8-tick
     * recovery.
     */
    private boolean wasSeen;
    private double motion;
    private double open = 1;
    private double reach;
    private double oldMotion;
    private double oldOpen = 1;
    private double oldReach;
    private double oldStride;
    private Vec3 oldHeading;

    Pursuit(Rift.Shade mob) { this.mob = mob; this.kind = mob.index % 3; }

    /**
     * Clamped smoothstep, for example ease(0.25) = 0.15625 and ease(0.5) = 0.5.
     */
    private static double ease(double x) { x = Math.clamp(x, 0, 1); return x * x * (3 - 2 * x); }
    private static double mix(double a, double b, double t) { return a + (b - a) * t; }
    private static Vec3 flat(Vec3 v) { return new Vec3(v.x, 0, v.z); }

    private void sound(SoundEvent sound, float level, float pitch) {
        Vec3 q = mob.p;
        FiveMinutes.mc().level.playLocalSound(q.x, q.y, q.z, sound, SoundSource.HOSTILE, level, pitch, false);
    }

    /**
     * Runs first in tick, before any state changes, so the old values hold the previous tick's
     * pose.
     */
    void snapshot() {
        if (fallout > 0) fallout--;
        mob.previous = mob.p; oldHeading = mob.heading; oldStride = mob.stride; oldMotion = motion; oldReach = reach; oldOpen = open;
    }

    /**
     * The signed angle comes from atan2 of the cross and dot products and is capped per call. At
     * kind 0's limit of 0.225 rad, a 90° turn takes about seven ticks. A missing or short heading
     * snaps at once.
     */
    private void turn(Vec3 direction) {
        if (direction.lengthSqr() < 0.001) return;
        Vec3 desired = flat(direction).normalize();
        if (mob.heading == null || mob.heading.lengthSqr() < 0.5) { mob.heading = desired; return; }
        double angle = Math.atan2(mob.heading.z * desired.x - mob.heading.x * desired.z, mob.heading.dot(desired));
        double limit = kind == 1 ? 0.115 : kind == 2 ? 0.165 : 0.225;
        mob.heading = mob.heading.yRot((float) Math.clamp(angle, -limit, limit)).normalize();
    }

    void stop() { velocity = Vec3.ZERO; wasSeen = true; }

    private void stepSound() {
        // 225 is 15 blocks squared.
        if (mob.p.distanceToSqr(FiveMinutes.mc().player.position()) > 225) return;
        float pitch = (float) (0.83 + 0.11 * Math.sin(mob.stride * 0.45 + mob.index));
        if (kind == 2) sound(SoundEvents.PHANTOM_FLAP, 0.19F, pitch * 0.73F);
        else if (kind == 1) sound(SoundEvents.RAVAGER_STEP, 0.39F, pitch);
        else sound(SoundEvents.SPIDER_STEP, 0.31F, pitch * 0.7F);
    }

    /**
     * Builds the wanted velocity, adds a push away from close shades, caps the change in velocity,
     * passes the move through Rift.steer, and then eases the height toward the ground.
     */
    void move(Vec3 course, double speed, Vec3 gaze, boolean stalking) {
        Vec3 wanted = course.scale(speed);
        if (!stalking && speed > 0) for (Rift.Shade other : Rift.swarm) {
            if (other == mob || other.drive.entering()) continue;
            Vec3 away = flat(mob.p.subtract(other.p));
            double d = away.length();
            double space = other.brute() || kind == 1 ? 2.32 : 1.82;
            // The push has magnitude (space - d) * 0.09. For example, d = 1 with space 1.82 adds
            // 0.0738.
            if (d > 0.001 && d < space) wanted = wanted.add(away.scale((space - d) * 0.09 / d));
        }
        double limit = dash > 0 ? 0.146 : (kind == 1 ? 0.035 : (kind == 2 ? 0.022 : 0.046));
        Vec3 change = wanted.subtract(velocity);
        // With kind 0 at 0.046 per tick, going from rest to a wanted 0.3 takes about seven ticks.
        // A dash raises the cap to 0.146.
        velocity = velocity.add(change.length() > limit ? change.normalize().scale(limit) : change);
        Vec3 from = mob.p;
        Vec3 next = Rift.steer(mob, from, from.add(velocity));
        Vec3 step = flat(next.subtract(from));
        double travel = step.length();
        if (travel < 0.001) { velocity = Vec3.ZERO; stopped++; }
        else { velocity = step; stopped = 0; }
        double level = Rift.ground(next) + 1;
        if (kind == 2) level += 0.22 * Math.sin(mob.hunt.pose(0) * 1.85 + mob.index);
        // Closes a fraction of the gap to ground + 1, capped at 0.24. With kind 0 one block low,
        // 0.54 is clamped to 0.24.
        double rise = Math.clamp((level - next.y) * (kind == 2 ? 0.27 : 0.54), -0.24, 0.24);
        mob.p = next.add(0, rise, 0);
        double stride = kind == 1 ? 1.96 : kind == 2 ? 2.0 : 2.32;
        mob.stride += travel * stride;
        motion += (Math.min(1.0, travel / (kind == 2 ? 0.18 : 0.23)) - motion) * 0.43;
        // One step sound each time the stride crosses a multiple of π.
        if (travel > 0 && Math.floor(mob.stride / Math.PI) != Math.floor(oldStride / Math.PI)) stepSound();
        // Faces the gaze while stalking, for kind 2, or when nearly still. Otherwise it blends 78%
        // travel direction with 22% gaze.
        Vec3 facing = stalking || kind == 2 || travel <= 0.02 ? gaze : step.normalize().scale(0.78).add(gaze.scale(0.22));
        turn(facing);
    }

    boolean entering() { return entry < duration; }
    boolean inThroat() { return entry < duration * 0.53; }
    /**
     * The new shade gets index 6 + serial and joins the swarm only when begin finds a spot.
     */
    static void arrive(int serial) { Rift.Shade s = new Rift.Shade(Rift.heart(), 6 + serial); if (s.drive.begin(serial)) Rift.swarm.add(s); }

    // Tries staggered landing spots in front of the gate and takes the first one
    // that is free, supported, away from the player and away from other shades.
    boolean begin(int serial) {
        Vec3 gate = Rift.heart();
        Vec3 side = new Vec3(Rift.front.z, 0, -Rift.front.x);
        Vec3 aim = null;
        // i / 8 picks a pair of sideways offsets and i % 8 pushes the spot 0.57 further out every
        // two tries. With i = 0 and serial 0, right is false, giving across -2.02 and along 4.02.
        for (int i = 0; i < 24; i++) {
            boolean right = (i + serial) % 2 != 0;
            double across = switch (i / 8) { case 0 -> right ? 1.42 : -2.02; case 1 -> right ? 2.85 : -0.56; default -> right ? 0.33 : -1.23; };
            double along = (i >= 16 ? 5.65 : right || i >= 8 ? 4.87 : 4.02) + 0.57 * ((i % 8) / 2);
            Vec3 q = gate.add(0, -2.6, 0).add(Rift.front.scale(along)).add(side.scale(across));
            // Rejects a spot whose height is more than 1.05 from ground + 1.
            if (!Rift.free(q, kind) || Math.abs(Rift.ground(q) + 1 - q.y) > 1.05) continue;
            BlockPos foot = BlockPos.containing(q.x, Rift.ground(q) - 0.05, q.z);
            if (FiveMinutes.mc().level.getBlockState(foot).getCollisionShape(FiveMinutes.mc().level, foot).isEmpty()) continue;
            // 1.65 is a squared distance to a point one block above the player's position.
            if (q.distanceToSqr(FiveMinutes.mc().player.position().add(0, 1, 0)) < 1.65) continue;
            boolean clear = true;
            // 3.61 is 1.9 squared. A shade still emerging is judged by its landing spot.
            for (Rift.Shade other : Rift.swarm) if (q.distanceToSqr(other.drive.entering() ? other.drive.landing : other.p) < 3.61) { clear = false; break; }
            if (clear) { aim = new Vec3(q.x, Rift.ground(q) + 1, q.z); break; }
        }
        if (aim == null) return false;
        launch = gate.add(Rift.front.scale(-3.48)).add(0, -0.22, 0);
        // open starts at 0 and is restored to 1 only when the settle ends.
        mob.p = mob.previous = launch; oldOpen = open = 0; landing = aim;
        duration = kind == 1 ? 49 : (kind == 2 ? 56 : 44);
        mob.heading = Rift.front;
        sound(SoundEvents.WARDEN_EMERGE, 0.55F, kind == 1 ? 0.74F : 1.09F);
        return true;
    }

    private void emerge() {
        // u runs from 1/duration to 1. Thrust along the front is complete at u = 0.94.
        mob.hunt.advance(); double u = (double) ++entry / duration; double thrust = ease(u / 0.94);
        Vec3 chord = flat(landing.subtract(launch)); Vec3 lateral = chord.subtract(Rift.front.scale(chord.dot(Rift.front)));
        // The sideways part of the chord starts at u = 0.38 and is complete at u = 0.98.
        Vec3 pos = launch.add(Rift.front.scale(chord.dot(Rift.front) * thrust)).add(lateral.scale(ease((u - 0.38) / 0.60)));
        // The drop to landing height happens only in the last 40% of the flight.
        double fall = Math.clamp((u - 0.60) / 0.40, 0, 1); double sink = kind == 2 ? ease(fall) : fall * fall;
        double y = mix(launch.y, landing.y, sink) + Math.sin(Math.PI * u) * (kind == 2 ? 0.28 : 0.19);
        mob.p = new Vec3(pos.x, y, pos.z);
        open = 0.68 * ease((u - 0.28) / 0.60); motion = 0.34 * Math.sin(Math.PI * u);
        turn(Rift.front.add(lateral.scale(0.29 * Math.sin(Math.PI * u))));
        // The last tick snaps to the landing, then starts a 12-tick settle and 15 ticks of dust.
        if (entry == duration) { mob.p = landing; settle = 12; fallout = 15; sound(kind == 2 ? SoundEvents.PHANTOM_FLAP : SoundEvents.WARDEN_STEP, 0.76F, kind == 1 ? 0.68F : 0.96F); }
    }

    boolean arriving() {
        if (entering()) { emerge(); return true; }
        // u runs from 1/12 to 1 as settle counts from 12 to 1.
        if (settle == 0) return false; mob.hunt.advance(); double u = (13 - settle) / 12.0;
        open = 0.68 - 0.25 * Math.sin(Math.PI * u) + 0.32 * ease(u); motion = 0; if (--settle == 0) open = 1; return true;
    }
    boolean preparing() { return windup > 0; }
    boolean missed() { return recovery > 0; }

    void tick(Vec3 player) {
        snapshot(); if (arriving()) return;
        Vec3 delta = player.subtract(mob.p); Vec3 along = flat(delta); double d = along.length();
        Vec3 dir = d > 0.001 ? along.normalize() : (mob.heading != null ? mob.heading : Rift.front);
        if (mob.heading == null) mob.heading = dir;
        // While observed, the shade stops dead and does nothing else.
        if (mob.hunt.observe(mob)) { stop(); return; }
        if (wasSeen) { wasSeen = false; if (windup > 0 || dash > 0) { dash = 0; windup = 0; recovery = 8; } }
        // No strikes and no chasing until 52 breach ticks have passed.
        if (FiveMinutes.run.breachTicks < 52) return;
        // Clear needs less than 1.65 vertical gap, less than 3.7 horizontal distance, and a clear
        // view.
        boolean clear = Math.abs(delta.y) < 1.65 && d < 3.7 && Hunt.visible(mob.p, player);
        if (recovery > 0) { recovery--; reach = Math.max(0, reach - 0.09); move(dir, 0, dir, false); return; }
        if (windup > 0) {
            // v climbs toward 1 as the windup runs out. Reach eases to 0.6 while the shade creeps
            // slightly backward.
            double v = 1 - (double) --windup / warning(); reach = 0.6 * ease(v); turn(strike);
            move(strike, -0.035 * (1 - v), strike, true); if (windup == 0) dash = 7; return;
        }
        if (dash > 0) {
            // The dash lasts 7 ticks. Reach starts at 0.6 + 0.4 * ease(0.25) = 0.6625 and reaches
            // 1 when dash is 4.
            reach = 0.6 + 0.4 * ease((8 - dash) / 4.0); double forward = along.dot(strike);
            double lateral = along.subtract(strike.scale(forward)).length();
            // The hit test uses a box in the strike frame: forward from -0.18 to about 1.8, and
            // sideways under 0.73, or under 0.87 for kind 1.
            if (clear && forward > -0.18 && forward < (kind == 1 ? 1.9 : kind == 2 ? 1.8 : 1.75) && lateral < (kind == 1 ? 0.87 : 0.73)) { FiveMinutes.run.caught(); return; }
            // A finished dash leaves 38% of its velocity and a 24-tick recovery.
            move(strike, kind == 1 ? 0.43 : 0.36, strike, true); if (--dash == 0) { recovery = 24; velocity = velocity.scale(0.38); } return;
        }
        // ready lets only one unfrozen shade wind up or dash at a time.
        if (clear && d < (kind == 1 ? 3.16 : 2.68) && mob.heading.dot(dir) > 0.63 && ready()) {
            strike = dir; windup = warning(); velocity = Vec3.ZERO;
            sound(kind == 0 ? SoundEvents.WARDEN_SNIFF : kind == 1 ? SoundEvents.RAVAGER_ATTACK : SoundEvents.PHANTOM_SWOOP, 0.84F, kind == 1 ? 0.80F : 1.16F); return;
        }
        // Aim ahead of the player along their current movement, capped at 1.5 blocks.
        double lead = kind == 1 ? 4.4 : (kind == 2 ? 2.8 : 1.2);
        Vec3 offset = flat(FiveMinutes.mc().player.getDeltaMovement()).scale(lead);
        // 2.25 is 1.5 squared.
        if (offset.lengthSqr() > 2.25) offset = offset.normalize().scale(1.5);
        Vec3 course = along.add(offset).normalize(); double a = mob.hunt.pose(0) * 2.1 + mob.index * 2.39;
        // Kind 2 swings the course up to 0.62 rad from six blocks out, to the side set by index
        // parity.
        if (kind == 2) course = course.yRot((float) (Math.clamp((d - 2) / 4, 0, 1) * 0.62 * (mob.index % 2 == 0 ? 1 : -1)));
        // A shade stuck for more than 3 ticks detours by 1.14 rad.
        if (stopped > 3) course = course.yRot(mob.index % 2 == 0 ? 1.14F : -1.14F);
        // Brutes slow down while their heading still points away from the course.
        double speed = kind == 0 ? 0.14 + 0.16 * ease(0.46 + 0.64 * Math.sin(a)) : (kind == 1 ? 0.247 : 0.195);
        if (kind == 1) speed *= Math.max(0.25, mob.heading.dot(course));
        // When clear, the shade holds still under 2.36 and backs off under 1.42.
        if (d < 2.36 && clear) speed = d < 1.42 ? -0.075 : 0.0;
        move(course, speed, dir, false);
    }

    private int warning() { return kind == 1 ? 21 : (kind == 2 ? 17 : 15); }
    private boolean ready() { for (Rift.Shade other : Rift.swarm) { Pursuit d = other.drive; if (other != mob && !other.hunt.frozen && (d.windup > 0 || d.dash > 0)) return false; } return true; }

    static void update() {
        int t = FiveMinutes.run.breachTicks;
        // At most 10 shades, and none may still be in the first 53% of its emergence.
        if (t % INTERVAL % 12 == 0 && Rift.swarm.size() < 10 && Rift.swarm.stream().noneMatch(s -> s.drive.inThroat())) {
            int serial = t / INTERVAL;
            if (Rift.swarm.stream().noneMatch(s -> s.index == 6 + serial)) arrive(serial);
        }
        Vec3 p = FiveMinutes.mc().player.position().add(0, 1, 0);
        for (Rift.Shade s : Rift.swarm) {
            s.drive.tick(p);
            // Once a tick leaves the run not live, the loop stops and the remaining shades go
            // unticked. In the OVERRUN phase, the shade that ended the run is handed to Abduction.
            if (FiveMinutes.run.live()) continue;
            if (FiveMinutes.run.phase == Challenge.Phase.OVERRUN) Abduction.begin(s);
            break;
        }
    }

    void debris(Scene mesh, double alpha) {
        if (entering()) {
            // f is interpolated within the tick, and light rises and falls between f = 0.27 and
            // 0.84.
            double f = (entry - 1 + alpha) / duration; double light = Math.sin(Math.PI * ease((f - 0.27) / 0.57));
            if (light < 0.01) return; Vec3 center = Rift.heart(); Vec3 side = new Vec3(Rift.front.z, 0, -Rift.front.x);
            for (int i = 0; i < 38; i++) {
                double a = i * 2.4 + f * 1.3, r = 0.44 + 1.4 * ((i * 0.618 + f) % 1.0);
                Vec3 radial = side.scale(Math.cos(a)).add(0, Math.sin(a), 0); Vec3 p = center.add(radial.scale(r)).add(Rift.front.scale(0.18 + light * (0.6 + 0.43 * Math.sin(i * 37.0))));
                // The alpha byte fades with light, up to 202.
                int color = (int) (light * 202) << 24 | 0xff6821; mesh.smooth(p, p.add(Rift.front.scale(0.19 * light)), p.add(radial.scale(0.04)), color, 50298945, color);
            }
        }
        if (fallout == 0) return;
        // u moves from 0 to 1 over the 15 dust ticks.
        double u = (15 - fallout + alpha) / 15.0; Vec3 foot = landing.add(0, -0.97, 0);
        for (int i = 0; i < 29; i++) {
            double a = i * 2.4 + mob.index, rad = (kind == 1 ? 1.7 : 1.25) * u * (0.82 + 0.22 * Math.sin(73.0 * i));
            // 4u(1 - u) makes the dust rise and fall, peaking at u = 0.5.
            double lift = (kind == 2 ? 0.12 : 0.41) * 4 * u * (1 - u) * (0.63 + 0.37 * Math.cos(i));
            Vec3 p = foot.add(rad * Math.cos(a), lift, rad * Math.sin(a)); int color = (int) ((1 - u) * 217) << 24 | (i % 4 == 0 ? 0xff6c32 : 0x735446);
            mesh.smooth(p, p.add(0.08 * Math.sin(a), 0.044, 0.08 * Math.cos(a)), p.add(0.08, 0, -0.07), color, 272700422, color);
        }
    }

    void render(Scene mesh, Vec3 q, double alpha, Vec3 eye) {
        // Without a heading, faces the eye. The blended result falls back to the gate front if it
        // is too short.
        Vec3 dir = mob.heading != null ? mob.heading : flat(eye.subtract(q)).normalize();
        if (oldHeading != null) dir = oldHeading.lerp(dir, alpha).normalize();
        if (dir.lengthSqr() < 0.7) dir = Rift.front; double t = mob.hunt.pose((float) alpha);
        // Kind 2 hovers 0.58 higher and bobs.
        double y = q.y - 1; if (kind == 2) y += 0.58 + 0.16 * Math.sin(t * 2.7 + mob.index);
        Vec3 feet = new Vec3(q.x, y, q.z); int first = mesh.faces;
        Apparition model = new Apparition(mesh, feet, dir, t, mix(oldStride, mob.stride, alpha), mob.index);
        model.draw(kind, mix(oldMotion, motion, alpha), mix(oldOpen, open, alpha), mix(oldReach, reach, alpha));
        // Faces drawn from index first onward are passed to throat while emerging.
        if (entering()) mesh.throat(first, Rift.heart(), Rift.front);
    }
}
