/*
 * Runs a scripted, non-pausing capture sequence as a screen, scaled in seconds from the tick
 * counter age. begin() opens it, hides the HUD, silences the hunt loops and plays the grab cue,
 * and removed() undoes the HUD and sound changes. view(partial) must run first each frame: it
 * stores frame and facing, which draw() and extractRenderState() then read to place the captor and
 * paint the vignette and blackouts.
 */
package minutes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

public final class Abduction extends Screen {
	static final int LENGTH = 104;
	private static final String[] CUES = {"stalker_grab", "hart_grab", "shroud_grab"};
	/**
	 * Indexed by kind: the height above the player's feet at which the camera is held, and which
	 * draw() subtracts again to find the captor's feet.
	 */
	private static final double[] HEIGHT = {2.34, 1.91, 1.76};
	/**
	 * Indexed by kind: the time in seconds at which the recoil pulse and the vignette flash peak.
	 */
	private static final double[] IMPACT = {0.34, 0.53, 0.72};
	final int kind;
	private final Vec3 start;
	private final Vec3 gate;
	private final Vec3 out;
	private final Vec3 side;
	private final Vec3 grip;
	private final Vec3 mark;
	private final double arc;
	private final boolean cut;
	private final SimpleSoundInstance sound;
	private final boolean hidden;
	private boolean restored;
	int age;
	private double frame;
	private Vec3 facing;

	public record View(Vec3 position, float yaw, float pitch) {
	}

	/**
	 * Smoothstep: the input is clamped to 0..1, then 3v² − 2v³ is applied, so 0.5 gives 0.5 and
	 * any negative input gives 0.
	 */
	private static double smooth(double t) {
		double v = Math.clamp(t, 0, 1);
		return v * v * (3 - 2 * v);
	}

	/**
	 * Gaussian bump that is 1 at center and about 0.37 one width away.
	 */
	private static double pulse(double t, double center, double width) {
		double x = (t - center) / width;
		return Math.exp(-x * x);
	}

	private Abduction(Rift.Shade mob) {
		super(Component.literal("Caught"));
		Minecraft c = FiveMinutes.mc();
		hidden = c.gui.hud.isHidden();
		kind = mob.index % 3;
		start = c.player.getEyePosition();
		out = Rift.front;
		gate = Rift.heart();
		// The out direction turned a quarter turn in the horizontal plane, so out (1,0,0) gives
		// side (0,0,1).
		side = new Vec3(-out.z, 0, out.x);
		Vec3 away = start.subtract(mob.p).multiply(1, 0, 1).normalize();
		// If the mob is straight above or below, normalize yields a zero vector, and the check
		// falls back to out.
		facing = away.lengthSqr() < .5 ? out : away;
		// The signed angle from out toward side, which view() unwinds to zero as the pull
		// progresses.
		arc = Math.atan2(facing.dot(side), facing.dot(out));
		grip = start.add(0, HEIGHT[kind] - c.player.getEyeHeight(), 0);
		mark = gate.add(out.scale(7.6)).add(0, -.53, 0);
		// Chooses a hard cut instead of a drag in four cases: the grip is under 3.1 along out from
		// the gate, more than 24 away from mark, or cannot see mark or the point 1.75 behind
		// itself.
		cut = grip.subtract(gate).dot(out) < 3.1
				|| grip.distanceToSqr(mark) > 24 * 24
				|| !Hunt.visible(grip, mark)
				|| !Hunt.visible(grip, grip.subtract(facing.scale(1.75)));
		SoundEvent event = SoundEvent.createVariableRangeEvent(
				Identifier.fromNamespaceAndPath("fiveminutes", CUES[kind]));
		sound = SimpleSoundInstance.forUI(event, 1, .84f);
	}

	static void begin(Rift.Shade mob) {
		Minecraft c = FiveMinutes.mc();
		// Starts only for a living player while no other screen is open.
		if (c.player == null || !c.player.isAlive() || c.gui.screen() != null) return;
		Abduction shot = new Abduction(mob);
		c.gui.setScreen(shot);
		// If the screen did not stay open or current() rejects it, the HUD and sounds are left
		// unchanged.
		if (current() != shot) return;
		// The HUD is toggled only if it was showing, and removed() compares against the saved
		// state to reverse this.
		if (!shot.hidden) c.gui.hud.toggle();
		// Stop the hunt's loops before the grab cue plays.
		for (String name : new String[]{"abyss", "breach"})
			c.getSoundManager().stop(Identifier.fromNamespaceAndPath("fiveminutes", name), null);
		c.getSoundManager().play(shot.sound);
	}

	public static Abduction current() {
		Minecraft c = FiveMinutes.mc();
		// Yields the screen only while the level still matches FiveMinutes.world, a run exists and
		// the screen has not already been restored.
		return c.gui.screen() instanceof Abduction a
				&& c.level == FiveMinutes.world && FiveMinutes.run != null && !a.restored ? a : null;
	}

