/*
 * Draws one of three creatures in a local frame, chosen by kind: 0 is the upright stalker body, 1
 * is the hart with its rider, and any other value is the shroud. draw() turns travel, emergence
 * and proximity into four shared pose weights (drive, fold, coil, strike) that every body method
 * reads. capture() first sets lens, stamp and four timing weights (close, impact, exit, drag),
 * then calls draw(). Every camera-specific branch tests lens != null, and lens is non-null only
 * inside capture(). All geometry goes out through inherited helpers such as tube, bead, spot,
 * thread, ivory and wound.
 */
package minutes;

import net.minecraft.world.phys.Vec3;

final class Apparition extends Tissue {
    /**
     * Pose weights written by draw() on every call and read by stalker, hart, rider, shroud and
     * both skull methods; they keep their last values between calls.
     */
    private double drive, fold, coil, strike;
    // Camera position in the creature's local frame; only set while capture() draws.
    private Vec3 lens;
    /**
     * Capture time, never below 0; it is read only along paths reached while lens is set.
     */
    private double stamp;
    /**
     * Capture timing weights, written by capture() before it draws; outside capture they keep the
     * values of the last capture, and only code guarded by lens reads them.
     */
    private double close, impact, exit, drag;

    /**
     * Passes ordinal scaled by 1.71 as the last Tissue argument, so consecutive ordinals differ by
     * 1.71 in that value; ordinal 2 gives 3.42.
     */
    Apparition(Scene scene, Vec3 base, Vec3 front, double clock, double walk, int ordinal) {
        super(scene, base, front, clock, walk, ordinal * 1.71);
    }

    /**
     * Free pose with no travel, full emergence and zero proximity; lens is left untouched, so no
     * capture branch runs when this is called outside capture().
     */
    void draw(int kind) { draw(kind, 0.0, 1.0, 0.0); }

    /**
     * Recomputes all four pose weights from the three inputs before dispatching, so a body method
     * never sees weights left from the previous creature.
     */
    void draw(int kind, double travel, double emergence, double proximity) {
        drive = clamp01(travel);
        // fold rises as emergence falls, and it must be set before spring because spring is scaled
        // by (1 - fold); a fold of 1 zeroes proximity's effect.
        fold = 1.0 - ease(emergence);
        double spring = clamp01(proximity) * (1.0 - fold);
        // The sine is 0 where its clamp01 value is 0 or 1 and peaks at 1 where that value is 0.5,
        // which is spring 0.365. coil therefore winds up and then releases as spring climbs.
        coil = sq(Math.sin(Math.PI * clamp01(spring / 0.73)));
        // strike's argument is 0 at spring 0.30 and 1 at spring 1.0, so strike starts partway
        // through coil's rise and keeps building after coil fades.
        strike = ease((spring - 0.30) / 0.70);
        // Every kind other than 0 or 1 selects shroud, negative values included.
        switch (kind) {
            case 0 -> stalker();
            case 1 -> hart();
            default -> shroud();
        }
    }

    // Draws the creature seizing the camera; nothing is drawn once the sequence has run out.
    void capture(int kind, double time, Vec3 eye) {
        // The cutoff 4.85 equals 4.50 + 0.35, the stamp at which the exit ramp's argument reaches
        // 1, so the sequence ends exactly when exit completes.
        if (time >= 4.85) return;
        Vec3 local = eye.subtract(base);
        // The camera offset from base becomes its dot product with right, its raw y and its dot
        // product with front. Every pull-in target below is therefore measured against the
        // creature's own axes.
        lens = vec(local.dot(right), local.y, local.dot(front));
        // Negative time counts as 0, so no easing argument below starts before its zero point.
        stamp = Math.max(0.0, time);
        // hold is the stamp at which impact's rise argument reaches 1 and close's ramp argument
        // reaches 1. It is 0.34 for kind 0, 0.53 for kind 1 and 0.72 otherwise, matching the
        // dispatch in draw().
        double hold = kind == 0 ? 0.34 : kind == 1 ? 0.53 : 0.72;
        // exit's argument runs from 0 at stamp 4.50 to 1 at 4.85. It scales down close, proximity
        // and finger rigor and raises palm rigor, releasing the hold at the end.
        exit = ease((stamp - 4.50) / 0.35);
        // drag's argument runs from 0 at stamp 1.25 to 1 at stamp 1.60. drag lengthens lock
        // targets by up to 0.38 and feeds draw's travel as 0.26 * drag.
        drag = ease((stamp - 1.25) / 0.35);
        // close keeps a 0.10 floor from the first frame and adds 0.90 * ease(stamp / hold), all
        // scaled by (1 - exit). lock uses close as its blend weight towards the camera.
        close = (0.10 + 0.90 * ease(stamp / hold)) * (1.0 - exit);
        double fixed = stamp / hold;
        // impact rises while stamp / hold goes from 0.34 to 1, then falls over the next 0.43 of
        // stamp. For kind 0 (hold 0.34) the rise spans stamp 0.1156 to 0.34 and the falloff
        // argument reaches 1 at 0.77.
        impact = ease((fixed - 0.34) / 0.66) * (1.0 - ease((stamp - hold) / 0.43));
        // Drawing runs inside try so that lens is cleared even if a draw call throws. lock and
        // gripPalm dereference lens directly, and every other camera branch tests it.
        try {
            // Emergence is pinned at 1. Proximity is 0.78 + 0.21 * impact - 0.38 * exit, which
            // gives 0.99 at full impact and 0.40 when exit is 1 and impact is 0.
            draw(kind, 0.26 * drag, 1.0, 0.78 + 0.21 * impact - 0.38 * exit);
        } finally {
            // Clearing lens sends later draw() calls back to the free pose paths.
            lens = null;
        }
    }

    // Pulls a joint towards a point in front of the camera.
    private Vec3 lock(Vec3 rest, double x, double y, double z) {
        // The target sits z plus 0.38 * drag along negative z from lens, offset by x and y, and
        // close is the blend weight. For example, z 1.04 with drag 1 gives a z offset of -1.42.
        // Call only while lens is non-null.
        return rest.lerp(lens.add(x, y, -z - 0.38 * drag), close);
    }

    /**
     * Places a palm at a spot around lens that tightens over time. side ±1 mirrors the spot, and
     * forward puts it above the camera rather than below.
     */
    private Vec3 gripPalm(int side, boolean forward) {
        // Side 1 starts 0.045 later than side -1, so the two hands do not land together.
        double delay = side > 0 ? 0.045 : 0.0;
        // Forward grips (the rider's) snap over 0.36 of stamp; the others snap over 0.205.
        double snap = ease((stamp - delay) / (forward ? 0.36 : 0.205));
        double shake = 0.006 * Math.sin(stamp * 22.0 + side) + drag * 0.008 * Math.sin(stamp * 9.0);
        // rigor is (1 - snap) plus exit. The hand starts wide, closes in as snap completes, and
        // spreads again as exit rises near the end.
        double rigor = (1.0 - snap) + exit;
        // With rigor 0 the horizontal offset from lens is about ±0.278 plus shake; with rigor 1 it
        // is about ±0.513.
        double x = side * (0.278 + 0.235 * rigor + shake);
        // Forward grips sit above lens and climb with rigor (0.066 + 0.265 * rigor before the side
        // tilt); backward grips sit below and drop with rigor.
        double y = (forward ? 0.066 : -0.048) + side * 0.024 + (forward ? 0.265 : -0.236) * rigor;
        // Depth grows from 0.265 to 0.380 in front of lens as rigor goes from 0 to 1.
        double z = -0.265 - 0.115 * rigor;
        return lens.add(x, y, z);
    }

    private Vec3 gripWrist(int side, boolean forward) {
        // The wrist is a fixed offset from the palm, mirrored by side and flipped vertically
        // between forward and backward grips.
        return gripPalm(side, forward).add(0.103 * side, forward ? 0.126 : -0.109, -0.118);
    }

    /**
     * Draws a gripping hand at center. forward picks the colours and the vertical mirroring, and
     * side picks the mirror and which hand lags. It reads stamp and exit, so only the capture
     * branches call it.
     */
    private void grasp(Vec3 center, int side, boolean forward) {
        // up mirrors every vertical offset below, so forward and backward hands curl in opposite
        // vertical directions.
        double up = forward ? -1.0 : 1.0;
        int fur = forward ? 0x80413a : 0xc2a698;
        int claw = forward ? 0x461319 : 0x87474a;
        bead(center, 0.059, 0.084, 0.049, fur);

        for (int i = 0; i < 4; i++) {
            // spread takes -1, -1/3, 1/3 and 1 for the four fingers, fanning them symmetrically
            // about center.
            double spread = (i - 1.5) / 1.5;
            // Each finger starts 0.027 later than the one before, and side 1 adds a further 0.052,
            // so the fingers curl one after another.
            double delay = 0.027 * i + (side > 0 ? 0.052 : 0.0);
            // Finger rigor eases in after its delay and is multiplied by (1 - exit), so the
            // fingers open again as the sequence ends.
            double rigor = ease((stamp - delay) / (forward ? 0.36 : 0.19)) * (1.0 - exit);
            double shake = 0.006 * Math.sin(stamp * 8.0 + i * 1.1 + side);
            Vec3 root = center.add(-side * 0.025, up * spread * 0.063, 0.002);
            Vec3 joint = root.add(-side * (0.034 + 0.023 * rigor),
                    up * (spread * 0.019 + 0.014), 0.016 + 0.012 * rigor);
            Vec3 finger = joint.add(-side * (0.043 - 0.014 * spread * spread) * rigor,
                    up * (0.014 * spread + 0.012), 0.014 + 0.019 * rigor + shake);
            Vec3 knuckle = finger.add(-side * (0.025 + 0.017 * rigor),
                    up * (0.006 + 0.010 * spread), 0.015);
            tube(fur, 9, knot(root, 0.021), knot(joint, 0.018), knot(finger, 0.014), knot(knuckle, 0.008));
            spot(joint, 0.019, 0.018, 0.019, claw);
            thread(SCAR, 0.0038, root.add(-side * 0.006, 0.0, -0.021),
                    joint.add(0.0, 0.002, -0.019), finger.add(0.0, 0.0, -0.015));
            // hook swings across the knuckle as rigor rises (side * (0.012 - 0.032 * rigor)) and
            // reaches further forward for later fingers.
            Vec3 hook = knuckle.add(side * (0.012 - 0.032 * rigor), up * 0.007,
                    0.043 + 0.005 * i);
            tube(forward ? 0xa78668 : 0x523c32, 7,
                    knot(finger.add(0.0, 0.0, 0.005), 0.011), knot(knuckle, 0.012),
                    knot(knuckle.lerp(hook, 0.5).add(-side * 0.013, 0.0, 0.0), 0.007),
                    knot(hook, 0.0001));
            thread(PALE, 0.0025, knuckle,
                    knuckle.lerp(hook, 0.42).add(-side * 0.018, 0.0, 0.0), hook);
            // This thread runs from each finger root back past the palm, tying all four fingers to
            // one point behind center.
            thread(claw, 0.005, root, center.add(side * 0.014, 0.032 * spread, 0.025),
                    center.add(side * 0.07, -up * 0.08, -0.068));
        }
        // The palm pad and thumb are placed after the finger loop and ignore rigor, so they hold
        // still while the fingers curl.
        Vec3 palm = center.add(side * 0.012, -up * 0.069, -0.012);
        Vec3 thumb = palm.add(-side * 0.122, -up * 0.031, 0.082);
        tube(fur, 8, knot(center, 0.036), knot(palm, 0.034),
                knot(palm.lerp(thumb, 0.64).add(-side * 0.014, 0.0, -0.012), 0.026),
                knot(thumb, 0.014));
        ivory(thumb, thumb.add(-side * 0.028, up * 0.028, 0.051), 0.012);
    }

