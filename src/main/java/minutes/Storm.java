/*
 * Runs a client-side storm whose strength follows an infection value. Each client tick, tick
 * advances a shared counter, moves a tinted-water region with the player, and schedules rain
 * sounds, lightning flashes and thunder. Each frame, draw turns that same static state into cloud,
 * bolt and rain geometry around the camera. waterColor reads the volatile stain to recolour water,
 * while sections whose colour changed wait in dirty until refresh re-renders a few at a time. All
 * state is static, so there is one storm per client, and tick calls clear whenever the client's
 * level changes.
 */
package minutes;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side storm: tints the water around the player, plays rain and
 * thunder, and draws clouds, lightning and rain around the camera.
 */
public final class Storm {
    private Storm() {}

    private static final Identifier WHITE =
            Identifier.fromNamespaceAndPath("fiveminutes", "textures/solid.png");
    /**
     * Shared source for sound pitch and bolt timing; bolt shapes use their own Random seeded from
     * pattern.
     */
    private static final Random weather = new Random();
    private static ClientLevel level;
    /**
     * tick counts client ticks since the last clear; nextBolt is the first tick a new bolt may
     * start; flash is the tick the current bolt began and rumble the tick its thunder plays, with
     * -1 meaning none.
     */
    private static int tick, nextBolt = 0, rumble = -1, flash = -1;
    /**
     * Bolt heading in radians, the seed for its shape and the eye position it is placed around,
     * all fixed when the bolt starts so every frame redraws the same bolt.
     */
    private static double direction;
    private static long pattern;
    private static Vec3 origin;

    /** A 5x3x5-section region of tinted water around a centre section.
     *  Strength 0 means nothing. */
    private record Water(int x, int y, int z, int strength) {
        /**
         * Arguments are section coordinates; a stain centred at (10, 4, -3) contains (12, 5, -1)
         * but not (13, 4, -3).
         */
        boolean contains(int i, int j, int k) {
            return strength > 0
                    && Math.abs(x - i) <= 2 && Math.abs(y - j) <= 1 && Math.abs(z - k) <= 2;
        }
    }

    private static final Water NONE = new Water(0, 0, 0, 0);
    /**
     * Volatile because waterColor may run off the main thread; the record is always replaced
     * whole, so a reader sees one consistent centre and strength.
     */
    private static volatile Water stain = NONE;
    /** Sections whose water tint changed and still have to be re-rendered. */
    private static final LinkedHashSet<Long> dirty = new LinkedHashSet<>();

    /**
     * World water colour at a block position: inside the stain it is blended
     * toward a dark red by the stain strength, outside it is unchanged.
     * May be called off the main thread.
     */
    public static int waterColor(BlockPos pos, int original) {
        Water w = stain;
        // The arithmetic shift floors toward negative infinity, so block -1 falls in section -1.
        if (!w.contains(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4)) return original;
        int n = w.strength, r, g, b;
        // Each channel is a weighted average in quarters, (c*(4-n) + target*n) >> 2; a red of 63
        // at strength 2 becomes (126 + 244) >> 2 = 92, and strength 4 gives the target alone.
        r = ((original >> 16 & 0xFF) * (4 - n) + 0x7A * n) >> 2;
        g = ((original >> 8 & 0xFF) * (4 - n) + 0x0A * n) >> 2;
        b = ((original & 0xFF) * (4 - n) + 0x1D * n) >> 2;
        // The alpha byte is kept from the original colour.
        return (original & 0xFF000000) | r << 16 | g << 8 | b;
    }

