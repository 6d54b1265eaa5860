/*
 * Holds the state of a timed repair challenge. There are four task slots, one per tier, plus a
 * fifth soul goal at index 4. accept() credits deliveries, which add seconds and integrity and
 * replace any completed task. tick() counts the timer down during REPAIR, moves to BREACH when it
 * runs out, and moves to SURVIVED after 900 breach ticks. caught() turns a breach into OVERRUN,
 * and reaching 100 integrity seals the challenge.
 */
package minutes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

final class Challenge {
	enum Phase {
		REPAIR, BREACH, SEALED, OVERRUN, SURVIVED
	}

	record Request(String item, String label, int need) {
		/**
		 * For "logs", any id ending in _log or either nether stem matches. Any other item must
		 * match its minecraft: id exactly.
		 */
		boolean wants(String id) {
			if (item.equals("logs"))
				return id.matches("minecraft:([a-z_]+_log|crimson_stem|warped_stem)");
			return id.equals("minecraft:" + item);
		}
	}

	record Tier(String title, int seconds, int repair, List<Request> pool) {
	}

	/**
	 * Builds the label by turning underscores into spaces and capitalising the first letter, so
	 * "iron_ingot" gives "Iron ingot".
	 */
	private static Request req(String id, int n) {
		String s = id.replace('_', ' ');
		return new Request(id, Character.toUpperCase(s.charAt(0)) + s.substring(1), n);
	}

	/**
	 * Slot i always draws from TIERS[i]. Each tier gives its seconds and repair points when its
	 * request is completed.
	 */
	static final Tier[] TIERS = {
			new Tier("Easy", 18, 8, List.of(
					req("logs", 8), req("dirt", 24), req("cobblestone", 16),
					req("sand", 16), req("stick", 24), req("gravel", 8))),
			new Tier("Tricky", 36, 15, List.of(
					req("furnace", 2), req("torch", 16), req("glass", 6),
					req("charcoal", 6), req("chest", 3), req("bread", 3))),
			new Tier("Hard", 60, 26, List.of(
					req("iron_ingot", 4), req("bucket", 1), req("gold_ingot", 3),
					req("redstone", 8), req("lapis_lazuli", 6), req("shield", 1))),
			new Tier("Diabolical", 105, 50, List.of(
					req("diamond", 1), req("golden_apple", 1), req("ender_pearl", 2),
					req("obsidian", 3), req("enchanting_table", 1)))
	};

	final Request[] tasks = new Request[4];
	final int[] progress = new int[4];
	final Map<String, Integer> credited = new HashMap<>();
	final Random rng;
	/**
	 * time and elapsed are in ticks, so 6000 is 300 seconds.
	 */
	int time = 6000, elapsed, integrity, completed, deposited, bonus, breachTicks;
	int purgeCooldown, purgeTicks, focus, souls;
	boolean unlocked, spentSoul, released;
	UUID target;
	String targetName;

	boolean targetChanged(UUID id, String name) {
		boolean changed = !Objects.equals(target, id);
		target = id;
		targetName = name;
		// focus is the goal index to highlight, where 4 is the soul goal.
		if (changed) focus = 4;
		return changed;
	}

	int remainingCount(int i) {
		return i == 4 ? 1 : tasks[i].need - progress[i];
	}

	boolean extreme() {
		return phase == Phase.REPAIR && unlocked && !spentSoul;
	}

	String goal(int i) {
		if (i == 4)
			return souls > 0 ? "Return soul"
					: released ? "Collect soul" : "1x " + (targetName == null ? "Enderman" : targetName);
		return remainingCount(i) + "x " + tasks[i].label;
	}

	String taskItem(int i) {
		if (i == 4) return souls <= 0 && !released ? "ender_pearl" : "soul_lantern";
		return tasks[i].item.equals("logs") ? "oak_log" : tasks[i].item;
	}

	boolean collect() {
		// Only one soul can be held, and only while the extreme goal is active.
		if (!extreme() || souls > 0) return false;
		souls = 1;
		focus = 4;
		return true;
	}

	/**
	 * Trading the soul adds 150 bonus, 3000 ticks (150s) and 60 integrity, which may seal the
	 * challenge.
	 */
	boolean offer() {
		if (!extreme() || souls != 1) return false;
		souls = 0;
		spentSoul = true;
		completed++;
		bonus += 150;
		time += 3000;
		integrity = Math.min(100, integrity + 60);
		focus = 0;
		if (integrity == 100) phase = Phase.SEALED;
		return true;
	}