    /**
     * Adds a layered iris with radial strands at iris. Only skull() calls it, and only during
     * capture.
     */
    private void sclera(Vec3 iris, Vec3 tangent, Vec3 vertical, double lag) {
        // The layers sit at increasing z offsets (0.002, 0.017, 0.024), each in front of the last;
        // only their vertical radii are scaled by lag.
        bead(iris.add(0.0, 0.0, 0.002), 0.041, 0.032 * lag, 0.018, 0xe6c8a5);
        bead(iris.add(0.0, 0.0, 0.017), 0.019, 0.021 * lag, 0.008, 0x854b26);
        spot(iris.add(0.0, 0.0, 0.024), 0.010, 0.016 * lag, 0.004, VOID);
        // Fourteen radial strands alternate two colours by parity. Each runs outward from radius
        // 0.009 to 0.018 while stepping back in z from 0.025 to 0.021.
        for (int i = 0; i < 14; i++) {
            double a = 2 * Math.PI * i / 14.0;
            // n is a direction at angle a in the tangent/vertical plane, with its vertical part
            // squashed by lag so the rays follow the narrowed eye.
            Vec3 n = tangent.scale(Math.cos(a)).add(vertical.scale(Math.sin(a) * lag));
            thread(i % 2 == 0 ? 0xd4a96e : 0x633122,
                    0.0016,
                    iris.add(n.scale(0.009)).add(0.0, 0.0, 0.025),
                    iris.add(n.scale(0.014)).add(0.0, 0.0, 0.023),
                    iris.add(n.scale(0.018)).add(0.0, 0.0, 0.021));
        }
        // side steps -1 then 1, drawing a mirrored pair of strokes that curve in toward the iris.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 catchlight = iris.add(tangent.scale(0.037 * side)).add(0.0, 0, 0.008);
            thread(ROT, 0.0016, catchlight,
                    iris.add(tangent.scale(0.029 * side)).add(0.0, 0.006, 0.016),
                    iris.add(tangent.scale(0.021 * side)).add(0.0, 0.003, 0.017));
        }
        spot(iris.add(-0.008, 0.009, 0.028), 0.005, 0.005, 0.002, 0xfff9e9);
    }

    /**
     * Draws two rings of inner teeth inside the mouth ellipse set by sideSpan and verticalSpan. It
     * reads stamp for its motion and is called only from shroud's capture branch.
     */
    private void pharynx(Vec3 mouth, double sideSpan, double verticalSpan) {
        for (int row = 0; row < 2; row++) {
            // inhale stays within [0, 1]. Row 1 lags row 0 by 1.7 radians, so the two rings pulse
            // out of step.
            double inhale = 0.5 + 0.5 * Math.sin(stamp * 14.0 - row * 1.7);
            // Row 0 spans scale 0.530 to 0.589 and row 1 spans 0.305 to 0.364, so the inner ring
            // never reaches the outer one.
            double scale = 0.530 - row * 0.225 + 0.059 * inhale;
            // The inner row also sits deeper: 0.042 back for row 0 and 0.087 back for row 1.
            double inner = 0.042 + row * 0.045;
            for (int i = 0; i < 21; i++) {
                // Each ring has 21 positions. Row 1 is rotated by 0.23 radians, and both rows
                // twist together by up to 0.123 radians over time.
                double a = Math.PI * 2 * i / 21.0 + row * 0.23
                        + 0.123 * Math.sin(stamp * 4.0 + row);
                Vec3 out = vec(Math.cos(a) * sideSpan, Math.sin(a) * verticalSpan, 0.0);
                Vec3 root = mouth.add(out.scale(scale)).add(0.0, 0.0, -inner);
                Vec3 tip = mouth.add(out.scale(scale)).add(0.0, 0, -inner);
                tube(i % 3 == 0 ? RAW : ROT, 5,
                        knot(mouth.add(out.scale(scale + 0.139)).add(0.0, 0.0, -inner - 0.038), 0.025),
                        knot(root, 0.019), knot(tip.add(0.0, 0.0, 0.012), 0.009));
                // Each tooth tip is pulled back toward the mouth centre by 0.067 to 0.159 of the
                // ellipse direction, varying by index through sin(i * 1.94).
                Vec3 teeth = root.subtract(out.scale(0.113 + 0.046 * Math.sin(i * 1.94)));
                ivory(root, teeth.add(0.0, 0.0, 0.042), 0.009);
            }
        }
        // A dark disc 0.126 behind the mouth closes off the space behind both rings.
        bead(mouth.add(0.0, 0.0, -0.126), 0.089, 0.099, 0.023, VOID);
    }

    /**
     * Draws a head at junction, turned by roll about the z axis. Most features are mirrored
     * through a two-pass side loop, and extra detail depends on mid, near and lens.
     */
    private void skull(Vec3 junction, double roll, boolean hartIn) {
        // right and up are (cos, sin, 0) and (-sin, cos, 0) of roll, a perpendicular pair turned
        // by roll in the xy plane. Every later offset therefore rotates with the head.
        Vec3 right = vec(Math.cos(roll), Math.sin(roll), 0.0);
        Vec3 up = vec(-Math.sin(roll), Math.cos(roll), 0.0);
        Vec3 center = junction.add(0.0, 0.0, 0.07);
        // inhale stays within [0, 1] and is also passed to hartSkull, so both head types breathe
        // on the same formula.
        double inhale = 0.5 + 0.5 * Math.cos(2.83 * time + seed);
        // hartSkull replaces the whole rest of this method; roll reaches it only through right and
        // up.
        if (hartIn) { hartSkull(center, right, up, inhale); return; }
        // The fifth power keeps the jaw near its rest opening for most of the cycle and gapes only
        // near inhale's peak (0.8^5 is about 0.33). coil and fold close the jaw, and strike opens
        // it.
        double jaw = 0.116 + 0.072 * Math.pow(inhale, 5.0)
                + 0.008 * Math.sin(time * 23.0 + seed) - 0.041 * coil
                + 0.058 * strike - 0.046 * fold;
        // During capture the jaw ignores breathing and pose: it opens by 0.056 * impact plus a
        // fast tremor.
        if (lens != null) jaw = 0.105 + 0.056 * impact + 0.014 * Math.sin(stamp * 13.0);

        // The head profile runs bottom to top along up, is widest 0.112 above centre, and tapers
        // to a point at 0.280.
        tube(HIDE, 14,
                knot(center.subtract(up.scale(0.103)), 0.044, 0.083),
                knot(center.subtract(up.scale(0.044)), 0.159, 0.161),
                knot(center.add(up.scale(0.112)), 0.203, 0.192),
                knot(center.add(up.scale(0.210)), 0.157, 0.151),
                knot(center.add(up.scale(0.279)), 0.034, 0.042),
                knot(center.add(up.scale(0.280)), 0.001));

        Vec3 notch = center.subtract(up.scale(0.081)).add(0.0, 0.0, 0.203);
        // mouth drops below notch by the jaw opening, so a wider jaw also moves chin, wet, the
        // teeth and the tongue down.
        Vec3 mouth = notch.subtract(up.scale(jaw))
                .add(right.scale(0.017 * Math.sin(time * 3.0 + seed)));
        Vec3 chin = mouth.subtract(up.scale(jaw * 0.97)).add(0.0, 0, -0.018);
        wound(mouth, right, up, 0.115, jaw, 0.087, time * 3.0 + seed);

        Vec3 brow = center.add(up.scale(0.107)).add(0.0, 0, 0.197);
        Vec3 nose = center.subtract(up.scale(0.031)).add(0.0, 0, 0.204);
        int[] faces = {-1, 1};
        // Each pass mirrors the face features by side. The two eyes differ in height, colour and
        // lag, so the face is asymmetric.
        for (int side : faces) {
            Vec3 outward = right.scale(side);
            Vec3 eye = center.add(outward.scale(0.089)).add(up.scale(0.036 + side * 0.009))
                    .add(0.0, 0, 0.161);
            Vec3 temple = center.add(outward.scale(0.163)).add(up.scale(0.095)).add(0.0, 0, 0.081);
            Vec3 cheek = eye.subtract(up.scale(0.065)).add(outward.scale(0.053)).add(0.0, 0, -0.008);
            Vec3 wet = mouth.add(outward.scale(0.108)).add(0.0, 0, -0.009);
            Vec3 jawHinge = chin.add(outward.scale(0.066)).add(0.0, 0, -0.018);
            bead(eye, 0.084, 0.071, 0.047, side < 0 ? BRUISE : ROT);
            bead(eye.add(0.0, -0.009, 0.027), 0.070, 0.051, 0.036, VOID);
            Vec3 iris = eye.add(up.scale(side < 0 ? 0.003 : -0.011))
                    .add(outward.scale(-0.007)).add(0.0, 0, 0.062);
            // lag is 1.0 on side -1 and 0.82 on side 1, minus a blink dip. The 22nd power keeps
            // the dip near 0 except close to the cosine peak: cos 0.9 gives about 0.024, and cos 1
            // gives the full 0.24.
            double lag = (side < 0 ? 1.0 : 0.82)
                    - 0.24 * Math.pow(Math.max(0.0, Math.cos(time * 2.11 + seed)), 22.0);
            spot(iris, 0.042, 0.032 * lag, 0.019, side < 0 ? 0xffecd0 : 0xe1b585);
            spot(iris.add(0.0, 0, 0.016), 0.019, 0.023 * lag, 0.008, 0x713515);
            spot(iris.add(0.0, 0, 0.021), 0.010, 0.019 * lag, 0.006, VOID);
            // The extra iris detail is drawn only during capture.
            if (lens != null) sclera(iris, right, up, lag);
            // mid gates the lids, lower-face threads, teeth and hair; without it only the base
            // shapes are drawn.
            if (mid) {
                spot(iris.add(-0.008, 0.009, 0.026), 0.005, 0.006, 0.003, 0xfffbd9);
                Vec3 lid = iris.add(0.0, 0, 0.009);
                tube(CLOT, 5,
                        knot(lid.subtract(outward.scale(0.047)), 0.008),
                        knot(lid.add(up.scale(0.035 * lag)), 0.006),
                        knot(lid.add(outward.scale(0.045)), 0.002));
                thread(ROT, 0.008, lid.add(outward.scale(0.041)),
                        lid.subtract(up.scale(0.033 * lag)),
                        lid.subtract(outward.scale(0.048)));
            }

            tube(side < 0 ? PALE : ASH, 7,
                    knot(temple, 0.031), knot(eye.add(up.scale(0.055)).add(0.0, 0, 0.018), 0.034),
                    knot(brow, 0.016));
            tube(side < 0 ? ASH : SCAR, 7,
                    knot(temple, 0.033), knot(cheek, 0.049), knot(notch.add(outward.scale(0.089)), 0.018));
            tube(side < 0 ? HIDE : BRUISE, 7,
                    knot(cheek, 0.031), knot(wet, 0.025), knot(jawHinge, 0.027), knot(chin, 0.019));
            thread(VOID, 0.017, nose.add(outward.scale(0.008)),
                    nose.add(outward.scale(0.018)).add(0.0, -0.026, 0.004),
                    notch.add(outward.scale(0.024)));

            if (mid) {
                thread(ROT, 0.012, eye.add(0.0, -0.031, 0.047),
                        cheek.add(0.0, -0.011, 0.043), wet.add(0.009 * side, -0.03, 0.013));
                thread(SCAR, 0.013, eye.add(0.0, -0.046, 0.031),
                        eye.add(outward.scale(0.052)).add(0.0, -0.049, 0.018), temple);

                for (int tooth = 0; tooth < 6; tooth++) {
                    // phase runs from 0.095 to 1.145 radians, so sin grows and cos shrinks across
                    // the six teeth. They follow an arc from the middle of the mouth toward its
                    // corner, and the gap between upper and lower teeth narrows as they go.
                    double phase = 0.095 + 0.210 * tooth;
                    Vec3 sideways = outward.scale(0.099 * Math.sin(phase));
                    Vec3 gum = mouth.add(sideways).add(up.scale(jaw * 0.87 * Math.cos(phase)))
                            .add(0.0, 0, 0.004);
                    Vec3 lower = mouth.add(sideways).subtract(up.scale(jaw * 0.86 * Math.cos(phase)))
                            .add(0.0, 0, 0);
                    // Tooth 3 gets an extra 0.042 of length and stands out from the rest.
                    double length = 0.022 + 0.019 * Math.abs(Math.sin(tooth * 3.9 + side))
                            + (tooth == 3 ? 0.042 : 0.0);
                    ivory(gum, gum.subtract(up.scale(length)).add(outward.scale(-0.008)), 0.010);
                    // Side 1 has no lower tooth at index 2, leaving a gap on that side only.
                    if (tooth != 2 || side < 0) {
                        ivory(lower, lower.add(up.scale(length * 0.69)), 0.008);
                    }
                }

                for (int lock = 0; lock < 5; lock++) {
                    Vec3 root = temple.add(outward.scale(0.018))
                            .add(0.0, -0.027 * lock, -0.041 * lock);
                    // Strand length grows by 0.122 per lock with a ±0.130 sine variation, so it
                    // ranges from 0.160 up to at most 0.908.
                    double length = 0.290 + 0.122 * lock + 0.130 * Math.sin(lock * 13 + side);
                    thread(lock % 2 == 0 ? DARK : CLOT, 0.013, root,
                            root.add(0.054 * side, -length * 0.47, -0.018),
                            root.add(0.082 * Math.sin(time * 2.0 + lock + seed), -length, 0.018));
                }
                // near adds cheek scars and a brow thread on top of mid's detail; it has no effect
                // unless mid is also true.
                if (near) {
                    for (int scar = 0; scar < 3; scar++) {
                        Vec3 start = wet.add(outward.scale(0.008 * scar))
                                .add(up.scale(0.056 + 0.016 * scar));
                        thread(scar == 0 ? SHINE : RAW, 0.006, start,
                                wet.add(outward.scale(0.016 * scar)).add(0.0, 0.0, 0.024),
                                jawHinge.add(outward.scale(0.021 * scar)).add(0.0, -0.021, 0.026));
                    }
                    thread(WINE, 0.009, center.add(up.scale(0.265)).add(0.0, 0, 0.057),
                            temple.add(up.scale(0.066)).add(0.0, 0, 0.035),
                            eye.add(up.scale(0.066)));
                }
            }
        }

        if (mid) {
            // The tongue is placed from chin, so it follows the jaw opening.
            Vec3 tongue = chin.add(right.scale(0.035 * Math.sin(time * 3.0))).add(0.0, 0.052, 0.035);
            tube(WINE, 6, knot(mouth.add(0.0, 0.0, -0.041), 0.021), knot(tongue, 0.032),
                    knot(chin.add(0.0, -0.042, 0.040), 0.019),
                    knot(chin.add(0.035 * Math.sin(time * 4.0), -0.106, 0.024), 0.001));
            thread(SHINE, 0.005, tongue.add(0.0, 0.007, 0.029),
                    chin.add(0.0, -0.046, 0.061), chin.add(0, -0.170, 0.039));
        }
    }

    /**
     * Builds the upright body from the bottom up. Pelvis, waist and ribs come from the pose
     * weights, then a neck chain ends in the head, followed by legs, arms, ribs and the chest
     * wound. During capture the neck, the head roll and the hands are pulled to the camera.
     */
    private void stalker() {
        double exhale = 0.024 * Math.sin(time * 2.03 + seed);
        double reach = Math.cos(stride - 1.44);
        // weight scales gait motion by drive but keeps 17% of it at full fold: drive 1 with fold 1
        // gives 0.17.
        double weight = drive * (1.0 - fold * 0.83);
        double lean = 0.091 * reach * weight + 0.017 * Math.sin(time * 1.5 + seed);
        double stride = 0.054 * Math.cos(2.0 * this.stride - 2.55) * weight;
        // crouch lowers the pelvis by up to 0.514 from fold, 0.131 from coil and 0.074 from
        // strike.
        double crouch = 0.514 * fold + 0.131 * coil + 0.074 * strike;
        Vec3 pelvis = vec(lean, 1.477 + stride - crouch, -0.143 - 0.201 * fold
                -0.134 * coil + 0.155 * strike);
        Vec3 waist = pelvis.add(-lean * 0.33, 0.295 - 0.074 * fold, 0.033 + 0.127 * fold);
        Vec3 ribs = pelvis.add(-lean * 0.65 + 0.023 * Math.cos(this.stride) * drive,
                0.829 + exhale - 0.217 * fold - 0.099 * drive - 0.108 * strike - 0.063 * coil,
                0.145 + 0.342 * fold + 0.125 * drive + 0.119 * strike - 0.048 * coil);

        tube(ASH, 16,
                knot(pelvis.add(0.0, -0.170, 0.0), 0.040), knot(pelvis, 0.265, 0.173),
                knot(waist, 0.152, 0.114), knot(ribs.add(0.0, -0.310, 0.0), 0.260, 0.188),
                knot(ribs.add(0.0, -0.040, 0.0), 0.359, 0.226), knot(ribs.add(0.0, 0.150, -0.050), 0.333, 0.179),
                knot(ribs.add(0.0, 0.250, -0.010), 0.086));

        // facing is ±1. A seed of exactly 0 gives 1; otherwise it takes the sign of sin(seed * 2.4),
        // so different instances bend the neck to opposite sides.
        double facing = seed == 0.0 ? 1.0 : Math.copySign(1.0, Math.sin(seed * 2.4));
        double boosted = 0.5 + 0.5 * Math.sin(time * 0.91 + seed);
        // tanh(8 * sine) turns the sine into a near step, so hunt sits close to 0 or 1 and
        // switches quickly. A sine of 0.25 already gives tanh(2) ≈ 0.964 and hunt ≈ 0.98.
        double hunt = 0.5 + 0.5 * Math.tanh(8.0 * Math.sin(time * 1.36 + seed));
        // The chain atlas, elbow, palm, skull, jaw is built point by point, each from the one
        // before, except palm, which is measured from ribs.
        Vec3 atlas = ribs.add(-facing * 0.090, 0.169, -0.031);
        Vec3 elbow = atlas.add(-facing * (0.186 + 0.054 * Math.cos(time * 1.4))
                * (1.0 - 0.61 * fold), 0.300 - 0.150 * fold - 0.078 * strike,
                0.026 + 0.098 * strike);
        Vec3 palm = ribs.add(facing * 0.038, 0.736 + 0.045 * Math.sin(time * 1.28 + seed)
                - 0.407 * fold - 0.320 * strike - 0.068 * drive, 0.104
                + 0.168 * fold + 0.136 * strike - 0.158 * coil);
        Vec3 skull = palm.add(facing * (0.334 + 0.095 * boosted)
                * (1.0 - 0.54 * fold - 0.47 * strike), -0.026 - 0.110 * boosted
                - 0.132 * fold, 0.167 + 0.117 * strike);
        Vec3 jaw = skull.add(facing * (0.128 + 0.077 * boosted) * (1.0 - 0.78 * strike - 0.43 * fold),
                -0.071 - 0.164 * boosted - 0.102 * strike,
                0.245 + 0.170 * boosted - 0.107 * fold - 0.029 * strike);
        // In capture the three upper points are pulled by close to fixed spots in front of the
        // camera. jaw ends nearest, at 0.763 less up to 0.118 with impact; skull sits at 1.040 and
        // palm at 1.360.
        if (lens != null) {
            palm = lock(palm, -facing * 0.180, 0.490, 1.360);
            skull = lock(skull, facing * 0.195, 0.282, 1.040 - 0.162 * impact);
            jaw = lock(jaw, 0.024 * Math.sin(stamp * 7.0) + 0.027 * facing * (1.0 - impact),
                    0.105 + 0.016 * Math.sin(stamp * 11.0),
                    0.763 - 0.118 * impact + 0.009 * Math.cos(stamp * 8.0));
        }

        // The neck tube is drawn after the capture override, so it always passes through the
        // pulled points.
        tube(BRUISE, 11, knot(ribs, 0.143), knot(atlas, 0.143), knot(elbow, 0.092),
                knot(palm, 0.084), knot(skull, 0.091), knot(jaw, 0.077));

        // Three stripes offset by -0.061, 0 and 0.061 run along the same neck points, the middle
        // one in its own colour, and all three meet at jaw.
        for (int stripe = -1; stripe <= 1; stripe++) {
            double sheet = stripe * 0.061;
            tube(stripe == 0 ? ROT : HIDE, 6,
                    knot(atlas.add(-sheet, 0.0, 0.082), 0.047),
                    knot(elbow.add(-sheet, 0.0, 0.064), 0.026),
                    knot(palm.add(0.0, sheet, 0.061), 0.025),
                    knot(skull.add(sheet * 0.53, sheet, 0.068), 0.029),
                    knot(jaw, 0.013));
        }

        if (mid) {
            for (int plate = 0; plate < 10; plate++) {
                double ratio = plate / 10.0;
                // Ten plates sample the curve through the first four neck points at ratios 0 to
                // 0.9.
                Vec3 point = mix(knot(atlas, 1), knot(elbow, 1), knot(palm, 1), knot(skull, 1), ratio).center();
                // normal turns from straight up toward facing along x as ratio rises. span is
                // normal turned a quarter-turn in the xy plane and sets each plate's width
                // direction.
                Vec3 normal = Y.scale(1.0 - ratio).add(facing * ratio, 0.0, 0.0).normalize();
                Vec3 span = vec(normal.y, -normal.x, 0.0);
                tube(plate % 3 == 0 ? SCAR : ASH, 5,
                        knot(point.add(span.scale(-0.096)), 0.016),
                        knot(point.add(0, 0, 0.094), 0.009), knot(point.add(span.scale(0.091)), 0.013));
            }
        }

        // hammer is the head roll: a base of -0.380 to -0.960 times facing depending on hunt, plus
        // a sway and a brief periodic twitch.
        double hammer = facing * (-0.380 - 0.580 * hunt)
                + 0.079 * Math.sin(time * 3.0 + seed)
                + 0.043 * Math.pow(Math.max(0.0, Math.cos(6.0 * time)), 8.0);
        // During capture the roll blends toward sighted by close. sighted swings from 0.360 to
        // -0.320 times facing as impact goes from 0 to 1.
        if (lens != null) {
            double sighted = facing * (0.360 - 0.680 * impact) + 0.097 * Math.sin(stamp * 5.0);
            hammer = hammer * (1.0 - close) + sighted * close;
        }
        skull(jaw, hammer, false);

        for (int side : new int[]{-1, 1}) {
            // The two legs are π apart in phase, so they alternate.
            double phase = this.stride + (side < 0 ? Math.PI : 0.0);
            // The third gait argument shrinks from 0.560 to 0.425 as drive goes from 0 to 1, and
            // weight is passed through so slow or folded poses damp the step.
            Step step = gait(phase, 2.32, 0.560 - 0.135 * drive, weight);
            double cycle = step.travel();
            double lift = step.lift();
            Vec3 hip = pelvis.add(0.147 * side, 0.0, 0.063 * side * Math.cos(this.stride) * weight);
            // At low weight the last term staggers the feet by ±0.102 along z. The ease argument
            // reaches 1 at weight 0.22.
            Vec3 ankle = vec(side * (0.231 + 0.057 * lift - 0.089 * fold),
                    0.082 + lift * (0.184 + 0.171 * drive),
                    cycle - 0.090 + 0.102 * side * (1.0 - ease(weight / 0.22)));
            // The third joint argument leans outward by side and widens from 0.23 to 0.63 with
            // fold; the two lengths are 0.794 and 0.759.
            Vec3 knee = joint(hip, ankle, vec(side * (0.23 + 0.40 * fold), 0, 1), 0.794, 0.759);
            double toe = step.toe();
            tube(ASH, 10, knot(hip, 0.125), knot(hip.lerp(knee, 0.52).add(0.037 * side, 0, 0), 0.13, 0.15),
                    knot(knee.lerp(hip, 0.145), 0.073), knot(knee, 0.088), knot(knee.lerp(ankle, 0.35).add(0.0, 0.0, -0.050), 0.090),
                    knot(ankle.add(0, 0.104, -0.004), 0.047), knot(ankle, 0.051),
                    knot(ankle.add(0, -0.034 - 0.065 * toe, 0.149), 0.061, 0.031),
                    knot(ankle.add(0, -0.073 - 0.128 * toe, 0.240 - 0.036 * Math.abs(toe)), 0.004));

            Vec3 shoulder = ribs.add(0.402 * side, 0.054 * side + 0.051 * side * reach * weight,
                    0.012 - 0.125 * cycle);
            // Java keeps locals and methods in separate namespaces, so this value does not block
            // the grasp() call below. The sine term makes side -1 lag and side 1 lead mid-strike
            // (arguments 0.29 and 0.69 at strike 0.5). It vanishes at strike 0 and 1, where both
            // arms agree.
            double grasp = ease(strike + (side < 0 ? -0.21 : 0.19) * Math.sin(Math.PI * strike));
            double pump = Math.cos(phase - 0.28) * weight;
            // dormant is the hanging arm offset from shoulder; it swings in z with pump as the
            // legs move.
            Vec3 dormant = vec(side * 0.190, -1.300 + 0.130 * Math.abs(pump)
                    + 0.074 * Math.sin(time * 1.76 + seed + side),
                    0.128 - 0.654 * pump + 0.071 * Math.cos(time * 1.62 + seed));
            Vec3 folded = vec(side * 0.182, -0.320, 0.280);
            Vec3 stab = vec(-side * 0.101, -0.312 + 0.099 * side, 1.136);
            // The blends apply in order, so fold overrides grasp and grasp overrides coil. At fold
            // 1 the lerp lands exactly on the seated offset whatever the other weights are.
            Vec3 carried = dormant.lerp(folded, 0.71 * coil).lerp(stab, grasp)
                    .lerp(vec(-side * 0.266, -0.426 + 0.109 * side, 0.351), fold);
            Vec3 forearm = shoulder.add(carried);
            // During capture the arm ignores the pose and is placed at the backward grip points
            // beside the camera.
            if (lens != null) forearm = gripWrist(side, false);
            Vec3 armpit = joint(shoulder, forearm, vec(side * (0.560 + 0.620 * fold), -0.48, -1.00),
                    0.691, 0.816);
            Vec3 hand = forearm.add(0.031 * side, -0.160 + 0.121 * grasp + 0.084 * fold,
                    0.031 + 0.133 * grasp + 0.058 * fold);
            if (lens != null) hand = gripPalm(side, false);

            tube(HIDE, 11,
                    knot(ribs.add(0.140 * side, 0.080, 0.000), 0.116), knot(shoulder, 0.144),
                    knot(shoulder.lerp(armpit, 0.39), 0.099), knot(armpit.lerp(shoulder, 0.14), 0.058),
                    knot(armpit, 0.070), knot(armpit.lerp(forearm, 0.24), 0.086), knot(forearm, 0.038),
                    knot(hand, 0.081, 0.041), knot(hand.add(0.0, -0.042, 0.009), 0.045));

            if (lens != null) {
                // Capture draws gripping fingers. Otherwise claws are drawn: five with mid and
                // three without.
                grasp(hand, side, false);
            } else {
                int digits = mid ? 5 : 3;
                for (int i = 0; i < digits; i++) {
                    claw(hand.add(side * (i - 2) * 0.034, -0.025, i * 0.014),
                            side, i, time * 1.8 + seed + i * 0.2, grasp, fold);
                }
            }

            if (mid) {
                for (int rib = 0; rib < 6; rib++) {
                    double y = 0.079 - 0.084 * rib;
                    double span = 0.354 - 0.017 * rib;
                    // One rib per side gets its tip pushed sideways and forward by 0.089-based
                    // offsets: rib 2 on side 1 and rib 3 on side -1.
                    double fracture = (rib == 2 && side == 1) || (rib == 3 && side == -1) ? 0.089 : 0.0;
                    Vec3 curve = ribs.add(side * span * 0.64, y - 0.026, 0.213 - 0.012 * rib);
                    Vec3 tip = ribs.add(side * (0.048 + 0.016 * Math.sin(rib) + fracture),
                            y - 0.102, 0.316 - 0.015 * rib + 0.084 * fracture);
                    tube(rib == 4 ? SCAR : PALE, 6,
                            knot(ribs.add(side * span, y, -0.017), 0.025),
                            knot(curve, 0.031), knot(curve.lerp(tip, 0.58).add(0, -0.026, 0.026), 0.022),
                            knot(tip, 0.009));
                    if (rib % 2 == 0) {
                        thread(WINE, 0.013, tip, tip.add(0.023 * side, -0.077, 0.028),
                                tip.add(0.018, -0.193, 0.024));
                    }
                    if (near) {
                        thread(ROT, 0.009, curve.add(0.0, -0.036, 0.0),
                                curve.lerp(tip, 0.60).add(0.0, -0.057, 0.023), tip);
                    }
                }

                Vec3 scapula = shoulder.add(0.113 * side, 0.166 + 0.059 * side, -0.152);
                tube(BRUISE, 7, knot(shoulder, 0.065), knot(scapula, 0.051),
                        knot(scapula.add(-0.104 * side, 0.172, -0.074), 0.002));
                thread(PALE, 0.025, scapula, scapula.add(-0.065 * side, 0.093, 0.033),
                        scapula.add(-0.105 * side, 0.183, -0.058));
                thread(HIDE, 0.044, shoulder, atlas.add(side * 0.094, -0.023, 0.032),
                        elbow.add(side * 0.060, 0.0, 0.019));
                thread(SCAR, 0.021, armpit.add(0, 0, 0.068), forearm.add(0.025, 0, 0.020), hand);
                thread(BRUISE, 0.017, knee.add(0.0, 0.0, 0.066),
                        ankle.add(0.02, 0.2, 0.08), ankle);
            }
        }

        Vec3 wound = ribs.add(0.0, -0.178, 0.276);
        // pulse is the fourth power of a clipped cosine, so the swelling is brief and stays at
        // zero for half of each cycle.
        double pulse = Math.pow(Math.max(0.0, Math.cos(8.0 * time + seed)), 4.0);
        wound(wound, X, Y, 0.190 + exhale, 0.309, 0.108, time * 1.5);
        bead(wound.add(0.026, 0.047, -0.029), 0.082 + 0.014 * pulse, 0.109, 0.053, WINE);
        if (mid) {
            thread(GUM, 0.018, wound.add(0.037, 0.249, -0.028),
                    wound.add(0.079, 0.103, 0.051), wound.add(0.037, -0.036, 0.022));
            thread(SHINE, 0.007, wound.add(0.030, 0.090, 0.029),
                    wound.add(-0.022, 0.065, 0.026), wound.add(-0.016, 0.026, 0.021));
            for (int loop = 0; loop < 4; loop++) {
                Vec3 anchor = wound.add(-0.077 + 0.039 * loop, -0.194, 0.011);
                double length = 0.190 + 0.240 * Math.abs(Math.sin(2 * loop + seed));
                tube(loop == 1 ? ROT : WINE, 6,
                        knot(anchor, 0.023), knot(anchor.add(0.024, -0.096, -0.023), 0.018),
                        knot(anchor.add(0.043 * Math.sin(time * 3.1 + loop), -length, -0.029), 0.001));
            }
        }
    }

    /**
     * Draws the long-muzzled head that skull() uses when hartIn is true. The skull runs from
     * center out to muzzle, and the jaw and mouth open with inhale and strike. Each side then adds
     * socket, lobe, cheek straps, teeth, beard and hanging strands.
     */
    private void hartSkull(Vec3 center, Vec3 right, Vec3 up, double inhale) {
        Vec3 muzzle = center.subtract(up.scale(0.430)).add(0.0, 0.0, 0.442);
        Vec3 crown = center.lerp(muzzle, 0.52).add(0.0, 0.075, 0.0);
        tube(PALE, 13,
                knot(center.add(0.0, 0.190, -0.160), 0.013),
                knot(center.add(0.0, 0.090, -0.100), 0.193),
                knot(center, 0.184, 0.168),
                knot(crown, 0.122, 0.112),
                knot(muzzle.add(0.0, 0.044, -0.051), 0.077, 0.063),
                knot(muzzle, 0.095, 0.044),
                knot(muzzle.add(0.0, -0.047, 0), 0.004));

        // The jaw drops with inhale and strike and rises with coil. gape below moves with the same
        // three weights in the same directions.
        Vec3 jaw = muzzle.add(0.034 * Math.sin(time * 3.0 + seed),
                -0.184 - 0.110 * inhale + 0.048 * coil - 0.080 * strike, -0.047);
        Vec3 mouth = muzzle.lerp(jaw, 0.51).add(0.0, 0.0, -0.041);
        double gape = 0.087 + 0.061 * inhale - 0.024 * coil + 0.040 * strike;
        wound(mouth, X, Y, 0.106, gape, 0.106, time * 3.23);
        if (mid) {
            Vec3 tongue = jaw.add(0.052 * Math.sin(time * 3.0 + seed), -0.202, 0.053);
            tube(WINE, 7, knot(mouth.add(0,0,-0.033), 0.032),
                    knot(jaw.add(0.031, 0, 0.028), 0.043), knot(tongue, 0.009));
            thread(GUM, 0.008, jaw.add(0.040, 0, 0.068),
                    jaw.lerp(tongue, 0.64).add(0, 0, 0.029), tongue);
        }

        for (int side : new int[]{-1, 1}) {
            Vec3 socket = center.add(right.scale(0.140 * side)).add(0.0, 0.008, 0.090);
            Vec3 lobe = socket.add(side * 0.092, 0.140, -0.199);
            bead(socket, 0.061, 0.068, 0.055, DARK);
            bead(socket.add(0.012 * side, -0.008, 0.020), 0.054, 0.060, 0.052, PIT);
            Vec3 spark = socket.add(0.0, -0.014, 0.073);
            spot(spark, 0.022, 0.017, 0.012, 0xffdb91);
            spot(spark.add(0,0,0.008), 0.006, 0.010, 0.004, VOID);
            Vec3 cheek = socket.add(0.062 * side, -0.127, 0.065);
            tube(side == 1 ? RAW : BRUISE, 7,
                    knot(lobe, 0.056), knot(cheek, 0.047), knot(crown.add(0.097*side, 0.017, 0.084), 0.022),
                    knot(muzzle.add(0.076 * side, -0.011, 0.019), 0.011));
            thread(WINE, 0.019, spark.add(0.022 * side, -0.037, 0.002),
                    cheek.add(0.009 * side, -0.020, 0.017), muzzle.add(0.112 * side, -0.091, 0.011));
            if (mid) {
                for (int tooth = 0; tooth < 4; tooth++) {
                    Vec3 root = muzzle.add(side * (0.016 + 0.021 * tooth), -0.025, 0.008 - 0.010*tooth);
                    // Upper tooth 3 is 0.088 longer, while the others vary by only 0.014 *
                    // sin(tooth).
                    ivory(root, root.add(-side * 0.017, -0.061 - (tooth == 3 ? 0.088 : 0.014*Math.sin(tooth)), 0.017), 0.012);
                    Vec3 lower = jaw.add(side * 0.021 * tooth, 0.003, 0.012);
                    ivory(lower, lower.add(-side * 0.007, 0.050 + 0.047 * Math.abs(Math.sin(tooth * 3.4)), 0.035), 0.012);
                }
                for (int loop = 0; loop < 3; loop++) {
                    Vec3 skullAnchor = cheek.add(0.0, -0.015*loop, 0.042 - 0.018*loop);
                    Vec3 jawAnchor = jaw.add(side * (0.057 + 0.024*loop), 0.017*loop, -0.028*loop);
                    thread(loop == 1 ? GUM : WINE, 0.021,
                            skullAnchor, skullAnchor.lerp(jawAnchor, 0.5).add(0.033*side, 0, -0.021), jawAnchor);
                }
            }

            Vec3 point = lobe.add(0.198 * side, 0.305 + 0.054 * Math.sin(2.0 * time + side + seed), -0.144);
            Vec3 basis = lobe.lerp(point, 0.58).add(0.017 * side, 0, 0.010);
            tube(ROT, 7, knot(socket.add(0,0,-0.156), 0.068), knot(lobe, 0.065), knot(basis, 0.086, 0.031), knot(point, 0.001));
            thread(SCAR, 0.033, lobe.add(0,0,0.052), basis.add(0,0, 0.037), point);

            tube(WINE, 6, knot(lobe, 0.038), knot(socket.add(0.046*side, 0.060, 0.021), 0.059),
                    knot(crown.add(0.103*side, 0.025, 0.052), 0.027), knot(muzzle.add(0.086*side, -0.009, 0.019), 0.011));
            if (mid) thread(SHINE, 0.010, lobe.add(0.020*side, 0.0, 0.071), socket.add(0.060*side, 0.068, 0.076), crown.add(0.100*side, 0.023, 0.090));

            Vec3 nostril = muzzle.add(right.scale(0.034 * side)).add(0.0, 0.015, 0.036);
            bead(nostril, 0.023, 0.043, 0.023, PIT);

            Vec3 cavalry = jaw.add(side * 0.057, 0.0, 0);
            tube(ASH, 8, knot(socket.add(0.0, -0.057, -0.061), 0.077),
                    knot(center.add(side*0.134, -0.182, 0.055), 0.046),
                    knot(cavalry.add(0.0, 0.047, -0.062), 0.023), knot(cavalry, 0.018), knot(jaw, 0.009));
            if (mid) {
                Vec3 beard = muzzle.add(0.069 * side, -0.019, -0.021);
                for (int hair = 0; hair < 7; hair++) {
                    Vec3 ridge = beard.lerp(socket.add(0.0, -0.113, -0.047), hair * 0.091);
                    thread(hair % 2 == 0 ? PALE : ASH, 0.013,
                            ridge, ridge.add(-side*0.005, -0.056, 0.022),
                            ridge.add(-side*0.010, -0.073 - 0.031*Math.sin(hair*4), 0.019));
                    if (hair % 2 == 0) {
                        thread(ROT, 0.010, ridge, cavalry.lerp(socket, 0.09*hair), cavalry.add(0.009*side, -0.067 + 0.008*hair, 0.018));
                    }
                }
            }

            // Strands hanging from behind the ear.
            for (int strand = 0; strand < 4; strand++) {
                Vec3 from = lobe.add(0.025 * side * strand, -0.044, -0.110);
                thread(DARK, 0.016, from,
                        from.add(0.040 * side, -0.390, -0.060),
                        from.add(0.106 * side + Math.sin(time + strand) * 0.062, -0.720 + 0.067 * strand, 0.063));
            }
        }
    }

    /**
     * Places the rider on the mount between hip and chest. Because it reuses drive, fold, coil and
     * strike, it crouches, winds up and lunges with the mount. During capture it leans its torso
     * and face into the camera, and its hands take the forward grip.
     */
    private void rider(Vec3 chest, Vec3 hip) {
        double roll = Math.sin(time * 1.15 + seed) + 0.17 * drive * Math.sin(stride + 0.3);
        double lift = 0.5 + 0.5 * Math.sin(time * 1.74 + seed);
        // The saddle sits 61% of the way from hip to chest and 0.148 above that point.
        Vec3 saddle = hip.lerp(chest, 0.61).add(0.0, 0.148, 0.0);
        Vec3 spine = saddle.add(0.109 * roll, 0.427 - 0.150 * fold, -0.129 - 0.127 * fold - 0.051 * coil);
        Vec3 collar = spine.add(0.115 + 0.104 * roll, 0.284 + 0.061 * Math.cos(time * 2.0 + seed)
                - 0.213 * fold - 0.096 * strike, 0.141 - 0.322 * fold + 0.264 * strike - 0.157 * coil);
        Vec3 mask = collar.add(0.114 * roll, 0.133 - 0.142 * fold, 0.249 + 0.091 * lift + 0.079 * strike);
        if (lens != null) {
            // atGaze's argument reaches 1 at stamp 0.53, the same hold capture uses for kind 1,
            // and atGaze falls with exit.
            double atGaze = ease((stamp - 0.235) / 0.295) * (1.0 - exit);
            spine = lock(spine, 0.218, 0.731, 1.530);
            collar = lock(collar, 0.204, 0.497, 1.005);
            // The mask uses its own lerp rather than lock, so it follows atGaze instead of close.
            // It ends 0.710, less 0.131 * impact, plus 0.500 * drag in front of lens.
            mask = mask.lerp(lens.add(0.158 + 0.018 * Math.cos(stamp * 7.0),
                    0.058 + 0.022 * Math.sin(stamp * 9.0), -0.710 + 0.131 * impact - 0.500 * drag), atGaze);
        }

        tube(ROT, 9, knot(saddle, 0.234, 0.282), knot(spine, 0.158, 0.131),
                knot(collar.add(0.0, -0.109, 0), 0.282, 0.165), knot(collar, 0.265, 0.168),
                knot(collar.add(0.0, 0.187, -0.023), 0.116), knot(mask, 0.073));
        tube(ASH, 8, knot(mask.add(0.0, 0.213, 0), 0.014), knot(mask.add(0.0, 0.089, 0), 0.112, 0.124),
                knot(mask.add(0.0, -0.047, 0), 0.163, 0.161), knot(mask.add(0.009, -0.170, 0), 0.104),
                knot(mask.add(0.018, -0.225, 0), 0.004));
        Vec3 mouth = mask.add(0.0, 0.119, 0.138);
        wound(mouth, X, Y, 0.067, 0.097, 0.049, time + seed);

        for (int side : new int[]{-1, 1}) {
            Vec3 eye = mask.add(side * 0.071, -0.041, 0.132);
            spot(eye, 0.062, 0.044, 0.037, VOID);
            spot(eye.add(0.0, -0.003, 0.036), 0.013, 0.014, 0.009, 0xffd392);
            // The extra pupil, brow, cheek and fang details are drawn only during capture.
            if (lens != null) {
                spot(eye.add(0,-0.003,0.044), 0.006, 0.011, 0.004, VOID);
                thread(GUM, 0.009, eye.add(side*0.061, 0,0.009), eye.add(0,-0.043,0.017), eye.add(-side*0.064,0,0.011));
                thread(WINE, 0.012, eye.add(side*0.025,-0.027,0.027), mask.add(side*0.084,-0.106,0.166), mask.add(side*0.059,-0.209,0.088));
                Vec3 cheek = eye.add(side*0.043, 0.069, 0.018);
                tube(BRUISE, 7, knot(eye.add(side*0.060,-0.020,0), 0.027), knot(cheek,0.028), knot(mouth.add(side*0.054,0,0),0.011));
                for (int fang = 1; fang <= 4; fang++) {
                    Vec3 tooth = mouth.add(fang*0.012*side, 0.069, 0.004);
                    ivory(tooth, tooth.add(-0.008*side,-0.033-0.024*Math.sin(fang*1.66+side),0.017), 0.007);
                }
            }

            Vec3 gloveBase = collar.add(0.318 * side, 0.023, 0.000);
            double strideArm = 0.112 * side * drive * Math.cos(stride + 0.39);
            Vec3 rest = vec(side * (0.494 + 0.063 * Math.sin(time * 1.71 + seed + side)),
                    -0.894 + 0.108 * side - 0.116 * lift, 0.230 + 0.189 * side + strideArm);
            Vec3 grip = vec(0.420 * side, -0.520, -0.230);
            Vec3 chosen = vec(0.179 * side, -0.318, 1.262);
            Vec3 seated = vec(-0.096 * side, -0.659, 0.352);
            // Arm poses blend in order: rest, grip by coil, chosen by strike, seated by fold. Each
            // later weight overrides the earlier ones.
            Vec3 forearm = rest.lerp(grip, coil).lerp(chosen, strike).lerp(seated, fold);
            Vec3 elbow = gloveBase.add(forearm);
            // During capture elbow and palm come from the forward grip, which places the rider's
            // hands above the camera.
            if (lens != null) elbow = gripWrist(side, true);
            Vec3 pole = vec(0.956 * side, 0.140, -0.640);
            Vec3 wrist = joint(gloveBase, elbow, pole, 0.531, 0.798);
            Vec3 palm = elbow.add(-0.035 * side, -0.129 + 0.072 * strike, 0.091 + 0.058 * strike);
            if (lens != null) palm = gripPalm(side, true);

            tube(ROT, 7, knot(collar, 0.111), knot(gloveBase, 0.102),
                    knot(gloveBase.lerp(wrist, 0.53), 0.069), knot(wrist, 0.043), knot(wrist.lerp(elbow, 0.29), 0.072),
                    knot(elbow, 0.028), knot(palm, 0.058, 0.039));
            tube(SCAR, 6, knot(gloveBase, 0.044), knot(wrist.add(0.021*side, 0.028, 0.024), 0.031), knot(elbow.add(0.013*side,0,0.015), 0.012), knot(palm,0.006));

            if (lens != null) {
                grasp(palm, side, true);
            } else {
                for (int finger = -1; finger <= 1; finger++) {
                    Vec3 knuckle = palm.add(0.069 * finger, -0.165 + 0.016*finger, 0.055);
                    thread(ASH, 0.023, palm.add(0.026*finger,0,0), knuckle, knuckle.add(-0.034*side,-0.177,0.097));
                }
            }

            if (mid) {
                // Here fang indexes four collar folds and four lower teeth drawn in the same pass.
                for (int fang = 0; fang < 4; fang++) {
                    Vec3 shirt = collar.add(side * (0.264 - 0.020*fang), -0.065*fang, -0.018);
                    Vec3 hem = collar.add(side*0.037, -0.068*fang - 0.106, 0.177);
                    tube(HIDE, 5, knot(shirt,0.021), knot(shirt.lerp(hem,0.47).add(0,-0.046,0.094),0.018), knot(hem,0.006));
                    Vec3 jaw = mouth.add(side * (0.007 + 0.014 * fang), -0.063, 0.004);
                    ivory(jaw, jaw.add(0.004 * side, 0.046 + 0.015 * Math.sin(fang),0.004), 0.008);
                }
            }
        }
    }

    /**
     * Builds the mount: chest and hip points, then the rider, the body, the neck and head, the
     * saddle wound, the straps, and four legs in two pairs.
     */
    private void hart() {
        // weight keeps 28% of drive at full fold: drive 1 with fold 1 gives 0.28.
        double weight = drive * (1.0 - 0.72 * fold);
        // trot runs at twice the walk frequency and canter at the walk frequency, both scaled by
        // weight.
        double trot = Math.cos(stride * 2.0 - 2.85) * weight;
        double canter = Math.sin(stride - 0.55) * weight;
        double bellows = 0.032 * Math.sin(time * 2.0 + seed);
        double collapse = 0.613 * fold + 0.243 * coil;
        Vec3 chest = vec(0.047 * canter, 1.885 + 0.083 * trot - collapse - 0.170 * strike,
                0.350 - 0.143 * coil + 0.144 * strike - 0.106 * fold);
        Vec3 hip = vec(-0.052*canter, 1.810 + 0.094 * Math.cos(2.0 * stride - 1.74) * weight
                - 0.564 * fold - 0.166 * coil + 0.067 * strike, -0.820 - 0.087 * coil + 0.113 * strike + 0.162 * fold);
        // The rider is drawn before the mount's body. It needs only chest and hip, which are final
        // at this point.
        rider(chest, hip);

        tube(ROT, 14,
                knot(hip.add(0.0, 0.0, -0.330), 0.015), knot(hip, 0.326, 0.347), knot(hip.lerp(chest, 0.32), 0.178, 0.220),
                knot(chest.add(0.0, -0.080, -0.260), 0.274, 0.393 + bellows),
                knot(chest, 0.310, 0.396), knot(chest.add(0.0, 0.052, 0.246), 0.120));

        // bob combines a slow sine with a sharp downward nod from the sixth power of a clipped
        // sine.
        double bob = 0.109 * Math.sin(time * 1.62) - 0.148 * Math.pow(Math.max(0, Math.sin(time * 2.71 + seed)), 6.0);
        Vec3 skull = chest.add(0.139 * Math.sin(time + seed) - 0.110 * canter, 0.280 + bob
                - 0.083 * trot - 0.190 * fold + 0.182 * coil - 0.212 * strike,
                0.771 + 0.065 * Math.sin(2.0 * time) + 0.091 * strike - 0.177 * coil - 0.155 * fold);
        if (lens != null) {
            // wake's argument reaches 1 at stamp 0.32. The head is lerped to a fixed spot about
            // 1.1 in front of the camera, pushed further out by drag.
            double wake = ease(stamp / 0.32) * (1.0 - exit);
            Vec3 forcedHead = lens.add(-0.212 + 0.014 * Math.sin(stamp * 7.0),
                    0.189 + 0.024 * Math.cos(stamp * 6.0),
                    -1.115 + 0.102 * impact - 0.320 * drag);
            skull = skull.lerp(forcedHead, wake);
        }
        tube(WINE, 10, knot(chest, 0.208),
                knot(chest.add(0.0, 0.360 + 0.083 * coil - 0.190 * strike, 0.340), 0.150),
                knot(skull.add(0.0, 0.155, -0.160), 0.092), knot(skull, 0.108));
        // Outside capture the roll swings with cos and is damped by strike; during capture it
        // stays near 0.208. Passing true sends skull() straight into hartSkull.
        skull(skull, lens == null ? 0.330 * Math.cos(time + seed) * (1.0 - 0.66 * strike) - 0.135 * canter
                : 0.208 + 0.062 * Math.sin(stamp * 7.0), true);

        Vec3 saddleBack = chest.add(0.0, -0.160, 0.350);
        wound(saddleBack, X, Y, 0.222, 0.303, 0.102, time * 2.0);

        for (int side : new int[]{-1, 1}) {
            tube(WINE, 7, knot(skull.add(0.073 * side, -0.104, -0.095), 0.046),
                    knot(chest.add(0.120 * side, 0.072, 0.430), 0.047), knot(saddleBack.add(0.091*side,-0.232,0), 0.018), knot(saddleBack.add(0.130*side + 0.075*Math.sin(3.0*time + seed), -0.470, -0.060),0.002));
            if (mid) {
                for (int rib = 0; rib < 5; rib++) {
                    double y = 0.210 - 0.090 * rib;
                    Vec3 spine = saddleBack.add(side*(0.340 - 0.013*rib), y, -0.241);
                    Vec3 hem = saddleBack.add(side*(0.036 + 0.018*Math.sin(rib*3.4+side)), y - 0.097, 0.081);
                    tube(rib == 3 ? SCAR : PALE, 6, knot(spine,0.042), knot(spine.add(-0.020*side,0.033,0.134),0.033), knot(saddleBack.add(0.189*side, y-0.044,0.035),0.027), knot(hem,0.008));
                }
            }
        }

        for (int pair = 0; pair < 2; pair++) {
            for (int side : new int[]{-1, 1}) {
                // keel is 1 for the front pair and -1 for the rear. It flips the fetlock
                // direction, the fold offset and the joint hint, so front and rear legs bend
                // opposite ways.
                double keel = pair == 0 ? 1.0 : -1.0;
                // Legs on one side are π apart. The rear pair adds a fixed offset that shrinks by
                // 0.96 at full drive, shifting the front-to-rear timing as speed rises.
                double phase = stride + (side < 0 ? Math.PI : 0.0) + pair * (4.351592653589793 - 0.96*drive);
                Step step = gait(phase, 1.960, 0.524 - 0.117 * drive, weight);
                double cycle = step.travel();
                double lift = step.lift();
                // Front legs hang from chest and rear legs from hip.
                Vec3 shoulder = (pair == 0 ? chest : hip).add(0.235 * side, 0.0, 0.061 * Math.cos(phase) * weight);
                double forward = pair == 0 ? 0.592 : -1.040;
                double splay = 0.382 - 0.129 * fold + 0.079 * lift;
                Vec3 knee = vec(side*splay, 0.067 + lift*(0.185+0.199*drive),
                        forward + cycle + 0.088*side*(1.0-ease(weight/0.22)) - 0.131*keel*fold);
                // bend sums toe, lift, fold and coil. fetlock sits 0.506 from knee at angle bend +
                // 0.246 in the y-z plane, with its z sign set by keel.
                double bend = 0.263 * step.toe() + 0.400 * lift + 0.518 * fold + 0.150 * coil;
                Vec3 fetlock = knee.add(0.053 * side, 0.506 * Math.cos(bend + 0.246), -keel*0.506*Math.sin(bend+0.246));
                Vec3 elbow = joint(shoulder, fetlock, vec(side*(0.370+0.240*fold), 0.0, keel), 0.718, 0.766);
                tube(ROT, 9, knot(shoulder,0.139), knot(shoulder.lerp(elbow,0.36),0.141), knot(elbow,0.058), knot(elbow.lerp(fetlock,0.45),0.044), knot(fetlock,0.053), knot(knee.add(0,0.115,-0.010),0.026), knot(knee,0.053));
                tube(CLAW, 6, knot(knee.add(0,0.074,0.021),0.043), knot(knee.add(0,0.011,0.021),0.077,0.090), knot(knee.add(0,-0.063,0.021),0.081,0.113), knot(knee.add(0,-0.064,0.021),0.003));
                tube(SCAR, 5, knot(shoulder.add(0.054*side,0,0.079),0.040), knot(shoulder.lerp(elbow,0.38).add(0.066*side,0,0.113),0.042), knot(elbow.add(0.028*side,0,0.038),0.024), knot(fetlock.add(0.020*side,0,0.043),0.017), knot(knee,0.005));
                if (mid) {
                    thread(WINE, 0.026, shoulder.add(-0.040*side,0,0.105), shoulder.lerp(elbow,0.48).add(0.013*side,0,0.137), elbow.add(0,0,0.066));
                    thread(HIDE, 0.012, elbow.add(0.052*side,0,0.036), fetlock.add(0.044*side,0,0.033), knee);
                }

                // These ribs are drawn once per side, only with the front pair and only when mid
                // is true.
                if (pair == 0 && mid) {
                    for (int rib = 0; rib < 8; rib++) {
                        double z = 0.090 - 0.114*rib;
                        Vec3 curve = chest.add(side*0.062, 0.290, z);
                        Vec3 sternum = chest.add(side*0.295, 0.080, z+0.034);
                        Vec3 floating = chest.add(side*0.270, -0.205, z+0.072);
                        tube(HIDE,6,knot(curve,0.037),knot(sternum,0.031),knot(floating,0.023),knot(chest.add(side*0.143,-0.412,z+0.011),0.009));
                    }
                }
            }
        }
    }

    /**
     * Builds the floating mouth creature: a trunk through ribs, a ringed mouth with teeth, eight
     * tendrils with webbing and claws, two eyes and hanging banners. In capture the trunk, mouth,
     * eyes and tendrils close on the camera, and pharynx adds inner rings.
     */
    private void shroud() {
        double cloak = time * 1.84 + seed + 0.41 * Math.sin(stride) * drive;
        double sway = 0.102 * Math.sin(cloak);
        // swarm's first term is a cubed value in [0, 1] scaled to at most 0.73, so it stays low
        // for most of the cycle and peaks briefly.
        double swarm = 0.73 * Math.pow(0.5 + 0.5 * Math.cos(time * 3.2 + seed), 3.0) + 0.27 * strike;
        Vec3 ribs = vec(0.096 * Math.sin(1.92 * time + seed) + 0.131 * drive * Math.cos(stride),
                1.807 + sway - 0.516 * fold + 0.113 * coil - 0.131 * strike,
                0.122 * drive - 0.245 * coil + 0.365 * strike);
        Vec3 mouth = ribs.add(0.0, -0.043 - 0.037 * strike, 0.324 + 0.093 * swarm + 0.147 * strike);
        // In capture the trunk and mouth are pulled in front of the camera. mouth is pulled on its
        // own, so it keeps its own distance instead of following ribs.
        if (lens != null) {
            ribs = lock(ribs, 0.020 * Math.sin(stamp * 5.0), 0.011, 0.935 - 0.130 * impact);
            mouth = lock(mouth, 0.009 * Math.sin(stamp * 13.0), 0.012 * Math.cos(stamp * 7.0), 0.624 - 0.141 * impact);
        }
        tube(DARK, 11, knot(ribs.add(0.0, -0.920, 0.0), 0.017), knot(ribs.add(0.0, -0.310, 0.0), 0.263, 0.156),
                knot(ribs, 0.332, 0.226), knot(ribs.add(0.0, 0.374, -0.056), 0.252, 0.197),
                knot(ribs.add(0.0, 0.542, -0.152), 0.005));

        double span = 0.195 + 0.046 * swarm + 0.045 * strike;
        double rise = 0.309 + 0.065 * swarm + 0.049 * strike;
        // In capture span and rise get near-fixed sizes, and the inner rings are drawn before
        // wound at the same mouth point.
        if (lens != null) {
            span = 0.288 + 0.019 * impact + 0.019 * Math.sin(stamp * 7.0);
            rise = 0.322 + 0.029 * impact + 0.020 * Math.cos(stamp * 7.0);
            pharynx(mouth, span, rise);
        }
        wound(mouth, X, Y, span, rise, 0.147, time * 3.4);

        // mid doubles the tooth count; either way the teeth are spaced evenly around the ellipse.
        int teeth = mid ? 32 : 16;
        for (int i = 0; i < teeth; i++) {
            double angle = 2.0 * Math.PI * i / teeth;
            Vec3 outward = vec(Math.cos(angle), Math.sin(angle), 0.0);
            // lip sits on 0.91 of the ellipse at the front. root lies outside it (1.21 across,
            // 1.24 up) and 0.175 deeper, so each gum tube slants inward to the lip.
            Vec3 lip = mouth.add(Math.cos(angle) * span * 0.91, Math.sin(angle) * rise * 0.91, 0.007);
            Vec3 root = mouth.add(Math.cos(angle) * span * 1.21, Math.sin(angle) * rise * 1.24, -0.175);
            tube(i % 4 == 0 ? RAW : BRUISE, 5, knot(root, 0.041), knot(lip, 0.019),
                    knot(lip.add(0.0, 0.0, 0.022), 0.009));
            // Each tooth points from the lip back toward the centre, with a length between 0.035
            // and 0.133 set by sin(i * 4.2).
            ivory(lip, lip.subtract(outward.scale(0.084 + 0.049 * Math.sin(i * 4.2)))
                    .add(0.0, 0.0, 0.032), 0.017);
            // near adds a second, inner tooth at every odd index.
            if (near && i % 2 == 1) {
                Vec3 inner = lip.subtract(outward.scale(0.064)).add(0.0, 0.0, -0.037);
                ivory(inner, inner.subtract(outward.scale(0.074)).add(0.0, 0, 0.016), 0.012);
            }
            // Every fourth position, starting at index 1, gets a strand trailing outward and back.
            if (i % 4 == 1) {
                thread(ASH, 0.034, root, root.add(outward.scale(0.112)),
                        root.add(outward.scale(0.316)).add(0.0, 0.0, -0.212));
            }
        }

        int arms = 8;
        // The knots are kept per arm so the letter marks and the webbing after the loop can reuse
        // them.
        Knot[][] tendrils = new Knot[arms][];
        for (int i = 0; i < arms; i++) {
            // Angles step by 45 degrees starting at 22.5, so no arm lies on an axis; outward and
            // drop are the cos and sin of that angle.
            double angle = Math.PI * (i + 0.5) / 4.0;
            double outward = Math.cos(angle);
            double drop = Math.sin(angle);
            double flow = time * 2.83 + seed + i * 0.81 + 0.49 * drive * Math.sin(stride - 0.21 * i);
            double wave = 0.5 + 0.5 * Math.sin(flow);
            double chestLift = 0.850 + 0.230 * swarm + 0.110 * wave;
            // below is the downward share of drop and above is the upward share; each is 0 for
            // arms in the other half.
            double below = Math.max(0.0, -drop), above = Math.max(0.0, drop);
            // furl and burst are fold and strike plus a per-arm sine wobble that vanishes at 0 and
            // 1. The arms curl and strike out of step but agree at the extremes.
            double furl = ease(fold + 0.104 * Math.sin(Math.PI * fold) * Math.cos(i * 1.46));
            double burst = ease(strike - 0.204 * Math.sin(Math.PI*strike) * (0.72+0.28*Math.cos(i)));
            // seal shrinks the band's reach: 1 at rest, 0.28 at full furl, 0.68 at full coil, and
            // -0.04 with both at 1.
            double seal = (1.0 - 0.72 * furl - 0.32 * coil);

            Vec3 atlas = ribs.add(0.210 * outward, 0.310 * drop, 0.071);
            Vec3 elbow = ribs.add((0.611 - 0.245*furl + 0.120*coil) * outward,
                    (0.590 - 0.217*furl) * drop - 0.069,
                    0.014 + 0.091*Math.sin(flow) + 0.149*furl + 0.191*strike);
            Vec3 wrist = ribs.add(
                    outward * (0.910 + 0.185 * chestLift - 0.592 * furl + 0.141 * coil - 0.181 * burst),
                    drop * (0.860 + 0.180 * below - 0.548 * furl - 0.220 * burst) - 0.114,
                    -0.390 + 0.220 * swarm + 0.110 * Math.cos(flow) - 0.114 * drive + 0.654 * furl + 0.961 * strike);
            Vec3 band = ribs.add(
                    outward * ((1.250 + 0.170 * chestLift) * seal - 0.840 * burst) - 0.076 * Math.sin(flow),
                    drop * ((0.860 + 0.360 * below) * seal - 0.422 * burst) - 0.139 + 0.092 * Math.cos(flow),
                    -0.286 + 0.520 * swarm + 0.230 * wave - 0.190 * drive + 0.596 * furl + 0.799 * burst - 0.300 * coil);

            if (lens != null) {
                // cinch staggers the arms in four groups by 0.028 of stamp and fades with exit. It
                // pulls elbow, wrist and band to fixed spots on a ring around the camera.
                double cinch = ease((stamp - 0.028 * (i % 4)) / 0.35) * (1.0 - exit);
                double clutch = Math.sin(4.0 * stamp + i * 0.78);
                elbow = elbow.lerp(lens.add(0.681*outward, 0.557*drop, -0.741), cinch);
                wrist = wrist.lerp(lens.add(0.568*outward, 0.418*drop, -0.404), cinch);
                band = band.lerp(lens.add((0.304+0.019*clutch)*outward, 0.207*drop, -0.206), cinch);
            }

            tendrils[i] = new Knot[]{ knot(atlas,0.119), knot(elbow,0.083), knot(wrist,0.064), knot(band,0.035)};
            tube(i % 2 == 0 ? ROT : 0x762234, 8, tendrils[i]);
            Vec3 claw = band.add(-0.106 * outward - 0.077 * Math.sin(flow),
                    -0.204 - 0.069 * below + 0.182 * burst,
                    0.285 + 0.122 * Math.sin(flow) + 0.113 * burst);
            if (lens != null) {
                // The same cinch value drives the claw, so the claw lands together with its band.
                double cinch = ease((stamp - 0.028*(i%4)) / 0.35) * (1.0 - exit);
                Vec3 sigilStrike = lens.add(0.151*outward, 0.093*drop, -0.169);
                claw = claw.lerp(sigilStrike, cinch);
                // During capture, four marks sit between wrist and band at 0.22, 0.40, 0.58 and
                // 0.76 of the way.
                for (int glyph = 0; glyph < 4; glyph++) {
                    Vec3 rune = wrist.lerp(band, 0.22 + 0.18*glyph).add(-0.035*outward,-0.035*drop,0);
                    spot(rune, 0.023, 0.023, 0.022, SCAR);
                    spot(rune.add(-0.006*outward,-0.006*drop,0.014), 0.014, 0.014, 0.012, CLOT);
                }
            }
            tube(CLOT, 6, knot(band, 0.041), knot(band.lerp(claw,0.58).add(0.041*outward,0.041,0.000), 0.031), knot(claw, 0.001));
            thread(SCAR,0.023,band,band.lerp(claw,0.46).add(0.039*outward,0.052,0.000),claw);

            if (mid) {
                tube(GUM,6,knot(atlas.add(0,0,0.084),0.021),knot(elbow.add(0,0,0.068),0.023),knot(wrist.add(0,0,0.054),0.016),knot(band.add(0,0,0.031),0.003));
                for (int letter = 0; letter < 5; letter++) {
                    // local takes 0.34, 0.72, 1.10, 1.48 and 1.86. Below 1 it samples the
                    // four-knot curve; otherwise it samples a curve over knots 1 to 3, with the
                    // last repeated, at local - 1 (0.10, 0.48, 0.86).
                    double local = 0.34 + letter * 0.38;
                    Vec3 base = local < 1 ? mix(tendrils[i][0],tendrils[i][1],tendrils[i][2],tendrils[i][3],local).center() : mix(tendrils[i][1],tendrils[i][2],tendrils[i][3],tendrils[i][3],local-1).center();
                    double rune = 0.120 + 0.070 * Math.cos(1.75*letter + i);
                    // Letter tips sit flatter during capture (0.073) than otherwise (0.121 plus
                    // 0.063 * above).
                    Vec3 tip = base.add(-outward*rune, -drop*rune, lens==null ? (0.121 + 0.063*above) : 0.073);
                    tube(letter % 2 == 1 ? SCAR : 0xc99e73,4,knot(base,0.031),knot(base.lerp(tip,0.42).add(0,0,0.049),0.019),knot(tip,0.001));
                }
            }
        }
        // Webbing between neighbouring tendrils.
        for (int i = 0; i < arms; i++) {
            // (i + 1) % arms wraps the last arm back to the first, closing the ring. The phase
            // passed matches flow without its drive term.
            skin(tendrils[i], tendrils[(i+1)%arms], time * 2.83 + seed + i * 0.81, i);
        }

        for (int side : new int[]{-1, 1}) {
            Vec3 eye = ribs.add(0.288 * side, 0.266, 0.214);
            // The eyes are also locked in capture, so they stay beside the pulled mouth.
            if (lens != null) eye = lock(eye, 0.322*side, 0.212, 0.541 - 0.081*impact);
            bead(eye, 0.093, 0.124, 0.079, VOID);
            spot(eye.add(0.0, 0.0, 0.072), 0.041, 0.079, 0.017, 0xf5c49c);
            spot(eye.add(0.0, 0.0, 0.087), 0.013, 0.071, 0.009, VOID);
            thread(SCAR, 0.037, eye.add(-0.064*side, 0.021, 0.052), eye.add(0.014*side, 0.108, 0.047), eye.add(0.127*side,0.121,0.004));

            // Banners hang below the mouth at 0.830 of rise, so they move with the mouth's size.
            Vec3 banner = mouth.add(0.088*side, -rise * 0.830, 0.017);
            Vec3 spears = banner.add(0.017*side, -0.183, 0.098);
            // crest rises by 0.480 with fold and swings forward with strike.
            Vec3 crest = banner.add(0.163*Math.sin(time*2.0+side), -0.799 + 0.480*fold + 0.294*strike, -0.087 + 0.418*strike);
            tube(WINE,6,knot(banner,0.039),knot(spears,0.036),knot(banner.add(0.210*Math.sin(time*2.0+seed+side), -0.519+0.260*fold, 0.036+0.198*strike),0.021),knot(crest,0.013),knot(crest.add(0.121*side,-0.236,0.149),0.001));
            // With mid, three spikes sit at 0, 0.35 and 0.70 of the way from banner to spears.
            if (mid) for (int flag = 0; flag < 3; flag++) { Vec3 flagPoint = banner.lerp(spears,flag*0.35); ivory(flagPoint, flagPoint.add(0.066*side,-0.091,0.074), 0.012); }
        }
    }
}
