/*
 * A non-pausing summary screen and a set of static drawing helpers, which Depot and the in-game
 * overlay share. hud draws the danger tint and vignette, the delivery tracker during REPAIR, the
 * countdown during BREACH and any timed notice. The screen lists the run's totals and offers a
 * button that ends the run, or finishes it once the run is over, through FiveMinutes.reset.
 * Everything reads FiveMinutes.run, and most helpers require it to be non-null.
 */
package minutes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

final class Display extends Screen {
    static final int BG = -200339952;
    static final int TILE = -14278363;
    static final int EDGE = -10205369;
    static final int TXT = -331300;
    static final int DIM = -3358791;
    static final int MINT = -7938354;
    static final int GOLD = -18571;
    static final int RED = -42413;
    /**
     * Indexed by tier 0 to 3 to colour the tier titles in the expanded tracker. Row 4 uses SOUL
     * instead.
     */
    static final int[] COLOR = {MINT, GOLD, -29597, -40856};

    Display() { super(Component.literal("Five Minutes to Live")); }
    /**
     * Returning false keeps the game ticking while the summary is open, so the run clock keeps
     * counting down.
     */
    public boolean isPauseScreen() { return false; }

    static void text(GuiGraphicsExtractor g, String s, int x, int y, int color) {
        g.text(FiveMinutes.mc().font, s, x, y, color, false);
    }
    static void center(GuiGraphicsExtractor g, String s, int x, int y, int color) {
        text(g, s, x - FiveMinutes.mc().font.width(s) / 2, y, color);
    }
    /**
     * Draws the drop shadow 2 pixels right and 3 pixels down first, so that the panel fill and
     * outline cover all of it except the offset edge.
     */
    static void box(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x + 2, y + 3, x + w + 2, y + h + 3, -1878784238);
        g.fill(x, y, x + w, y + h, BG);
        g.outline(x, y, w, h, EDGE);
    }
    /**
     * The filled width is w * integrity / 100 in integer math. For example, w 200 and integrity 37
     * fill 74 pixels. Nine one-pixel dividers are then cut in at each tenth of the width.
     */
    static void bar(GuiGraphicsExtractor g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 4, TILE);
        g.fill(x, y, x + w * FiveMinutes.run.integrity / 100, y + 4, MINT);
        for (int i = 1; i < 10; i++) g.fill(x + w * i / 10, y, x + w * i / 10 + 1, y + 4, BG);
    }
    /**
     * Once the fifth objective is released or has any souls, its text comes from run.goal. Until
     * then it reads as a remaining count plus the target name, falling back to "Enderman" when no
     * name is set.
     */
    static String objectiveLabel(int i) {
        if (i == 4 && (FiveMinutes.run.released || FiveMinutes.run.souls > 0))
            return FiveMinutes.run.goal(i);
        String name = i == 4
                ? FiveMinutes.run.targetName == null ? "Enderman" : FiveMinutes.run.targetName
                : FiveMinutes.run.tasks[i].label();
        return "\u00d7 " + FiveMinutes.run.remainingCount(i) + " " + name;
    }

    /**
     * Keyed by item name and never cleared. A name that is missing from the registry is cached as
     * a chest icon.
     */
    private static final Map<String, ItemStack> icons = new HashMap<>();

    static ItemStack item(int i) {
        return icons.computeIfAbsent(FiveMinutes.run.taskItem(i), name ->
                new ItemStack(BuiltInRegistries.ITEM
                        .getOptional(Identifier.withDefaultNamespace(name))
                        .orElse(Items.CHEST)));
    }

    /**
     * A player face from Souls is shown in place of the item icon whenever one is available for
     * that objective.
     */
    static void icon(GuiGraphicsExtractor g, int i, int x, int y) {
        PlayerSkin face = Souls.face(i);
        if (face != null) PlayerFaceExtractor.extractRenderState(g, face, x, y, 16);
        else g.item(item(i), x, y);
    }

    private static final int SOUL = -4482305;

    private static void shadow(GuiGraphicsExtractor g, String str, int x, int y, int c) {
        g.text(FiveMinutes.mc().font, str, x, y, c, true);
    }
    private static void caption(GuiGraphicsExtractor g, String str, int y, int c) {
        shadow(g, str, (g.guiWidth() - FiveMinutes.mc().font.width(str)) / 2, y, c);
    }
    /**
     * Adds one leading "0" when fewer than 600 seconds remain.
     */
    private static String timer(int seconds) {
        return (seconds < 600 ? "0" : "") + Challenge.clock(seconds);
    }
    /**
     * The focused objective is drawn on one bracketed line, with x advanced by each drawn piece's
     * width. The time turns red at 60 seconds or less.
     */
    private static void deliveries(GuiGraphicsExtractor g) {
        int i = FiveMinutes.run.focus;
        int x = 8, y = 8;
        String time = timer(FiveMinutes.run.seconds());
        shadow(g, "[", x, y + 4, DIM); x += FiveMinutes.mc().font.width("[ ");
        shadow(g, time, x, y + 4, FiveMinutes.run.seconds() <= 60 ? RED : -1);
        x += FiveMinutes.mc().font.width(time + " ");
        shadow(g, "|", x, y + 4, DIM); x += FiveMinutes.mc().font.width("| ");
        icon(g, i, x, y);
        String goal = objectiveLabel(i);
        shadow(g, goal, x + 19, y + 4, i == 4 ? SOUL : -1);
        shadow(g, "]", x + 19 + FiveMinutes.mc().font.width(goal + " "), y + 4, DIM);
        if (!FiveMinutes.expanded) return;
        // The tier column starts 9 pixels past the widest label, and the focused one counts toward
        // that width even though it is skipped below.
        int n = FiveMinutes.run.extreme() ? 5 : 4, column = 0;
        for (int j = 0; j < n; j++) column = Math.max(column, FiveMinutes.mc().font.width(objectiveLabel(j)));
        for (int j = 0; j < n; j++) {
            if (j == i) continue;
            y += 18;
            icon(g, j, x, y);
            shadow(g, objectiveLabel(j), x + 19, y + 4, j == 4 ? SOUL : -1);
            String tier = j == 4 ? "Extreme" : Challenge.TIERS[j].title();
            shadow(g, tier, x + 19 + column + 9, y + 4, j == 4 ? SOUL : COLOR[j]);
        }
        // The distance to the centre of the base block is truncated to whole blocks.
        int dist = (int) FiveMinutes.mc().player.position().distanceTo(
                Vec3.atCenterOf(FiveMinutes.base));
        shadow(g, "Seal " + FiveMinutes.run.integrity + "%  \u2022  " + dist + "m  \u2022  "
                + FiveMinutes.run.stage(), 8, y + 24,
                FiveMinutes.run.infection() > 0.54 ? RED : MINT);
    }

    /**
     * Nothing is drawn while any screen is open or before a player exists.
     */
    static void hud(GuiGraphicsExtractor g) {
        if (FiveMinutes.mc().gui.screen() != null || FiveMinutes.mc().player == null) return;
        if (FiveMinutes.run != null && FiveMinutes.run.live()) {
            int w = g.guiWidth(), h = g.guiHeight();
            boolean breach = FiveMinutes.run.phase == Challenge.Phase.BREACH;
            // BREACH forces full danger. Otherwise infection is scaled by 0.83, so infection 0.5
            // gives a danger of 0.415 and a tint alpha of (int)(0.415 * 59) = 24.
            double danger = breach ? 1 : FiveMinutes.run.infection() * 0.83;
            if (danger > 0) {
                // red tint plus a pulsing vignette that fades toward the centre
                int layers = h / 6;
                double beat = 0.72 + 0.28 * Math.cos(FiveMinutes.run.elapsed * 0.27);
                g.fill(0, 0, w, h, ((int) (danger * 59) << 24) | 0x1c0811);
                // One outline per inset pixel, with h/6 layers in all. Alpha falls off as the
                // square of the inset fraction. With h 240, danger 1 and beat 1, layer 0 gets
                // alpha 123 and layer 20 gets 30. beat swings between 0.44 and 1.0 with elapsed.
                for (int i = 0; i < layers; i++)
                    g.outline(i, i, w - i * 2, h - i * 2, ((int) (danger * beat * 123
                            * Math.pow(1 - i / (double) layers, 2)) << 24) | 0x650511);
            }
        }
        if (FiveMinutes.run != null && FiveMinutes.run.phase == Challenge.Phase.REPAIR) {
            deliveries(g);
            int button = Console.aim();
            // The button hint shares its y position with the notice caption, so it is held back
            // while a notice is showing.
            if (button != -1 && FiveMinutes.ticks >= FiveMinutes.noticeUntil) {
                caption(g, "[" + FiveMinutes.label() + "]  " + switch (button) {
                    // Cooldown ticks are rounded up to whole seconds, so 21 ticks shows as 2s.
                    case 1 -> FiveMinutes.run.purgeCooldown > 0
                            ? "Purge  " + (FiveMinutes.run.purgeCooldown + 19) / 20 + "s" : "Purge growth";
                    case 2 -> "End run";
                    default -> "";
                }, g.guiHeight() - 65, button == 2 ? RED : MINT);
            }
        } else if (FiveMinutes.run != null && FiveMinutes.run.phase == Challenge.Phase.BREACH) {
            shadow(g, "[ " + timer(FiveMinutes.run.remaining()) + " ]", 8, 12, RED);
        }
        if (FiveMinutes.ticks < FiveMinutes.noticeUntil)
            caption(g, FiveMinutes.notice, g.guiHeight() - 65, GOLD);
    }
    @Override public boolean keyPressed(KeyEvent e) {
        if (FiveMinutes.key.matches(e)) { onClose(); return true; }
        return super.keyPressed(e);
    }

    /**
     * Set by the first click on the button during a live run, and it stays set for the life of
     * this screen instance.
     */
    boolean confirm;

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
        if (FiveMinutes.run == null) return false;
        int x = width / 2, y = height / 2;
        // This hit area matches the 200 by 21 button drawn in extractRenderState. A live run needs
        // two clicks, the first one arming confirm, while a finished run resets on a single click.
        if (e.button() == 0 && Math.abs(e.x() - x) < 100 && e.y() >= y + 66 && e.y() < y + 87) {
            if (FiveMinutes.run.live() && !confirm) { confirm = true; return true; }
            FiveMinutes.reset();
            onClose();
            return true;
        }
        return super.mouseClicked(e, twice);
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        if (FiveMinutes.run == null) return;
        int x = width / 2, y = height / 2;
        g.fill(0, 0, width, height, -1878718186);
        box(g, x - 144, y - 98, 288, 196);
        center(g, "FIVE MINUTES TO LIVE", x, y - 86, GOLD);
        String title = switch (FiveMinutes.run.phase) {
            case REPAIR -> "Portal repair   " + Challenge.clock(FiveMinutes.run.seconds());
            case SEALED -> "PORTAL SEALED";
            case SURVIVED -> "SURVIVED THE BREACH";
            case OVERRUN -> "CAUGHT";
            default -> "Breach";
        };
        center(g, title, x, y - 64, FiveMinutes.run.phase == Challenge.Phase.OVERRUN ? RED : MINT);
        center(g, "Repaired " + FiveMinutes.run.integrity + "%   \u2022   " + FiveMinutes.run.completed + " requests", x, y - 46, TXT);
        bar(g, x - 100, y - 31, 200);
        center(g, FiveMinutes.run.deposited + " items   /   " + FiveMinutes.run.credited.size() + " types   /   +" + FiveMinutes.run.bonus + "s", x, y - 16, TXT);
        // elapsed counts ticks, and dividing by 20 gives whole seconds.
        center(g, "Time played  " + Challenge.clock(FiveMinutes.run.elapsed / 20), x, y - 1, DIM);
        center(g, "Chest   " + FiveMinutes.base.getX() + "   " + FiveMinutes.base.getY() + "   " + FiveMinutes.base.getZ(), x, y + 18, GOLD);
        center(g, FiveMinutes.run.live() ? "Fill the seal to 100% before the breach." : "Your deliveries are in the real chest.", x, y + 34, DIM);
        center(g, FiveMinutes.run.live() ? "Esc to resume  \u2022  The clock is running." : "Open it normally to collect them.", x, y + 46, DIM);
        g.fill(x - 100, y + 66, x + 100, y + 87, Math.abs(mx - x) < 100 && my >= y + 66 && my < y + 87 ? EDGE : TILE);
        center(g, FiveMinutes.run.live() ? confirm ? "Confirm end run" : "End run" : "Finish", x, y + 73,
                FiveMinutes.run.live() ? RED : MINT);
    }
}
