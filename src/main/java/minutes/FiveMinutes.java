/*
 * Runs a client-side timed challenge around one double chest, driven by a single end-of-tick
 * handler that also registers the key, a HUD element and a world-render hook. A double chest is
 * armed by the key or by touch when Ritual.center finds its pattern, and opening it empty in the
 * Depot screen starts a Challenge. During the REPAIR phase, quick-moved stacks become a Pending
 * snapshot that settle() compares with the chest contents a few ticks later. All state is static
 * and shared with the other classes, and reset() returns it to idle when the level changes or a
 * run is stopped.
 */
package minutes;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

public final class FiveMinutes implements ClientModInitializer {
    static KeyMapping key;
    static Challenge run;
    /**
     * base is the canonical (left) half of the armed or running chest, as returned by pair;
     * touched is the last chest handed to touch, or null.
     */
    static BlockPos base, touched;
    static Object world;
    /**
     * ticks counts only unpaused client ticks; armed is the tick at which an unstarted arming
     * expires, and lastUse is the tick of the last touch.
     */
    static int ticks, armed, lastUse;
    static int noticeUntil;

    static Minecraft mc() {return Minecraft.getInstance();}
    static String notice = "";
    static boolean showResult, expanded;
    static int confirmUntil;

    /**
     * Console.aim picks the control: 1 tries a purge, 2 stops the run only if pressed again within
     * 60 ticks, anything else toggles the expanded view. The cooldown shown rounds up to whole
     * seconds, so 21 ticks reads as (21 + 19) / 20 = 2s.
     */
    static void operate() {int control = Console.aim();
        if (control == 1) {if (run.purge()) {say("Purge active  •  Growth receding"); mc().player.playSound(SoundEvents.AMETHYST_BLOCK_BREAK, .85f, .6f);} else say(run.purgeCooldown > 0 ? "Purge charging  •  " + (run.purgeCooldown + 19) / 20 + "s" : "No contamination detected");}
        else if (control == 2) {if (ticks < confirmUntil) {reset(); say("Run ended  •  Chest unlocked");} else {confirmUntil = ticks + 60; say("Press [" + label() + "] on END again to stop");}}
        else expanded = !expanded;}

    /**
     * Highest stock per item id seen in the chest, passed to Challenge.fresh so items taken out
     * and put back are not scored twice.
     */
    static final Map<String, Integer> high = new HashMap<>();
    static Pending pending;

    /**
     * Snapshot taken before a quick-move: the chest count and stack size before the click, and the
     * tick (due) at which the result is read.
     */
    record Pending(ChestMenu menu, int slot, String item, int before, int held, int due) {}
    static String label() {return key.getTranslatedKeyMessage().getString();}
    /**
     * A notice stays visible for 65 ticks.
     */
    static void say(String msg) {notice = msg; noticeUntil = ticks + 65;}
    static String id(ItemStack stack) {return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();}

