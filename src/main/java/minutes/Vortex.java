/*
 * Draws a swirling funnel each frame from the time, an integrity value, a broken flag, the current
 * abduction and the run's infection. A ring mesh forms the funnel from an apex out to the rim,
 * spiral ribbons lie along its wall, filaments appear only while an abduction has deepened the
 * funnel, and embers drift outward. All geometry is placed with `point` in the plane of `right`
 * and world up, offset along `front`. Colors are mixed with `blend`.
 */
package minutes;

import java.util.Arrays;

import net.minecraft.world.phys.Vec3;

/// Animated warp vortex: a funnel of rings, spiral streams, dive filaments and
/// drifting embers.
final class Vortex {
    /// Linear blend of two RGB colors (v clamped to [0,1]: a at 0, b at 1); alpha is dropped.
    static int blend(int a, int b, double v) {
        // The weight is quantized to 0..256, so v = 1 returns `b` exactly.
        int m = (int)(Math.max(0.0, Math.min(1.0, v)) * 256), i = 256 - m;
        // Red and blue are blended together in one multiply because their zero byte between them
        // absorbs carries. The unsigned shift matters because 0xFF00FF·256 sets the sign bit.
        return ((((a & 0xFF00FF) * i + (b & 0xFF00FF) * m) >>> 8) & 0xFF00FF)
                | ((((a & 0xFF00) * i + (b & 0xFF00) * m) >>> 8) & 0xFF00);
    }
    static Vec3 point(Vec3 center, Vec3 right, Vec3 front, double r, double angle, double depth) {
        return center.add(right.scale(r * Math.cos(angle))).add(0.0, r * Math.sin(angle), 0.0)
                .add(front.scale(depth));
    }