	static void abort() {
		if (FiveMinutes.mc().gui.screen() instanceof Abduction a) a.onClose();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void removed() {
		// The flag makes a second call do nothing, so the HUD is never toggled back twice.
		if (restored) return;
		restored = true;
		Minecraft c = FiveMinutes.mc();
		if (c.gui.hud.isHidden() != hidden) c.gui.hud.toggle();
		c.getSoundManager().stop(sound);
	}

	double time() {
		return frame;
	}

	public View view(float partial) {
		// Ticks become seconds at 20 per second, so age 30 with partial .5 gives 1.525.
		double t = frame = (age + partial) / 20.0;
		double recoil = pulse(t, IMPACT[kind] + .055, .085);
		// The pull eases from 0 at 1.2s to 1 at 2.68s. The fall starts at 2.39s, reaches 1 at 4.5s
		// and is not capped.
		double pull = smooth((t - 1.2) / 1.48);
		double fall = Math.max(0, (t - 2.39) / 2.11);
		double spin = arc * (1 - pull) + .042 * Math.sin(9 * t + kind) * recoil;
		facing = out.scale(Math.cos(spin)).add(side.scale(Math.sin(spin)));
		Vec3 eye = start.lerp(grip, smooth(t / .24));
		// In cut mode the eye stays at the grip until 1.67s and then jumps to mark. Otherwise it
		// slides there as the pull rises.
		eye = cut ? t < 1.67 ? eye : mark : eye.lerp(mark, pull);
		double strain = Math.sin(Math.PI * pull) + .38 * Math.sin(Math.PI * Math.min(1, fall));
		double bob = switch (kind) {
			case 0 -> .058 * Math.sin(16 * t) + .042 * Math.sin(27 * t);
			case 1 -> .15 * Math.abs(Math.sin(8.6 * t)) - .07;
			default -> .12 * Math.sin(t * 4.9);
		};
		double bend = (kind == 1 ? -1 : 1) * Math.sin(pull * Math.PI) * (cut ? 0 : .8);
		// Soft cap on how far the camera is dragged back.
		double travel = 11.8 * Math.pow(fall, 1.95);
		// With fall at 1 the raw travel is 11.8, which this eases to about 7.6 + 1.62 × 0.989 ≈
		// 9.2.
		if (travel > 7.6) travel = 7.6 + 1.62 * Math.tanh((travel - 7.6) / 1.62);
		eye = eye.add(0, bob * strain + .53 * smooth(fall * 1.37) + .084 * recoil, 0)
				.add(side.scale(bend + .085 * Math.sin(11 * t) * strain))
				.add(out.scale(-travel));
		double shake = Math.sin(37 * t) * recoil * 2.45;
		// Converts the facing vector to degrees with atan2(x, −z), then adds shake and a strain
		// sway.
		float yaw = (float) (Math.toDegrees(Math.atan2(facing.x, -facing.z))
				+ shake + strain * 1.6 * Math.sin(7 * t));
		float pitch = (float) (-3.6 * recoil + shake + strain * 2.4 * Math.sin(7.4 * t + kind)
				- 3.5 * Math.sin(Math.PI * Math.min(1, fall)));
		return new View(eye, yaw, pitch);
	}

	void draw(Scene mesh, Vec3 eye) {
		double t = frame;
		// From 3.35s to 4.51s the captor is pushed 3.83 further away and its feet rise by .22.
		double release = smooth((t - 3.35) / 1.16);
		// The reach starts at 2.33 and settles to 2.04 during the first .22s.
		double reach = 2.04 + .29 * (1 - smooth(t / .22)) + 3.83 * release;
		double turn = (kind == 1 ? -1 : 1) * .62 * Math.sin(Math.PI * smooth((t - 1.22) / 2.65));
		Vec3 feet = eye.subtract(facing.scale(reach))
				.add(side.scale(turn))
				.add(0, -HEIGHT[kind] + .22 * release, 0);
		Apparition body = new Apparition(mesh, feet, facing, t, 4.75 * t, kind);
		body.capture(kind, t, eye.subtract(facing.scale(3.83 * release + .078 * smooth((t - .88) / .52)))
				.add(side.scale(turn * .068)));
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mx, int my, float tick) {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float tick) {
		int w = g.guiWidth(), h = g.guiHeight();
		double t = frame;
		double impact = pulse(t, IMPACT[kind], .16);
		int tint = kind == 2 ? 0x210d30 : kind == 1 ? 0x420709 : 0x260109;
		// Draws one outline ring per five pixels of height, at least one. Alpha falls off
		// quadratically toward the centre and is raised by the impact pulse.
		int bands = Math.max(1, h / 5);
		for (int i = 0; i < bands; i++) {
			double a = (.49 + .33 * impact) * Math.pow(1 - (double) i / bands, 2);
			g.outline(i, i, w - 2 * i, h - 2 * i, (int) (a * 255) << 24 | tint);
		}
		// Fades in from black over the first .115s, and back to black from 4.48s to 4.91s.
		double black = Math.max(1 - smooth(t / .115), smooth((t - 4.48) / .43));
		if (cut) {
			// Fully black from 1.62s to 1.72s and clear again by 1.93s, which hides the jump to
			// mark at 1.67s.
			black = Math.max(black,
					smooth((t - 1.43) / .19) * (1 - smooth((t - 1.72) / .21)));
		}
		if (black > .003) g.fill(0, 0, w, h, (int) (black * 255) << 24);
	}
}
