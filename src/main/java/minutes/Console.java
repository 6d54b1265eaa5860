/*
 * Builds and draws a tilted control console in front of a rift, and maps the player's gaze onto
 * its two push keys. A private constructor derives a local frame (right, up, normal) from a heart
 * position and a facing, and at() turns panel coordinates into world points. Drawing helpers break
 * everything into triangles or boxes sent to a Scene, while the static entry points draw(),
 * objective(), button() and aim() each rebuild the same frame from their inputs. Only draw()
 * passes a non-null Scene, so the drawing methods must never run on panels made by button(), aim()
 * or objective().
 */
package minutes;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class Console {
    /**
     * Plain 0xRRGGBB colours with no alpha, passed straight to the Scene calls.
     */
    private static final int BLACK = 0x100f13;
    private static final int CASE = 0x353237;
    private static final int GUN = 0x564e4b;
    private static final int STEEL = 0x968675;
    private static final int EDGE = 0xb8a68a;
    private static final int BRASS = 0xb17336;
    private static final int GLASS = 0x130f10;
    private static final int LEMON = 0xffbd5a;
    private static final int RED = 0xff4632;
    private static final int TEAL = 0x70ffe2;
    private static final int DARK = 0x23191a;
    /**
     * Indexed by key: slot 0 is a display rather than a button, so its colour and tag entries are
     * placeholders.
     */
    private static final int[] BUTTONS = { 0, 0xffb446, 0xe44938 };
    private static final String[] TAGS = { "", "PURGE", "END" };
    private static final Vec3 Y = new Vec3(0.0, 1.0, 0.0);
    /**
     * Panel-space height of the key row, shared by drawing and hit testing so both line up.
     */
    private static final double KEY_Y = -0.357;
    /**
     * Panel depth of the key tops; hit() intersects the gaze with this plane and button() returns
     * points on it.
     */
    private static final double CAP = 0.092;
    private final Vec3 origin;
    private final Vec3 right;
    private final Vec3 up;
    private final Vec3 normal;
    private final Vec3 foot;
    private final Vec3 side;
    private final Vec3 front;
    private final Scene s;

    /**
     * side is face turned a quarter turn about the vertical axis, and foot is pushed 2.05 along
     * side, 2.53 along face and 3.6 down from p. right is side yawed 0.35 rad toward face, and out
     * is face yawed the same way. normal and up are out and Y tipped back by 0.20 rad, so the
     * three axes stay at right angles when face is a horizontal unit vector.
     */
    private Console(Scene scene, Vec3 p, Vec3 face) {
        s = scene;
        front = face;
        side = new Vec3(face.z, 0.0, -face.x);
        foot = p.add(side.scale(2.05)).add(front.scale(2.53)).add(0.0, -3.6, 0.0);
        origin = foot.add(0.0, 1.24, 0.0);
        double yaw = 0.35;
        double tilt = 0.20;
        right = side.scale(Math.cos(yaw)).add(front.scale(Math.sin(yaw)));
        Vec3 out = front.scale(Math.cos(yaw)).subtract(side.scale(Math.sin(yaw)));
        normal = out.scale(Math.cos(tilt)).add(Y.scale(Math.sin(tilt)));
        up = Y.scale(Math.cos(tilt)).subtract(out.scale(Math.sin(tilt)));
    }

    /**
     * Adds right*x + up*y + normal*z to origin but leaves out right.y. This holds only while right
     * is horizontal, which means face must have no vertical component.
     */
    private Vec3 at(double x, double y, double z) {
        return new Vec3(
                origin.x + right.x * x + up.x * y + normal.x * z,
                origin.y + up.y * y + normal.y * z,
                origin.z + right.z * x + up.z * y + normal.z * z);
    }

    /**
     * Key 0 sits at -0.565, key 1 at 0 and key 2 at 0.565.
     */
    private static double keyX(int i) {
        return i == 0 ? -0.565 : (i - 1) * 0.565;
    }

    /**
     * Returns the world-space centre of key i's cap, on the plane at depth CAP.
     */
    static Vec3 button(int i) {
        return new Console(null, Rift.heart(), Rift.front).at(keyX(i), KEY_Y, CAP);
    }

    /**
     * Gives -1 whenever there is no run, base, player or level. It builds the frame from
     * Rift.heart() and Rift.front, so it matches the drawn keys only when draw received that same
     * heart and front.
     */
    static int aim() {
        if (FiveMinutes.run == null || FiveMinutes.base == null
                || FiveMinutes.mc().player == null || FiveMinutes.mc().level == null) return -1;
        LocalPlayer player = FiveMinutes.mc().player;
        return new Console(null, Rift.heart(), Rift.front).hit(player.getEyePosition(), player.getLookAngle());
    }

    /**
     * Intersects the gaze ray with the plane CAP in front of the origin, then tests the hit point
     * against the key row in panel coordinates.
     */
    private int hit(Vec3 eye, Vec3 dir) {
        double dot = dir.dot(normal);
        // Rejects rays that point away from the face or graze it at a shallow angle.
        if (dot >= -0.05) return -1;
        // Solves eye + dir*distance for the cap plane. For example, an eye 2 units out along the
        // normal looking straight in (dot -1) gives (0.092 - 2) / -1 = 1.908.
        double distance = (CAP - eye.subtract(origin).dot(normal)) / dot;
        if (distance < 0.0 || distance > 5.5) return -1;
        Vec3 delta = eye.add(dir.scale(distance)).subtract(origin);
        // The hit must lie within 0.145 above or below the row centre.
        if (Math.abs(delta.dot(up) - KEY_Y) > 0.145) return -1;
        double x = delta.dot(right);
        // Only keys 1 and 2 can be returned, each with a half-width of 0.257. A point at x = 0.4
        // falls within 0.257 of 0.565 and picks key 2.
        for (int i = 1; i < 3; i++) if (Math.abs(x - keyX(i)) <= 0.257) return i;
        return -1;
    }

    /**
     * Splits the quad along the a-c diagonal, so a, b, c, d must go around the outline in order.
     */
    private void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb) {
        s.tri(a, b, c, rgb); s.tri(a, c, d, rgb);
    }

    /**
     * Draws a flat rectangle centred on (x, y) at depth z, facing along the normal.
     */
    private void rect(double x, double y, double z, double w, double h, int rgb) {
        double a = x - w * 0.5, b = x + w * 0.5, c = y - h * 0.5, d = y + h * 0.5;
        quad(at(a, c, z), at(b, c, z), at(b, d, z), at(a, d, z), rgb);
    }

    /**
     * Draws a box whose front face sits at depth z and whose back face lies depth further behind
     * it; all six faces share the colour.
     */
    private void block(double x, double y, double z, double w, double h, double depth, int rgb) {
        double left = x - w * 0.5, right = x + w * 0.5, bottom = y - h * 0.5;
        double top = y + h * 0.5, back = z - depth;
        Vec3 a = at(left, bottom, z);
        Vec3 b = at(right, bottom, z);
        Vec3 c = at(right, top, z);
        Vec3 d = at(left, top, z);
        Vec3 e = at(left, bottom, back);
        Vec3 f = at(right, bottom, back);
        Vec3 g = at(right, top, back);
        Vec3 h0 = at(left, top, back);
        quad(a, b, c, d, rgb); quad(e, f, g, h0, rgb);
        quad(a, b, f, e, rgb); quad(d, c, g, h0, rgb);
        quad(a, d, h0, e, rgb); quad(b, c, g, f, rgb);
    }

    /**
     * Draws a flat strip of the given width from (x, y) to (u, v). Equal endpoints make len zero
     * and the offsets divide by zero.
     */
    private void line(double x, double y, double u, double v, double z, double width, int color) {
        double len = Math.hypot(u - x, v - y);
        // (a, b) is the segment direction turned a quarter turn and scaled to half the width. From
        // (0,0) to (1,0) with width 0.2 this gives a = 0 and b = -0.1.
        double a = (v - y) * width * 0.5 / len;
        double b = (x - u) * width * 0.5 / len;
        quad(at(x - a, y - b, z), at(x + a, y + b, z), at(u + a, v + b, z), at(u - a, v - b, z), color);
    }

    // 3x5 glyphs: five rows of three bits, top row in the highest bits
    private static int glyph(char ch) {
        // Characters without a case return 0, which text() draws as a blank cell that still takes
        // up its slot.
        return switch (ch) {
            case '0' -> 0x7b6f; case '1' -> 0x2c97; case '2' -> 0x73E7;
            case '3' -> 0x73CF; case '4' -> 0x5bc9; case '5' -> 0x79cf;
            case '6' -> 0x79ef; case '7' -> 0x7292; case '8' -> 0x7bef;
            case '9' -> 0x7bcf; case 'A' -> 0x2bed; case 'B' -> 0x6bae;
            case 'D' -> 0x6b6e; case 'E' -> 0x79a7; case 'G' -> 0x396b;
            case 'H' -> 0x5bed; case 'I' -> 0x7497; case 'L' -> 0x4927;
            case 'M' -> 0x5fed; case 'N' -> 0x5ffd; case 'P' -> 0x6ba4;
            case 'R' -> 0x6bad; case 'S' -> 0x79cf; case 'T' -> 0x7492;
            case 'U' -> 0x5b6f; case '%' -> 0x52A5; default -> 0;
        };
    }

    /**
     * Draws centred text from 3x5 glyphs. Each character steps four pixels (three plus a gap), and
     * the five rows run from y + 2 pixels down to y - 2 pixels.
     */
    private void text(String str, double x, double y, double z, double pixel, int color) {
        // Total width is length*4 - 1 pixels, because the last character has no trailing gap.
        // "TIME" at 0.0105 spans 15 pixels, so start = -0.460 - 0.07875.
        double start = x - (str.length() * 4 - 1) * pixel * 0.5;
        for (int i = 0; i < str.length(); i++) {
            int g = glyph(str.charAt(i));
            for (int j = 0; j < 5; j++) {
                // Row j is taken from bits 12-j*3 up, so j = 0 is the top row.
                int row = (g >> (12 - j * 3)) & 7;
                for (int k = 0; k < 3; k++) if ((row & (4 >> k)) != 0) {
                    // Runs of adjacent lit bits become a single rect. A row of 110 yields one rect
                    // two pixels wide, centred at 1.0 pixel into the cell.
                    int stop = k + 1;
                    while (stop < 3 && (row & (4 >> stop)) != 0) stop++;
                    rect(start + (i * 4 + (k + stop) * 0.5) * pixel, y + (2 - j) * pixel, z, (stop - k) * pixel, pixel, color);
                    // Jumps past the run so that the loop's increment lands on the first unlit
                    // bit, or ends the row.
                    k = stop - 1;
                }
            }
        }
    }

    /**
     * One bit per segment, with bit i matching segment index i in digit().
     */
    private static final int[] SEVEN = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
    /**
     * Index into CELLS; characters not found here are skipped by requestSign().
     */
    private static final String LETTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_";

    /**
     * n must be 0 to 9 or SEVEN throws an out-of-bounds error. Unlit segments are drawn dark
     * instead of being left out.
     */
    private void digit(int n, double x, double y, int glow) {
        int bits = SEVEN[n];
        for (int i = 0; i < 7; i++) {
            boolean flat = i == 0 || i == 3 || i == 6;
            // Vertical offset in steps of 0.046: segment 0 at the top (+2), 3 at the bottom (-2),
            // 6 in the middle, 1 and 5 in the upper half, 2 and 4 in the lower half.
            int offset = i == 0 ? 2 : i == 3 ? -2 : i == 6 ? 0 : i == 1 || i == 5 ? 1 : -1;
            rect(x + (flat ? 0.0 : (i == 1 || i == 2 ? 0.051 : -0.051)), y + 0.046 * offset, 0.04,
                    flat ? 0.081 : 0.021, flat ? 0.021 : 0.068, (bits & (1 << i)) == 0 ? 0x361b15 : glow);
        }
    }

    /**
     * Draws the timer, the dial, the integrity gauge and the blight bar. Every value is read from
     * FiveMinutes.run, so the run must be non-null.
     */
    private void meters(double t, double infection) {
        // In BREACH the timer counts the breach time remaining; otherwise the repair time left.
        // Capping at 5999 keeps the tens-of-minutes digit at 9 or below, so the display reads
        // 99:59 at most.
        int seconds = Math.min(5999, FiveMinutes.run.phase == Challenge.Phase.BREACH
                ? FiveMinutes.run.remaining() : FiveMinutes.run.seconds());
        // The digits turn red in the final minute.
        int amber = seconds < 60 ? RED : LEMON;
        block(-0.466, 0.230, 0.027, 0.786, 0.406, 0.038, BLACK);
        rect(-0.466, 0.230, 0.029, 0.751, 0.370, GLASS);
        text("TIME", -0.460, 0.368, 0.037, 0.0105, EDGE);
        // 125 seconds splits into the digits 0, 2, 0, 5 and reads as 02:05.
        digit(seconds / 600, -0.744, 0.190, amber);
        digit(seconds / 60 % 10, -0.582, 0.190, amber);
        digit(seconds % 60 / 10, -0.350, 0.190, amber);
        digit(seconds % 10, -0.188, 0.190, amber);
        // The two colon dots are lit for the first 60% of each whole unit of t, and dim for the
        // rest.
        for (int k : new int[] { -1, 1 }) rect(-0.466, 0.190 + 0.044 * k, 0.040,
                0.028, 0.028, (t % 1.0) < 0.60 ? amber : 0x50241a);
        double x = 0.166;
        double y = 0.226;
        s.bone(at(x, y, 0.007), at(x, y, 0.047), 0.212, 0.195, GUN);
        s.bone(at(x, y, 0.047), at(x, y, 0.056), 0.184, 0.178, 0xdcc598);
        // There are 24 ticks spaced 15 degrees apart. Even ticks start further in and are thicker,
        // and ticks 20 to 23 are red.
        for (int k = 0; k < 24; k++) {
            double a = Math.PI * k / 12.0;
            double u = Math.sin(a);
            double v = Math.cos(a);
            double r = k % 2 == 0 ? 0.116 : 0.139;
            line(x + u * r, y + v * r, x + u * 0.156, y + v * 0.156,
                    0.060, k % 2 == 0 ? 0.013 : 0.006, k > 19 ? 0xa92c1c : BLACK);
        }
        // The hand goes once around per minute. With sin on x and cos on y, 0 seconds points up
        // and 15 seconds points right.
        double a = Math.PI * 2.0 * (seconds % 60) / 60.0;
        line(x - Math.sin(a) * 0.043, y - Math.cos(a) * 0.043,
                x + Math.sin(a) * 0.134, y + Math.cos(a) * 0.134, 0.064, 0.018, 0xbf2114);
        s.bone(at(x, y, 0.065), at(x, y, 0.078), 0.024, 0.020, BLACK);
        block(0.628, 0.230, 0.027, 0.450, 0.403, 0.040, DARK);
        rect(0.628, 0.230, 0.031, 0.423, 0.377, 0x081817);
        text("SEAL", 0.628, 0.350, 0.037, 0.013, EDGE);
        text(FiveMinutes.run.integrity + "%", 0.628, 0.215, 0.038, 0.023, TEAL);
        // Cell i lights when i*10 < integrity, so an integrity of 45 lights five cells.
        for (int i = 0; i < 10; i++) rect(0.460 + i * 0.037, 0.091, 0.039,
                0.029, 0.041, i * 10 < FiveMinutes.run.integrity ? TEAL : 0x224740);
        text("BLIGHT", -0.690, -0.079, 0.033, 0.013, EDGE);
        // Cells light while i < infection*20, so 0.5 lights ten. Cells 0 to 7 are lemon, 8 to 13
        // orange and 14 to 19 red.
        for (int i = 0; i < 20; i++) {
            int on = i < 8 ? LEMON : i < 14 ? 0xff8021 : RED;
            rect(-0.440 + i * 0.065, -0.079, 0.033, 0.053, 0.063,
                    i < infection * 20 ? on : 0x422724);
        }
    }

    // 5x7 glyphs in the order of LETTERS, one row of five bits per entry
    private static final int[][] CELLS = {
            { 0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E }, { 0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E },
            { 0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F }, { 0x1E, 0x01, 0x01, 0x0E, 0x01, 0x01, 0x1E },
            { 0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02 }, { 0x1F, 0x10, 0x10, 0x1E, 0x01, 0x01, 0x1E },
            { 0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E }, { 0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08 },
            { 0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E }, { 0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C },
            { 0x0E, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11 }, { 0x1E, 0x11, 0x11, 0x1E, 0x11, 0x11, 0x1E },
            { 0x0E, 0x11, 0x10, 0x10, 0x10, 0x11, 0x0E }, { 0x1E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1E },
            { 0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x1F }, { 0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x10 },
            { 0x0E, 0x11, 0x10, 0x17, 0x11, 0x11, 0x0F }, { 0x11, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11 },
            { 0x0E, 0x04, 0x04, 0x04, 0x04, 0x04, 0x0E }, { 0x07, 0x02, 0x02, 0x02, 0x02, 0x12, 0x0C },
            { 0x11, 0x12, 0x14, 0x18, 0x14, 0x12, 0x11 }, { 0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x1F },
            { 0x11, 0x1B, 0x15, 0x15, 0x11, 0x11, 0x11 }, { 0x11, 0x19, 0x19, 0x15, 0x13, 0x13, 0x11 },
            { 0x0E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E }, { 0x1E, 0x11, 0x11, 0x1E, 0x10, 0x10, 0x10 },
            { 0x0E, 0x11, 0x11, 0x11, 0x15, 0x12, 0x0D }, { 0x1E, 0x11, 0x11, 0x1E, 0x14, 0x12, 0x11 },
            { 0x0F, 0x10, 0x10, 0x0E, 0x01, 0x01, 0x1E }, { 0x1F, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04 },
            { 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E }, { 0x11, 0x11, 0x11, 0x11, 0x11, 0x0A, 0x04 },
            { 0x11, 0x11, 0x11, 0x15, 0x15, 0x15, 0x0A }, { 0x11, 0x11, 0x0A, 0x04, 0x0A, 0x11, 0x11 },
            { 0x11, 0x11, 0x0A, 0x04, 0x04, 0x04, 0x04 }, { 0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x1F },
            { 0, 0, 0, 0, 0, 0, 0x1F }
    };
    private static final int IRON_LIP = 0x675f57;

    /**
     * The posts and the case are drawn every time; readable decides whether the screen and the
     * goal text appear.
     */
    private void requestSign(boolean readable) {
        double x = -0.214, y = 0.757;
        for (int i : new int[] { -1, 1 })
            block(x + i * 0.495, 0.605, -0.112, 0.072, 0.201, 0.092, GUN);
        block(x, y, -0.046, 1.394, 0.272, 0.162, CASE);
        // Without readable, none of the run's goal state is touched.
        if (!readable) return;
        block(x, y, -0.026, 1.354, 0.235, 0.023, STEEL);
        rect(x, y, -0.021, 1.320, 0.202, 0x06130e);
        // Uppercasing with Locale.ROOT keeps the letters within LETTERS whatever the default
        // locale is.
        String goal = FiveMinutes.run.goal(FiveMinutes.run.focus).toUpperCase(Locale.ROOT);
        int width = goal.length() * 6 - 1;
        // Each character takes six columns, minus the final gap. The pixel size is capped at 0.020
        // and shrinks so the text fits 1.240; Math.max guards an empty goal, whose width is -1.
        // Twelve characters give width 71 and px of about 0.01746.
        double px = Math.min(0.020, 1.240 / Math.max(1, width));
        double py = Math.min(0.021, px * 1.33);
        double start = x - width * px * 0.5;
        // Characters before the first space use lemon and the rest use mint. With no space, lead
        // is -1 and the whole goal is mint.
        int lead = goal.indexOf(' ');
        for (int i = 0; i < goal.length(); i++) {
            int k = LETTERS.indexOf(goal.charAt(i));
            // Spaces and other characters not in LETTERS leave a blank slot but keep their
            // spacing.
            if (k < 0) continue;
            // Focus 4 replaces both colours with a single one.
            int c = FiveMinutes.run.focus == 4 ? 0xc5a5ff
                    : i < lead ? LEMON : 0xa4ffcf;
            for (int row = 0; row < 7; row++) {
                int bits = CELLS[k][row];
                for (int col = 0; col < 5; col++) if ((bits & (0x10 >> col)) != 0) {
                    int end = col + 1;
                    while (end < 5 && (bits & (0x10 >> end)) != 0) end++;
                    // Row 0 sits at y + 3*py, so the seven rows are centred on y. Runs of lit
                    // columns merge into one rect, as in text().
                    rect(start + (i * 6 + (col + end) * 0.5) * px,
                            y + (3 - row) * py, -0.016, (end - col) * px, py, c);
                    col = end - 1;
                }
            }
        }
    }

    /**
     * Slot 0 is a readout showing a teal cross and the remaining count. Slots 1 and 2 are keys,
     * drawn highlighted when they match cursor; -1 highlights none.
     */
    private void controls(int cursor, double t) {
        double slot = keyX(0);
        block(slot, KEY_Y, 0.028, 0.537, 0.287, 0.052, STEEL);
        block(slot, KEY_Y, 0.050, 0.506, 0.259, 0.030, BLACK);
        rect(slot, KEY_Y, 0.052, 0.493, 0.244, 0x11191b);
        line(slot + 0.008, KEY_Y + 0.031, slot + 0.071, -0.388, 0.059, 0.012, TEAL);
        line(slot + 0.008, -0.388, slot + 0.071, KEY_Y + 0.031, 0.059, 0.012, TEAL);
        text(Integer.toString(FiveMinutes.run.remainingCount(FiveMinutes.run.focus)),
                slot + 0.156, KEY_Y, 0.060, 0.020, 0xffe7c2);
        for (int i = 1; i < 3; i++) {
            double x = keyX(i);
            boolean selected = i == cursor;
            // Only key 1 has a cooldown state, which swaps its colour and tag.
            boolean cooling = i == 1 && FiveMinutes.run.purgeCooldown > 0;
            block(x, KEY_Y, 0.028, 0.537, 0.287, 0.052, selected ? 0xffecad : STEEL);
            block(x, KEY_Y, 0.050, 0.506, 0.259, 0.030, BLACK);
            int color = cooling ? 0x895334 : BUTTONS[i];
            block(x, KEY_Y, 0.092, 0.451, 0.202, 0.050, color);
            rect(x, KEY_Y + 0.086, 0.094, 0.430, 0.014, selected ? 0xffffff : EDGE);
            rect(x, KEY_Y - 0.086, 0.094,
                    0.430, 0.016, cooling ? DARK : 0x4b352c);
            // Divides the cooldown by 20, rounding up: 21 shows "2S" and 20 shows "1S".
            String tag = cooling ? (FiveMinutes.run.purgeCooldown + 19) / 20 + "S" : TAGS[i];
            text(tag, x, KEY_Y, 0.096, 0.014, BLACK);
            rect(x, KEY_Y + 0.140, 0.045, 0.110, 0.018, selected ? 0xfff9c8 : color);
        }
    }

    /**
     * Draws the world-aligned base first with s.add, then the panel body in panel space, then the
     * beacon. detail adds screws, side handles and floor cables.
     */
    private void chassis(double t, double infection, boolean detail) {
        // These boxes are offset from foot along world axes rather than along the panel frame.
        s.add(foot.x - .570, foot.y - .066, foot.z - .390, 1.14, .160, .780, CASE);
        s.add(foot.x - .350, foot.y + .090, foot.z - .260, .700, .575, .520, GUN);
        s.add(foot.x - .390, foot.y + .130, foot.z - .290, .780, .084, .580, BLACK);
        for (int i = 0; i < 4; i++) {
            Vec3 v = foot.add(front.scale(.280)).add(0, .310 + i * .065, 0);
            // The slats are world-axis boxes, so their long side goes along x when side points
            // mostly east-west, and along z otherwise.
            boolean east = Math.abs(side.x) > .5;
            double w = east ? .550 : .070, d = east ? .070 : .550;
            s.add(v.x - w / 2, v.y, v.z - d / 2, w, .029, d, BLACK);
        }
        // Stacked blocks, each a little smaller and further forward, make up the bezel layers.
        block(0, 0, -0.052, 1.940, 1.190, 0.345, CASE);
        block(0, 0, -0.019, 1.922, 1.153, 0.050, STEEL);
        block(0, 0, 0.001, 1.866, 1.104, 0.030, BLACK);
        block(0, 0, 0.012, 1.810, 1.061, 0.017, CASE);
        block(0, 0.515, 0.032, 1.830, 0.081, 0.040, BLACK);
        // There are 22 diagonal brass stripes on the top bar, from x = -0.880 to 0.821.
        for (int i = 0; i < 22; i++) {
            double x = -0.880 + i * 0.081;
            line(x, 0.487, x + 0.043, 0.544, 0.035, 0.028, BRASS);
        }
        Vec3 cap = at(0.660, 0.574, -0.200);
        // The flash rate climbs from 4 to 13 as infection goes from 0 to 1; below 0.18 the beacon
        // stays dark.
        double flash = .5 + .5 * Math.sin(t * (4.0 + infection * 9.0));
        s.bone(cap, cap.add(0, .094, 0), .112, .127, BLACK);
        s.bone(cap.add(0, .094, 0), cap.add(0, .224, 0), .104, .097,
                infection < .18 ? 0x5e2420 : flash > .51 ? RED : 0x9a2718);
        s.bone(cap.add(0, .224, 0), cap.add(0, .250, 0), .118, .095, IRON_LIP);
        // Everything below this line is drawn only when the viewer is near.
        if (!detail) return;
        for (int k : new int[] { -1, 1 }) {
            for (int h : new int[] { -1, 1 })
                s.bone(at(.871 * k, .447 * h, .011),
                        at(.871 * k, .447 * h, .011).add(normal.scale(.038)), .023, .020, EDGE);
            double x = k * .933;
            Vec3 lower = at(x, -.209, -.143), upper = at(x, .201, -.143);
            Vec3 a = at(k * 1.042, -.195, -.117), b = at(k * 1.042, .185, -.117);
            s.bone(lower, a, .036, .032, STEEL);
            s.bone(a, b, .032, .032, GUN);
            s.bone(b, upper, .032, .036, STEEL);
        }
        // Each cable runs 16 segments from the lower right of the panel outward and back along the
        // ground. Its height falls as (1-f)^7 to 0.051 at the end, and every fifth segment is
        // steel.
        for (int c = 0; c < 2; c++) {
            Vec3 last = at(.710 + c * .130, -.530, -.190);
            for (int j = 1; j <= 16; j++) {
                double f = j / 16.0;
                // The side offset swings by 0.310*sin(1.7*pi*f), so the cable curves sideways as
                // it trails away.
                Vec3 q = foot.add(side.scale(.700 + .130 * c + .310 * Math.sin(Math.PI * f * 1.7)))
                        .add(front.scale(-.180 - f * 2.000)).add(0, .051 + .590 * Math.pow(1 - f, 7), 0);
                s.bone(last, q, .038, .038, j % 5 == 0 ? STEEL : c == 0 ? 0x84322a : BLACK);
                last = q;
            }
        }
    }


    /**
     * Draws the current focus icon just left of the count on slot 0, through the pose stack rather
     * than the Scene.
     */
    static void objective(LevelRenderContext ctx, Vec3 heart, Vec3 front) {
        Console panel = new Console(null, heart, front);
        Vec3 eye = ctx.levelState().cameraRenderState.pos;
        Vec3 pos = panel.at(keyX(0) - 0.121, KEY_Y, 0.075).subtract(eye);
        // Skips drawing beyond 24 blocks (576 squared), or when the camera is behind the panel
        // face.
        if (pos.lengthSqr() > 576.0 || pos.dot(panel.normal) >= 0.0) return;
        PoseStack pose = ctx.poseStack();
        pose.pushPose();
        try {
            pose.translate(pos.x, pos.y, pos.z);
            // Turns the icon to face along the panel normal, then tips it back by 0.20 to match
            // the panel tilt.
            pose.mulPose(new Matrix4f().rotationY((float) Math.atan2(
                    panel.normal.x, panel.normal.z))
                    .rotateX(-0.20f));
            PlayerSkin skin = Souls.face(FiveMinutes.run.focus);
            if (skin != null) {
                RenderType type = RenderTypes.entityCutout(skin.body().texturePath());
                ctx.submitNodeCollector().submitCustomGeometry(pose, type, (matrix, out) -> {
                    // Layer 0 is the base face and layer 1 a second face region sampled at u =
                    // 40/64. The second layer sits 0.003 forward and slightly larger, so it covers
                    // the first.
                    for (int layer = 0; layer < 2; ++layer) {
                        float u = (layer == 0 ? 8 : 40) / 64.0f;
                        float v = 8 / 64.0f;
                        float z = .003f * layer;
                        float r = .095f + .004f * layer;
                        for (int corner = 0; corner < 4; ++corner) {
                            boolean right = corner == 1 || corner == 2;
                            boolean top = corner >= 2;
                            out.addVertex(matrix, right ? r : -r, top ? r : -r, z)
                                    .setColor(-1).setUv(u + (right ? 8 : 0) / 64.0f,
                                            v + (top ? 0 : 8) / 64.0f)
                                    .setOverlay(655360)
                                    .setLight(15728880)
                                    .setNormal(matrix, 0, 0, 1);
                        }
                    }
                });
            } else {
                // Without a skin, the item is flattened to a thin, panel-sized icon.
                pose.scale(.219f, .219f, .030f);
                ItemStackRenderState state = new ItemStackRenderState();
                FiveMinutes.mc().getItemModelResolver().updateForLiving(
                        state, Display.item(FiveMinutes.run.focus),
                        ItemDisplayContext.GUI, FiveMinutes.mc().player);
                state.submit(pose, ctx.submitNodeCollector(),
                        15728880, 655360, 0);
            }
        } finally {
            // Runs even if rendering throws, so the pushPose above is always matched.
            pose.popPose();
        }
    }

    /**
     * Distance sets the level of detail: nothing beyond 48, the chassis in detail under 14, a
     * readable sign from the front under 19, meters and keys from the front within 24, and key
     * selection under 7.
     */
    static void draw(Scene s, Vec3 heart, Vec3 front, double t, double infection) {
        if (FiveMinutes.run == null) return;
        Console panel = new Console(s, heart, front);
        // Treated as the vector from the panel origin to the viewer, for both the distance tests
        // and the facing tests.
        Vec3 toEye = panel.origin.add(s.dx, s.dy, s.dz).scale(-1.0);
        if (toEye.lengthSqr() > 48.0 * 48.0) return;
        panel.chassis(t, infection, toEye.lengthSqr() < 14.0 * 14.0);
        panel.requestSign(toEye.dot(panel.normal) > 0.0 && toEye.lengthSqr() < 19.0 * 19.0);
        // The meters and keys exist only on the front face, so viewers behind the panel see just
        // the chassis and the sign's back.
        if (toEye.dot(panel.normal) <= 0.0 || toEye.lengthSqr() > 24.0 * 24.0) return;
        panel.meters(t, infection);
        // Hit testing runs only at close range; further away no key is highlighted.
        panel.controls(toEye.lengthSqr() < 7.0 * 7.0 ? aim() : -1, t);
    }
}