    static void draw(Scene scene, Vec3 p, Vec3 right, Vec3 front, double t,
            int integrity, boolean broken) {
        // During an abduction the funnel is stretched into a deep tunnel.
        Abduction ab = Abduction.current();
        // The pull ramps from 0 to 1 between abduction times 2.82 and 3.97. It is then
        // smoothstepped, so `depth` grows to 20.
        double pull = ab == null ? 0.0 : Math.clamp((ab.time() - 2.82) / 1.15, 0.0, 1.0);
        double depth = 20.0 * pull * pull * (3.0 - 2.0 * pull), restore = broken ? 0.0 : integrity * 0.01, spin = t * (broken ? 2.4 : 0.94);
        // Colors shift with integrity unless broken; the opening widens with infection.
        int core = broken ? 0xFF4D12 : blend(0xE2353D, 0x57EFF4, restore), deep = broken ? 0x5B0D07 : blend(0x461321, 0x0B464C, restore), edge = broken ? 0xFFDF8A : blend(0xFFBBB1, 0xC6FFEF, restore);
        // `aperture` scales every radius and depth. It is 0.035 with no infection and saturates at
        // 1 once infection reaches about 0.748.
        double infection = FiveMinutes.run.infection(), aperture = Math.min(1.0, 0.035 + infection * 1.29);

        int rings = 19, res = 80;
        Vec3[] prev = new Vec3[res]; Vec3[] rowv = new Vec3[res];
        // Every previous-ring slot starts at the apex, so ring 1 is drawn as a fan closing the
        // bottom of the funnel.
        Arrays.fill(prev, p.subtract(front.scale((2.65 + depth) * aperture)));
        for (int ring = 1; ring <= rings; ring++) {
            // At k = 1, z is 0 and r is 2.48·aperture, so the rim lies in the center plane. Toward
            // k = 0 the point falls back to the apex depth.
            double k = ring / (double) rings, r = 2.48 * k * aperture, z = -(2.65 * Math.pow(1.0 - k, 2.7) + depth * (1.0 - k)) * aperture;
            for (int v = 0; v < res; v++) {
                double angle = Math.PI * 2.0 * v / res, phase = angle * 5.0 + k * 13.0 - spin * 2.0;
                // The sin(kπ) factor keeps the apex and rim smooth circles and roughens only the
                // middle rings.
                double jaggedness = (Math.sin(phase) + 0.4 * Math.sin(phase * 2.7 + angle * 0.5) + 0.21 * Math.cos(8.0 * angle - spin * 5.0)) * 0.057 * Math.sin(k * Math.PI);
                rowv[v] = point(p, right, front, r + jaggedness, angle, z + jaggedness * 1.35);
            }
            for (int v = 0; v < res; v++) {
                int next = (v + 1) % res; double angle = Math.PI * 2.0 * v / res;
                double turbulence = Math.sin(angle * 5.0 + k * 13.0 - spin * 2.0) + 0.56 * Math.cos(angle * 12.0 + k * 19.0 - spin * 3.0) + 0.18 * Math.sin(angle * 37.0 - spin * 2.0);
                int color = blend(0x070511, deep, k * (0.38 + 0.35 * turbulence));
                // Later assignments override earlier ones: the innermost three rings are near
                // black, the deep tint applies only during an abduction, and ring 18 becomes the
                // bright lip band.
                if (ring < 4) color = 0x05040A;
                if (depth > 0) color = blend(color, blend(0x12040C, core, Math.pow(0.5 + 0.5 * Math.cos(18.0 * k + angle * 7.0 + spin * 2.0 + 2.0 * Math.sin(angle * 5.0 + k * 3.0)), 5.0) * 0.73), Math.min(1.0, depth * 0.2));
                if (ring == rings - 1) color = blend(core, edge, 0.5 + 0.42 * Math.sin(angle * 17.0 + spin));
                scene.tri(prev[v], rowv[v], rowv[next], color); scene.tri(prev[v], rowv[next], prev[next], color);
            }
            Vec3[] temp = prev; prev = rowv; rowv = temp;
        }

        // Spiral streams running down the funnel wall.
        for (int stream = 0; stream < 41; stream++) {
            // Streams start 2.39996 rad apart, roughly the golden angle, which spreads the 41
            // ribbons evenly around the funnel.
            double start = stream * 2.39996 + spin * (0.65 + 0.30 * Math.sin(stream * 5.0)), spiral = 0.52 + 0.45 * Math.sin(stream * 1.973);
            Vec3 outerPrev = null, innerPrev = null;
            for (int s = 0; s <= 27; s++) {
                // `span` plays the role of `k` in the ring profile, with +0.17 lifting the ribbon
                // just in front of the funnel wall. The width is zero at both ends, and stream % 4
                // picks one of four thicknesses.
                double k = s / 27.0, span = 0.98 - spiral * k * 0.88, angle = start + span * 4.2 + 0.055 * Math.sin(k * 16.0 + stream + spin * 3.0), r = (2.31 * span + 0.045 * Math.cos(stream + k * 21.0)) * aperture, z = (0.17 - 2.65 * Math.pow(1.0 - span, 2.7) - depth * (1.0 - span) + 0.06 * Math.sin(angle * 3.0 + spin)) * aperture, width = (0.004 + 0.022 * (stream % 4)) * Math.sin(k * Math.PI);
                Vec3 outer = point(p, right, front, r, angle, z), inner = point(p, right, front, r - width, angle, z);
                if (s > 0) {
                    int color = blend(deep, stream % 8 == 0 ? edge : core, Math.pow(0.5 + 0.5 * Math.cos(stream * 3.2 - k * 5.0 + spin * 2.0), 2.0) * span);
                    scene.tri(outerPrev, outer, inner, color); scene.tri(outerPrev, inner, innerPrev, color);
                }
                outerPrev = outer; innerPrev = inner;
            }
        }

        // Streaking filaments inside the tunnel while it is deep.
        if (depth > 1.0) for (int thread = 0; thread < 130; thread++) {
            // Each filament moves from 15 units behind the center plane to 1 unit in front of it
            // as spin advances, wrapping at the end.
            double k = (thread * 0.618034 + spin * 0.25) % 1.0, rail = -15.0 + 16.0 * k;
            double radius = (2.18 + 0.07 * rail) * (0.8 + 0.19 * Math.sin(thread * 4.91)), threadAngle = thread * 2.4 + spin * 0.12;
            Vec3 head = point(p, right, front, radius, threadAngle, rail), tail = point(p, right, front, radius - 0.06, threadAngle - 0.036, rail - 0.92 * k), side = point(p, right, front, radius + 0.024, threadAngle + 0.023, rail - 0.04);
            int color = blend(0x210511, thread % 9 == 0 ? edge : core, Math.min(1.0, depth / 20.0) * Math.sin(Math.PI * k));
            // `blend` drops alpha, so it is restored here to match the opaque tail color.
            scene.smooth(head, tail, side, 0xFF000000 | color, 0xFF1E0605, 0xFF000000 | color);
        }

        // Embers drift out of the opening, shrinking as they go.
        for (int i = 0; i < 96; i++) {
            // `k` is each ember's life fraction, staggered by the golden ratio. At k = 0 an ember
            // starts at 2.38·aperture and 0.4 in front. It drifts to 0.47·aperture and 1.15 in
            // front while its size falls to zero, then wraps.
            double k = (i * 0.618034 + t * (0.2 + 0.05 * Math.sin(i))) % 1.0, ember = i * 2.4 + k * 1.8;
            Vec3 s = point(p, right, front, (2.38 - k * 1.91) * aperture, ember, 0.4 + 0.75 * k);
            double size = 0.025 * (1.0 - k);
            scene.tri(s, s.add(0, size * 2, 0), s.add(right.scale(size)), i % 3 == 0 ? edge : core);
        }
    }
}
