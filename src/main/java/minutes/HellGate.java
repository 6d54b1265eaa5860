/*
 * Builds a circular gate out of triangles added to a Scene, in a local frame where side runs along
 * axis, height is world up and depth runs along facing. radial places points on circles in the
 * side-height plane, plate makes a closed box over an annular sector, and ring repeats plate 48
 * times for a full circle. machine layers rings, 48 segments whose lights and bulges follow repair
 * progress, the run's infection and the broken flag, plus legs and hanging cables on both sides.
 * It reads FiveMinutes.run, so a run must exist while it draws.
 */
package minutes;

import net.minecraft.world.phys.Vec3;

final class HellGate {
    private final Scene mesh; private final Vec3 center, axis, facing;
    private static final int STEEL = 0x837C78, ASH = 0xB1AAA1, IRON = 0x403C43, DARK = 0x1B1923, OIL = 0x28252E;
    private HellGate(Scene mesh, Vec3 center, Vec3 axis, Vec3 front) {this.mesh = mesh; this.center = center; this.axis = axis; facing = front;}
    Vec3 at(double side, double height, double depth) {return center.add(axis.scale(side)).add(0, height, 0).add(facing.scale(depth));}
    /**
     * Angle 0 points straight up and angles grow toward +axis, since the sine goes to side and the
     * cosine to height.
     */
    Vec3 radial(double radius, double angle, double depth) {return at(radius * Math.sin(angle), radius * Math.cos(angle), depth);}
    /**
     * Splits the quad a-b-c-d into triangles a-b-c and c-d-a, so corners must be given in order
     * around the edge.
     */
    void face(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb) {mesh.tri(a, b, c, rgb); mesh.tri(c, d, a, rgb);}
    /**
     * Front and back sector faces plus four side faces, twelve triangles per plate.
     */
    void plate(double inner, double outer, double a0, double a1, double back, double front, int rgb) {
        var fa = radial(inner, a0, front); var fb = radial(inner, a1, front); var fc = radial(outer, a1, front); var fd = radial(outer, a0, front);
        var ba = radial(inner, a0, back); var bb = radial(inner, a1, back); var bc = radial(outer, a1, back); var bd = radial(outer, a0, back);
        face(fa, fb, fc, fd, rgb); face(ba, bb, bc, bd, rgb); face(fa, fb, bb, ba, rgb); face(fc, fd, bd, bc, rgb); face(fa, fd, bd, ba, rgb); face(fb, fc, bc, bb, rgb);
    }
    /**
     * Each of the 48 plates spans PI/24, so together they close the full circle.
     */
    void ring(double inner, double outer, double back, double front, int rgb) {for (int i = 0; i < 48; i++) plate(inner, outer, i * Math.PI / 24, (i + 1) * Math.PI / 24, back, front, rgb);}
    static void draw(Scene mesh, Vec3 center, Vec3 axis, Vec3 front, double t, int integrity, boolean broken) {new HellGate(mesh, center, axis, front).machine(t, integrity, broken);} 