	double infection() {
		if (phase == Phase.SEALED) return 0;
		if (phase != Phase.REPAIR) return 1;
		// Grows slowly with elapsed time and sharply as the timer runs out; a purge eases it.
		double age = Math.min(1, Math.max(0, (elapsed - 400) / 6_800.0));
		double urgency = Math.max(0, 1 - time / 5_600.0);
		double pressure = urgency + (1 - urgency) * age * .47;
		return Math.max(0, pressure - .32 * Math.min(1, purgeTicks / 360.0));
	}

	boolean purge() {
		if (phase != Phase.REPAIR || purgeCooldown > 0 || infection() <= 0) return false;
		// The effect lasts 600 ticks and the cooldown 1300, so 700 ticks pass between the effect
		// ending and the next purge.
		purgeTicks = 600;
		purgeCooldown = 1_300;
		return true;
	}

	String stage() {
		double value = infection();
		return value < .001 ? "Dormant" : value < .24 ? "Seeping"
				: value < .54 ? "Infested" : value < .80 ? "Hunted" : "Critical";
	}

	Phase phase = Phase.REPAIR;

	Challenge(long seed) {
		rng = new Random(seed);
		// Every slot starts with its pool's first request. The seeded rng picks only the
		// replacements.
		for (int i = 0; i < tasks.length; i++) tasks[i] = TIERS[i].pool.getFirst();
	}

	boolean live() {
		return phase == Phase.REPAIR || phase == Phase.BREACH;
	}

	int seconds() {
		// Rounds up to whole seconds, so 1 tick gives 1 and 21 ticks give 2.
		return (time + 19) / 20;
	}

	int remaining() {
		return (900 - breachTicks + 19) / 20;
	}

	static String clock(int seconds) {
		// Formats minutes and two-digit seconds, so 65 gives "1:05".
		return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}

	void tick() {
		if (!live()) return;
		elapsed++;
		if (purgeCooldown > 0) purgeCooldown--;
		if (purgeTicks > 0) purgeTicks--;
		if (phase == Phase.REPAIR) {
			// Unlocks the soul goal once, at 75 integrity or with 1201 ticks or fewer left, and
			// focuses it.
			if (!unlocked && (integrity >= 75 || time <= 1_201)) {
				unlocked = true;
				focus = 4;
			}
			if (--time <= 0) phase = Phase.BREACH;
		} else if (++breachTicks >= 900) phase = Phase.SURVIVED;
	}

	void caught() {
		if (phase == Phase.BREACH) phase = Phase.OVERRUN;
	}

	static int fresh(int high, int before, int after, int removed) {
		// Counts removed items that lie above the high mark. For high 10, before 8, after 15 and
		// removed 7, this gives min(7, 5) = 5.
		return Math.max(0, Math.min(removed, after - Math.max(before, high)));
	}

	String accept(String id, int amount) {
		if (phase != Phase.REPAIR || amount < 1) return "No new items";
		deposited += amount;
		int old = credited.getOrDefault(id, 0), now = old + amount;
		credited.put(id, now);
		int repair = old == 0 ? 1 : 0;
		// A new item type earns a second, plus one per full sixteen delivered (up to four).
		int extra = repair + Math.min(4, now / 16) - Math.min(4, old / 16);
		String rank = "Accepted";
		for (int i = 0; i < tasks.length; i++) {
			Request task = tasks[i];
			if (!task.wants(id)) continue;
			progress[i] += amount;
			// While extreme mode is active, focus stays on the soul goal.
			if (!extreme()) focus = i;
			if (progress[i] < task.need) continue;
			Tier tier = TIERS[i];
			extra += tier.seconds;
			repair += tier.repair;
			completed++;
			rank = tier.title + " cleared";
			// Progress beyond the need is not carried into the replacement task.
			progress[i] = 0;
			if (!extreme()) focus = (i + 1) % tasks.length;
			// Redraws until the request differs from the one just completed. Every pool has
			// several entries, so the loop ends.
			do tasks[i] = tier.pool.get(rng.nextInt(tier.pool.size())); while (tasks[i].equals(task));
		}
		time += extra * 20;
		bonus += extra;
		integrity = Math.min(100, integrity + repair);
		if (integrity == 100) phase = Phase.SEALED;
		// Delivering 8 logs for the first time completes Easy: 1+18 seconds and 1+8 repair give
		// "Easy cleared  x8  +19s  +9%".
		return rank + "  x" + amount + (extra > 0 ? "  +" + extra + "s" : "")
				+ (repair > 0 ? "  +" + repair + "%" : "");
	}
}