    /** Queue the water-bearing sections of one stain whose tint differs
     *  under the other stain. */
    private static void queue(Water from, Water to) {
        if (from.strength == 0 || level == null) return;
        // Rings walk outward from the centre column, so nearer sections enter dirty first and are
        // re-rendered first.
        for (int ring = 0; ring <= 2; ring++)
            for (int dx = -ring; dx <= ring; dx++)
                for (int dz = -ring; dz <= ring; dz++) {
                    // Keeps only the perimeter of the current ring, so each column of the 5x5
                    // footprint is visited once.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int x = from.x + dx, z = from.z + dz;
                    LevelChunk chunk =
                            level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                    // Chunks that are not present are skipped.
                    if (chunk == null) continue;
                    for (int y = from.y - 1; y <= from.y + 1; y++) {
                        // A section still covered by the other stain at the same strength keeps
                        // its colour, so it needs no rebuild.
                        if (from.strength == to.strength && to.contains(x, y, z)) continue;
                        int sy = level.getSectionIndexFromSectionY(y);
                        // Skips section Y values outside this level's section array.
                        if (sy < 0 || sy >= chunk.getSections().length) continue;
                        // Only sections holding fluid can change colour.
                        if (chunk.getSection(sy).hasFluid())
                            dirty.add(SectionPos.asLong(x, y, z));
                    }
                }
    }

    /**
     * Takes up to budget sections off the front of dirty; entries in chunks that are no longer
     * loaded are dropped, not requeued.
     */
    private static void refresh(int budget) {
        Iterator<Long> itr = dirty.iterator();
        // The postfix decrement makes a budget of 3 handle exactly 3 entries; Integer.MAX_VALUE
        // drains the set.
        while (itr.hasNext() && budget-- > 0) {
            long p = itr.next();
            itr.remove();
            int x = SectionPos.x(p), y = SectionPos.y(p), z = SectionPos.z(p);
            if (level != null && level.hasChunk(x, z))
                level.setSectionRangeDirty(x, y, z, x, y, z);
        }
    }

    /**
     * The new stain is published before queueing, so rebuilt sections read it; both directions are
     * queued because the old area loses its tint and the new area gains one.
     */
    private static void updateWater(Water next) {
        Water old = stain;
        if (old.equals(next)) return;
        stain = next;
        queue(old, next);
        queue(next, old);
    }

    public static void clear() {
        // Re-queue in the level that has been rendering so the tinted water
        // is rebuilt with its normal colour.
        if (level != null && level == Minecraft.getInstance().level) {
            updateWater(NONE);
            refresh(Integer.MAX_VALUE);
        }
        // Drops anything left over, for example entries queued for a level that is no longer
        // rendering.
        dirty.clear();
        stain = NONE;
        level = null;
        tick = 0;
        nextBolt = 0;
        rumble = flash = -1;
        origin = null;
    }

    public static void tick(Minecraft minecraft, double infection) {
        if (minecraft.level != level) {
            clear();
            level = minecraft.level;
        }
        if (level == null || minecraft.player == null) return;
        tick++;

        BlockPos at = minecraft.player.blockPosition();
        // Maps infection to a tint strength; 0.6 falls below 0.65, giving stage 2.
        int stage = infection < 0.38 ? 0 : infection < 0.51 ? 1 : infection < 0.65 ? 2
                : infection < 0.79 ? 3 : 4;
        Water next = stage == 0
                ? NONE
                : new Water(at.getX() >> 4, at.getY() >> 4, at.getZ() >> 4, stage);
        updateWater(next);
        // Re-render a few sections per tick; flush everything once infection is gone.
        refresh(infection == 0.0 ? Integer.MAX_VALUE : 3);

        // Below 0.28 there is no weather; pinning nextBolt to tick makes the first bolt start as
        // soon as infection reaches 0.54.
        if (infection < 0.28) {
            nextBolt = tick;
            rumble = flash = -1;
            return;
        }
        Vec3 here = minecraft.player.position();
        // Rain sound plays once every 17 ticks, and only when the block above the player's
        // position can see the sky.
        if (tick % 17 == 1 && level.canSeeSky(at.above()))
            level.playLocalSound(here.x, here.y + 2, here.z, SoundEvents.WEATHER_RAIN,
                    SoundSource.WEATHER, (float) (0.24 * infection), 0.72f + weather.nextFloat() * 0.20f, false);
        if (infection < 0.54) {
            nextBolt = tick;
            rumble = flash = -1;
            return;
        }
        // Starts a bolt: thunder follows 5 to 10 ticks later, and at infection 0.7 the next bolt
        // comes 67 + 0..52 + 27, i.e. 94 to 146 ticks on.
        if (tick >= nextBolt) {
            origin = minecraft.player.getEyePosition();
            direction = Math.toRadians(-minecraft.player.getYRot());
            pattern = weather.nextLong();
            flash = tick;
            rumble = tick + 5 + weather.nextInt(6);
            nextBolt = tick + 67 + weather.nextInt(53) + (int) ((1 - infection) * 90);
        }
        // Thunder plays only on the exact tick stored in rumble.
        if (tick == rumble)
            level.playLocalSound(here.x, here.y + 3, here.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.WEATHER, (float) (infection * 0.71), 0.64f + 0.18f * weather.nextFloat(), false);
    }


