/*
 * A chest screen that takes over slot handling: it draws its own panel and turns each left click
 * on a player-inventory slot into a call to FiveMinutes.deposit. Drags, releases and scrolls are
 * consumed, and so are keys other than those that close the screen, so the base container logic
 * never moves items itself. All run data comes from the static state in FiveMinutes (run, pending,
 * ticks, notice, noticeUntil), read fresh on every frame.
 */
package minutes;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public final class Depot extends ContainerScreen {
    public Depot(ChestMenu menu, Inventory inv, Component title) { super(menu, inv, title); }
    /**
     * A state id of zero is treated as not yet synchronised, and both clicking and the status line
     * wait until it changes.
     */
    boolean ready() { return menu.getStateId() != 0; }
    /**
     * Counts occupied slots among the first 54 menu slots, which the panel shows as n/54.
     */
    int used() {
        int n = 0;
        for (int i = 0; i < 54; i++) if (menu.getSlot(i).hasItem()) n++;
        return n;
    }
    /**
     * Hit-tests only slots 54 to 89 against a 16 by 16 square at each slot's offset from leftPos
     * and topPos. For example, with leftPos 100 and slot x 8, a mouse x of 110 gives dx 2, which
     * is a hit. It returns -1 when no square contains the point, and a click passes that -1 on to
     * deposit unchanged.
     */
    int slot(double mx, double my) {
        for (int i = 54; i < 90; i++) {
            Slot entry = menu.getSlot(i);
            double dx = mx - leftPos - entry.x;
            double dy = my - topPos - entry.y;
            if (dx >= 0 && dx < 16 && dy >= 0 && dy < 16) return i;
        }
        return -1;
    }
    /**
     * Always returns true, so the inherited slot click handling never runs, even for ignored
     * buttons or clicks made before the menu is ready.
     */
    @Override public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
        if (FiveMinutes.run != null && e.button() == 0 && ready()) {
            FiveMinutes.deposit(menu, slot(e.x(), e.y()));
        }
        return true;
    }
    public boolean mouseDragged(MouseButtonEvent e, double x, double y) { return true; }
    public boolean mouseReleased(MouseButtonEvent e) { return true; }
    public boolean mouseScrolled(double x, double y, double a, double b) { return true; }
    /**
     * Escape or the inventory key closes the screen. Every key is reported as handled.
     */
    @Override public boolean keyPressed(KeyEvent e) {
        if (e.key() == GLFW.GLFW_KEY_ESCAPE || FiveMinutes.mc().options.keyInventory.matches(e)) onClose();
        return true;
    }
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        int x = leftPos, y = topPos, ink = -13488078;
        g.fill(x + 6, y + 5, x + 170, y + 137, -3750202);
        // Before a run exists, only the placeholder line is drawn.
        if (FiveMinutes.run == null) {
            Display.text(g, "Checking seal...", x + 8, y + 7, ink);
            return;
        }
        Display.text(g, Challenge.clock(FiveMinutes.run.seconds()) + "    Seal "
                + FiveMinutes.run.integrity + "%", x + 8, y + 6, ink);
        // Extreme runs add a fifth row, index 4, which has a fixed reward of 150 seconds rather
        // than one from TIERS.
        int duties = FiveMinutes.run.extreme() ? 5 : 4;
        for (int i = 0; i < duties; i++) {
            int cy = y + 17 + 18 * i;
            if (i == FiveMinutes.run.focus) g.fill(x + 7, cy, x + 169, cy + 17, -5000269);
            Display.icon(g, i, x + 9, cy);
            String label = Display.objectiveLabel(i);
            String reward = "+" + (i == 4 ? 150 : Challenge.TIERS[i].seconds()) + "s";
            int rewardX = x + 166 - FiveMinutes.mc().font.width(reward);
            Display.text(g, label, x + 28, cy + 4, ink);
            // The reward is drawn only if it leaves at least 3 pixels after the label. For
            // example, with a 120-pixel label at x+28, it ends at x+148 and the check needs
            // rewardX at x+151 or more.
            if (x + 31 + FiveMinutes.mc().font.width(label) <= rewardX) Display.text(g, reward, rewardX, cy + 4, -15245775);
        }
        // The priority is: waiting for sync, a delivery in flight, an unexpired notice, then the
        // default hint.
        String line = !ready() ? "Checking..."
                : FiveMinutes.pending != null ? "Delivering..."
                : FiveMinutes.ticks < FiveMinutes.noticeUntil ? FiveMinutes.notice
                : "Click a stack to deliver it";
        // Any status wider than 159 pixels is swapped for the delivered item count so that it
        // stays inside the panel.
        if (FiveMinutes.mc().font.width(line) > 159)
            line = "Delivered  \u2022  " + FiveMinutes.run.deposited + " items";
        Display.text(g, line, x + 8, y + 110, -13286353);
        Display.text(g, "Inventory", x + 8, y + 127, ink);
        Display.text(g, used() + "/54", x + 134, y + 127, ink);
        int hovered = slot(mx, my);
        for (int i = 54; i < 90; i++) {
            Slot sl = menu.getSlot(i);
            int a = x + sl.x, b = y + sl.y;
            ItemStack stack = sl.getItem();
            if (!stack.isEmpty()) {
                g.item(stack, a, b);
                // Stack counts are right-aligned to end 17 pixels past the slot's left edge.
                if (stack.getCount() > 1) {
                    String n = "" + stack.getCount();
                    g.text(FiveMinutes.mc().font, n, a + 17 - FiveMinutes.mc().font.width(n), b + 9, -1);
                }
            }
            if (i == hovered) {
                g.fill(a, b, a + 16, b + 16, 1694498815);
                if (!stack.isEmpty()) g.setTooltipForNextFrame(FiveMinutes.mc().font, stack, mx, my);
            }
        }
    }
}