    @Override public void onInitializeClient() {
        var cat = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("fiveminutes", "challenge"));
        key = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.fiveminutes.action", GLFW.GLFW_KEY_P, cat));
        ClientTickEvents.END_CLIENT_TICK.register(FiveMinutes::tick);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("fiveminutes", "timer"), (graphics, partial) -> Display.hud(graphics));
        LevelRenderEvents.COLLECT_SUBMITS.register(Rift::draw);
    }

    /**
     * Returns the same position for either half of a double chest, the half whose TYPE is LEFT, so
     * both halves identify one chest; single chests, a missing level and halves that do not point
     * back at each other give null.
     */
    static BlockPos pair(BlockPos pos) {
        if (mc().level == null || pos == null) return null; var state = mc().level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return null;
        var other = ChestBlock.getConnectedBlockPos(pos, state); var otherState = mc().level.getBlockState(other);
        if (!otherState.is(state.getBlock()) || otherState.getValue(ChestBlock.TYPE) == ChestType.SINGLE
            || !ChestBlock.getConnectedBlockPos(other, otherState).equals(pos)) return null;
        return state.getValue(ChestBlock.TYPE) == ChestType.LEFT ? pos : other;
    }

    /**
     * Arms the chest for 200 ticks only when no run exists, the chest is not the suppressed one
     * and its pattern is found; touched and lastUse are recorded either way.
     */
    public static void touch(BlockPos pos) {
        var chest = pair(pos);
        if (run == null && chest != null && !chest.equals(Ritual.suppressed) && Ritual.center(chest) != null) {base = chest; armed = ticks + 200;}
        touched = chest; lastUse = ticks;
    }
    /**
     * Succeeds once per touch: touched is cleared afterwards. The touch must be on base and under
     * 60 ticks old; before a run the arming window and pattern must still hold, during a run only
     * the REPAIR phase qualifies.
     */
    public static boolean claim() {
        boolean ok = base != null && base.equals(touched) && ticks - lastUse < 60
            && (run == null ? ticks < armed && Ritual.center(base) != null : run.phase == Challenge.Phase.REPAIR);
        touched = null; return ok;
    }

    /**
     * Suppressing the base only when a run existed keeps the chest that just ended from re-arming
     * at once through touch or scanning.
     */
    static void reset() {Abduction.abort(); if (run != null) Ritual.suppressed = base; expanded = false; Souls.clear(); Storm.clear(); run = null; touched = null; base = null; noticeUntil = 0; armed = 0; high.clear(); pending = null; showResult = false; confirmUntil = 0; Rift.clear();}
    static void arm(BlockPos pos) {var chest = pair(pos); if (chest == null) {say("Aim at a double chest and press [" + label() + "]"); return;} if (Ritual.center(chest) == null) {say("Make a + with 5 redstone dust in front of the chest"); return;} Ritual.suppressed = null; base = chest; armed = ticks + 200; say("Open this empty double chest to start");}
    static void sound(String id, float volume) {var sound = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("fiveminutes", id)); mc().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1f, volume));}

    /**
     * The chest's FACING is turned into a horizontal unit vector for Rift.front; noticeUntil = 0
     * clears any arming notice.
     */
    static void start() {run = new Challenge(System.nanoTime()); armed = 0; noticeUntil = 0; var state = mc().level.getBlockState(base); if (state.getBlock() instanceof ChestBlock) {var facing = state.getValue(ChestBlock.FACING); Rift.front = new Vec3(facing.getStepX(), 0, facing.getStepZ());}
        mc().player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1f, .7f);}

    /**
     * Slots 0 to 53 are the 54 chest slots of a double chest menu; the player's inventory follows
     * them.
     */
    static int stock(ChestMenu menu, String item) {int total = 0; for (int i = 0; i < 54; i++) {var stack = menu.getSlot(i).getItem(); if (!stack.isEmpty() && id(stack).equals(item)) total += stack.getCount();} return total;}
    static void deposit(ChestMenu menu, int slot) {
        var minecraft = mc();
        // Only a player inventory slot (54 to 89) with nothing on the cursor can be deposited, and
        // only one deposit may be in flight at a time.
        if (run == null || run.phase != Challenge.Phase.REPAIR || pending != null || minecraft.player == null || minecraft.gameMode == null || minecraft.player.containerMenu != menu || slot < 54 || slot >= 90 || !menu.getCarried().isEmpty()) return;
        var stack = menu.getSlot(slot).getItem(); if (stack.isEmpty()) return;
        String item = id(stack); int before = stock(menu, item), held = stack.getCount();
        pending = new Pending(menu, slot, item, before, held, ticks + 7);
        // The quick-move is sent to the server, and the outcome is read in settle 7 ticks later
        // rather than assumed here.
        minecraft.gameMode.handleContainerInput(menu.containerId, slot, 0, ContainerInput.QUICK_MOVE, minecraft.player);
    }
    static void settle() {
        var done = pending; pending = null;
        int after = stock(done.menu, done.item);
        var left = done.menu.getSlot(done.slot).getItem();
        // The amount that left the slot is the old stack size minus what remains of the same item;
        // with 16 held and 4 left, removed is 12.
        int removed = done.held - (!left.isEmpty() && id(left).equals(done.item) ? left.getCount() : 0);
        int counted = Challenge.fresh(high.getOrDefault(done.item, 0), done.before, after, removed);
        // Keeps the higher of the before and after counts, so the mark only rises.
        high.merge(done.item, Math.max(done.before, after), Math::max);
        // The chime is pitched higher when accept raised the completed count.
        if (counted > 0) {int old = run.completed; say(run.accept(done.item, counted)); mc().player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1f, run.completed > old ? 1.8f : 1.15f);}
        else say(removed > 0 ? "Already counted" : "No transfer • check chest space");
    }

    static void tick(Minecraft client) {
        // A new level or a missing player ends any run; world holds the level last seen so this
        // fires once per change.
        if (world != client.level || client.player == null) {if (world != null || run != null) reset(); world = client.level; Ritual.suppressed = null;}
        if (client.player == null || client.level == null || client.isPaused()) return;
        // While the Abduction screen is open, ticks stop; it closes after its age reaches 104, or
        // at once if the player has died or been removed, which also drops a pending result
        // screen.
        if (client.gui.screen() instanceof Abduction film) {
            if (!client.player.isAlive() || client.player.isRemoved()) {film.onClose(); showResult = false;}
            else if (++film.age < Abduction.LENGTH) return;
            else film.onClose();
        }
        ticks++;
        // Clicks made while a screen is open are consumed and ignored. Without a run the key arms
        // the aimed block; in REPAIR it operates; after the run it reopens the result.
        while (key.consumeClick()) {if (client.gui.screen() != null) continue; if (run == null) arm(client.hitResult instanceof BlockHitResult hit ? hit.getBlockPos() : null); else if (run.phase == Challenge.Phase.REPAIR) operate(); else if (!run.live()) client.gui.setScreen(new Display());}
        if (run == null) {
            if (client.gui.screen() instanceof Depot depot && depot.ready()) {
                // Starting requires the chest to have been opened with nothing in it; otherwise
                // the arming is dropped and the chest suppressed.
                if (depot.used() == 0 && Ritual.center(base) != null) {start(); depot.onClose();} else {Ritual.suppressed = base; base = null; armed = 0; depot.onClose(); say("Empty the chest, then aim at it and press [" + label() + "]");}
            } else {
                // An expired arming is cleared, except while the Depot screen is still open.
                if (ticks >= armed && !(client.gui.screen() instanceof Depot)) base = null;
                if (client.gui.screen() == null && ticks % 12 == 0) Ritual.scan(client);
                // The hint appears only when ticks first reaches 100.
                if (ticks == 100 && client.gui.screen() == null && base == null) say("Five Minutes  •  5 redstone dust in a + by a double chest");
            }
            return;
        }
        if (run.live()) {
            // A pending deposit is settled early on the tick before the breach, before the check
            // below closes the chest screen.
            if (pending != null && (ticks >= pending.due || run.time == 1)) settle();
            // Plays every 280 elapsed ticks while infected and within 20 blocks of the chest
            // (squared distance under 400).
            if (run.phase == Challenge.Phase.REPAIR && run.infection() > 0 && run.elapsed % 280 == 0 && client.player.position().distanceToSqr(Vec3.atCenterOf(base)) < 400) sound("abyss", .17f);
            if (run.phase == Challenge.Phase.REPAIR && run.time == 1) {say("BREACH  •  Watch them or dodge. One grab ends the run."); sound("breach", .58f); if (client.gui.screen() instanceof Depot || client.gui.screen() instanceof Display) client.gui.screen().onClose();}
            // Read before run.tick so the first extreme tick can be told apart and announced once.
            boolean extreme = run.extreme();
            run.tick();
            if (run.extreme()) {Souls.tick(client); if (!extreme) say(run.target == null ? "Extreme  •  Defeat an Enderman" : "Extreme  •  Soul of " + run.targetName);}
            if (run.live()) Storm.tick(client, run.infection()); else Storm.clear();
            if (run.phase == Challenge.Phase.BREACH) Pursuit.update(); else if (run.phase == Challenge.Phase.REPAIR) Rift.haunt();
            if (!run.live()) showResult = true;
        }
        if (showResult && client.gui.screen() instanceof Depot) client.gui.screen().onClose();
        // The result screen waits until no other screen is open and the player is alive.
        if (showResult && client.gui.screen() == null && client.player.isAlive()) {showResult = false; client.gui.setScreen(new Display());}
    }
}