    /**
     * Alpha is clamped to 1..255, so even zero alpha stays at 1; rgb is expected to have an empty
     * top byte.
     */
    private static int tint(int rgb, double alpha) {
        return ((int) Math.min(255, Math.max(1, alpha * 255))) << 24 | rgb;
    }

    /**
     * Builds a quad from start to end, widened by offset on each side, from two smooth calls, with
     * colour a at the start edge and b at the end edge.
     */
    private static void strip(Scene scene, Vec3 start, Vec3 end, Vec3 offset, int a, int b) {
        Vec3 sa = start.subtract(offset), sb = start.add(offset);
        Vec3 ea = end.subtract(offset), eb = end.add(offset);
        scene.smooth(sa, sb, ea, a, a, b);
        scene.smooth(ea, sb, eb, b, a, b);
    }

    private static void flashLine(Scene scene, Vec3 from, Vec3 to, Vec3 right, double width,
                                  int hue, double light) {
        Vec3 normal = right.scale(width);
        // The core colour is chosen by comparing hue with the first arc's hue.
        int core = tint(hue == 0xE51232 ? 0xFFBCAB : 0xE5CBFF, light);
        int glow = tint(hue, light * 0.16);
        int bright = tint(hue, light * 0.79);
        // Broad glow, bright halo and core, widest first.
        strip(scene, from, to, normal.scale(8), glow, glow);
        strip(scene, from, to, normal.scale(2.6), bright, bright);
        strip(scene, from, to, normal, core, core);
    }

    private static void lightning(Scene scene) {
        int age = tick - flash;
        // A bolt is drawn only for ages 0 to 22 after its flash tick.
        if (flash < 0 || age > 22 || origin == null) return;
        // Reseeding with pattern yields the same random sequence, and so the same shape, on every
        // frame of one bolt.
        Random random = new Random(pattern);
        Vec3 dir = new Vec3(Math.sin(direction), 0, Math.cos(direction));
        Vec3 right = new Vec3(dir.z, 0, -dir.x);
        for (int arc = 0; arc < 2; arc++) {
            int hue = arc == 0 ? 0xE51232 : 0x922EFF;
            int sign = arc == 0 ? -1 : 1;
            // Fades in, then out; at age 0 power is 1/3, and at age 2 it is about (21/23)^1.65 ≈
            // 0.86.
            double power = Math.min(1, (age + 1) / 3.0) * Math.pow(1 - age / 23.0, 1.65);
            Vec3 sky = origin.add(dir.scale(12 + random.nextDouble() * 7))
                    .add(right.scale(sign * (5 + random.nextDouble() * 5)));
            // The zigzag starts 24 blocks above the sky point and at i = 27 ends 2 blocks below
            // it.
            Vec3 prev = sky.add(0, 24, 0);
            for (int i = 1; i <= 27; i++) {
                double fraction = i / 27.0;
                Vec3 next = sky.add(right.scale(2.43 * Math.sin(i * 0.44 + sign)
                                + random.nextDouble() * 1.86 - 1.0))
                        .add(0, 24 - 26 * fraction, 0);
                // Tapered zigzag with downward forks.
                flashLine(scene, prev, next, right, 0.066 * (1 - 0.37 * fraction),
                        hue, power);
                // Forks sprout at i = 1, 5, 9, 13, 17 and 21.
                if (i % 4 == 1 && i < 24) {
                    Vec3 start = next;
                    double lean = (random.nextBoolean() ? 1 : -1)
                            * (0.53 + random.nextDouble());
                    // Each fork has seven segments, each narrower and dimmer than the last.
                    for (int j = 0; j < 7; j++) {
                        Vec3 tip = start
                                .add(right.scale(lean + 0.84 * (random.nextDouble() - 0.5)))
                                .add(0, -0.30 - random.nextDouble() * 0.91, 0);
                        flashLine(scene, start, tip, right, 0.025 * (1 - j * 0.09),
                                hue, power * (1 - j * 0.13));
                        start = tip;
                    }
                }
                prev = next;
            }
        }
    }