    void machine(double time, int repair, boolean broken) {
        ring(2.42, 3.53, -.52, .28, DARK);
        ring(3.38, 3.57, -.45, .36, STEEL);
        ring(2.53, 2.64, -.18, .49, IRON);
        // breath swings between 0 and the infection level, faster when broken, and scales how far
        // segments bulge.
        double pressure = FiveMinutes.run.infection(), breath = pressure * (.5 + .5 * Math.sin(time * (broken ? 4.1 : 1.7)));
        for (int i = 0; i < 48; i++) {
            // fixed lights the first share of segments in order: with repair 50, i * 100 < 2400
            // holds for i below 24. infected uses (i * 19) % 48, which visits every residue, so a
            // pressure of 0.25 marks 12 scattered segments.
            double angle = i * Math.PI / 24; boolean fixed = !broken && i * 100 < repair * 48, infected = pressure > 0 && (i * 19) % 48 < pressure * 48;
            int light = fixed ? 0x5CFFF2 : broken ? 0xFF4D1F : infected ? 0xE34C39 : 0x242326, color = i % 4 == 0 ? 0x89817D : i % 3 == 0 ? 0x534F55 : 0x66626A;
            double flex = (fixed ? .007 : .039) * breath; double tooth = i == 5 ? .17 : 0;
            plate(2.44 - flex - tooth, 2.54, angle - .06, angle + .06, .18, .56 + flex + tooth, i % 4 == 0 ? light : i == 5 ? 0xD1A882 : 0x81524F);
            // Infected, unfixed segments with i % 4 == 2 grow an outward tendril of 8 bones whose
            // radius shrinks toward the tip.
            if (!fixed && infected && i % 4 == 2) {var prev = radial(2.61, angle, .528); for (int j = 1; j <= 8; j++) {var next = radial(2.61 + j * .109, angle + .025 * Math.sin(i * 61 + j * 2) + .008 * j, .532); double r = (10 - j) * .0029; mesh.bone(prev, next, r + .003, r, j % 3 == 0 ? 0xB8321E : 0x73201B); prev = next;}}
            plate(2.65, 3.37, angle - .059, angle + .059, .26, .46, color);
            plate(2.73, 3.30, angle - .053, angle + .053, .46, .48, OIL);
            plate(2.78, 3.25, angle - .038, angle + .038, .48, .50, IRON);
            plate(2.81, 3.20, angle - .015, angle + .015, .50, .515 + flex, light);
            if (fixed) plate(2.66, 3.36, angle + .057, angle + .061, .30, .501, 0x97FFF5);
            plate(3.42, 3.51, angle - .047, angle + .047, .36, .39, infected && i % 6 == 0 ? 0xFFAE5E : DARK);
            // Every fourth segment gets a raised housing, six stacked ribs and two pins along
            // facing.
            if (i % 4 == 0) {
                plate(2.61, 3.73, angle - .096, angle + .096, .39, .68, IRON); plate(2.67, 3.68, angle - .077, angle + .077, .68, .72, ASH); plate(2.87, 3.55, angle - .061, angle + .061, .72, .75, DARK);
                for (int j = 0; j < 6; j++) {double r = 2.91 + j * .106; plate(r, r + .044, angle - .052, angle + .052, .75, .79, j == 0 ? light : STEEL);}
                for (int side : new int[]{-1, 1}) {var pin = radial(2.76, angle + .048 * side, .725); mesh.bone(pin, pin.add(facing.scale(.073)), .049, .043, IRON);}
            }
        }
        // Legs, braces and cables are mirrored across the axis (mirror) and placed in front of and
        // behind the ring (zSide).
        for (int mirror : new int[]{-1, 1}) {
            for (int zSide : new int[]{-1, 1}) {
                double offset = zSide * .72; var foot = at(mirror * 2.84, -3.24, offset); var head = at(mirror * 3.24, -.86, offset);
                mesh.bone(foot, head, .33, .22, IRON); mesh.bone(foot, foot.lerp(head, .61), .355, .302, STEEL); mesh.bone(foot.lerp(head, .61), foot.lerp(head, .67), .32, .32, 0x9A5130); mesh.bone(head, at(mirror * 3.24, -.86, 0), .21, .24, OIL);
                mesh.bone(at(mirror * 1.45, -3.40, offset), foot.lerp(head, .58), .143, .14, 0x655456);
            }
            // Four cables per side hang from the ring's edge, each 15 bones dropping 3.2 in height
            // and bowing outward.
            for (int j = 0; j < 4; j++) {var prev = at(3.23 * mirror, -.2, .53); for (int i = 1; i <= 15; i++) {double fraction = i / 15.0; var point = at(mirror * (3.23 + .65 * Math.sin(fraction * Math.PI) - .38 * fraction + .08 * Math.sin(fraction * 11 + j)), -.2 - 3.2 * fraction, .54 + .08 * j + .16 * Math.sin(fraction * Math.PI * 3 + j)); mesh.bone(prev, point, .046, .046, i % 6 == 0 ? STEEL : j == 0 ? 0x813A2E : OIL); prev = point;}}
        }
    }
}