    private static void clouds(Scene scene, Vec3 eye, double time, double amount) {
        double age = tick - flash;
        // Clouds brighten after a flash and fade back over 25 ticks.
        double glow = flash < 0 || age > 25 ? 0 : Math.pow(1 - age / 26.0, 2);
        Vec3 dome = eye.add(0, 28, 0);
        int crown = tint(0x170C21, 0.89 * amount);
        // A ring of segments around the eye: crown, wavy wall and a faint skirt below.
        for (int i = 0; i < 40; i++) {
            // Forty steps of π/20 close the full circle at radius 41 around the eye.
            double angleA = i * Math.PI / 20, angleB = (i + 1) * Math.PI / 20;
            double ridgeA = 9 + 1.6 * Math.sin(angleA * 5 + time * 0.47);
            double ridgeB = 9 + 1.6 * Math.sin(angleB * 5 + time * 0.47);
            Vec3 topA = eye.add(41 * Math.cos(angleA), ridgeA, 41 * Math.sin(angleA));
            Vec3 topB = eye.add(41 * Math.cos(angleB), ridgeB, 41 * Math.sin(angleB));
            Vec3 bottomA = eye.add(41 * Math.cos(angleA), -5, 41 * Math.sin(angleA));
            Vec3 bottomB = eye.add(41 * Math.cos(angleB), -5, 41 * Math.sin(angleB));
            // Colour depends on whether the segment angle lies within 90 degrees of the bolt
            // heading.
            int shadeA = tint(Math.sin(angleA + direction) > 0 ? 0x451659 : 0x651025, amount * (0.44 + 0.14 * glow));
            int shadeB = tint(Math.sin(angleB + direction) > 0 ? 0x451659 : 0x651025, amount * (0.44 + 0.14 * glow));
            int low = tint(0x310909, 0.03);
            scene.smooth(dome, topA, topB, crown, shadeA, shadeB);
            scene.smooth(topA, topB, bottomA, shadeA, shadeB, low);
            scene.smooth(topB, bottomB, bottomA, shadeB, low, low);
        }
    }

    /**
     * Deterministic integer mix returning a value in [0, 1) with 16 bits of resolution, so drop i
     * always gets the same base offsets.
     */
    private static double hash(int n) {
        n = (n ^ (n >>> 16)) * 0x7FEB352D;
        n = (n ^ (n >>> 15)) * 0x846CA68B;
        return ((n ^ (n >>> 16)) & 0xFFFF) / 65536.0;
    }

    private static void rain(Scene scene, Vec3 eye, Vec3 side, Vec3 sight, double time, double amount) {
        // From 260 drops at amount 0 up to 1760 at amount 1.
        int drops = (int) (260 + amount * 1500);
        double gust = 1.80 * Math.sin(time * 0.63) + time * 1.19;
        for (int i = 0; i < drops; i++) {
            double x = hash(i * 71) * 24 + gust, z = hash(i * 127) * 24 + time * 0.61;
            // Wraps each drop into the 24-block tile nearest the eye; with eye.x 100 and x 5,
            // rint(95 / 24) = 4 moves it to 101.
            x += 24 * Math.rint((eye.x - x) / 24);
            z += 24 * Math.rint((eye.z - z) / 24);
            double dx = x - eye.x, dz = z - eye.z, d = dx * dx + dz * dz;
            // Skips drops within about 0.8 blocks, 12 or more blocks away, or behind the view
            // direction.
            if (d < 0.65 || d >= 144 || dx * sight.x + dz * sight.z < -0.5) continue;
            double y = hash(i * 109) * 14 - time * (12 + hash(i * 143) * 5);
            // The same wrap keeps drops within a 14-block vertical band around the eye.
            y += 14 * Math.rint((eye.y - y) / 14);
            int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
            // Drops over unloaded chunks are skipped before the heightmap is read.
            if (!level.hasChunk(ix >> 4, iz >> 4)) continue;
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, ix, iz);
            // Alpha falls to zero at the 12-block edge and reaches its full value once 144 - d is
            // at least about 41.7.
            double alpha = Math.min(1, (144 - d) * 0.024) * (0.36 + 0.64 * amount);
            // A drop that has fallen below the ground height becomes a small splash, but only
            // within 0.85 blocks of the surface and not for every third drop.
            if (y < ground) {
                double submerged = ground - y;
                if (submerged > 0.85 || i % 3 == 0) continue;
                Vec3 p = new Vec3(x, ground + 0.028, z);
                Vec3 reach = side.scale(0.044 + submerged * 0.051);
                int color = tint(0xCF1226, (1 - submerged) * alpha * 0.93);
                int edge = tint(0x900018, 0.15);
                scene.smooth(p.subtract(reach), p.add(reach), p.add(0, 0.054, 0), edge, edge, color);
            } else {
                Vec3 p = new Vec3(x, y, z);
                double len = 0.23 + hash(i * 173) * 0.54;
                Vec3 tail = p.add(-len * 0.118, len, -len * 0.048);
                Vec3 radius = side.scale((0.007 + 0.011 * hash(i * 61)) * (0.7 + 0.3 * amount));
                int color = tint(i % 5 == 0 ? 0xFA3A42 : 0xB20419, alpha * 0.92);
                strip(scene, p, tail, radius, color, tint(0x720420, alpha * 0.11));
                // Every fifth falling drop is brighter and gets an extra triangle at its head.
                if (i % 5 == 0) scene.smooth(p.subtract(radius), p.add(radius), p.add(0, -0.060, 0), color, color, tint(0xFF6965, alpha));
            }
        }
    }

    public static void draw(LevelRenderContext ctx, double t, double infection) {
        // Uses the same 0.28 threshold as tick and draws only for the level tick has been
        // following.
        if (infection <= 0.28 || level == null || level != Minecraft.getInstance().level) return;
        CameraRenderState camera = ctx.levelState().cameraRenderState;
        Vec3 eye = camera.pos;
        Vec3 forward = Vec3.directionFromRotation(0, camera.yRot);
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        Scene sky = new Scene(-eye.x, -eye.y, -eye.z, 4096);
        // Rescales infection above 0.28 to 0..1; 0.64 gives 0.5.
        double amount = Math.min(1, (infection - 0.28) / 0.72);
        clouds(sky, eye, t, amount);
        lightning(sky);
        rain(sky, eye, side, forward, t, amount);

        // The scene's render method is passed as the callback that emits the collected geometry.
        ctx.submitNodeCollector().submitCustomGeometry(
                ctx.poseStack(), RenderTypes.beaconBeam(WHITE, true), sky::render);
    }
}
