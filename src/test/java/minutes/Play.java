/*
 * Test helper: a fresh start of the client with the mod loaded, and the player's usual moves. The
 * scene is a double chest at 0 64 0 facing south (its right half at -1 64 0), a plus of redstone
 * dust centred two blocks in front of it, 8 oak logs in the first hotbar slot, and the player
 * standing at 0.5 64 5.5 looking at the chest.
 */
package minutes;

import java.io.OutputStream;
import java.io.PrintStream;

import host.Client;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

class Play {
    static final BlockPos CHEST = new BlockPos(0, 64, 0);
    final Client client = new Client(new PrintStream(OutputStream.nullOutputStream()));

    Play scene() {
        client.chest(0, 64, 0, Direction.SOUTH);
        cross(2);
        client.give(0, "oak_log", 8);
        client.move(.5, 64, 5.5);
        client.look(180, 0);
        return this;
    }
    void cross(int z) { for (int[] d : new int[][] {{0, 0}, {0, 1}, {0, -1}, {1, 0}, {-1, 0}}) client.place(d[0], 64, z + d[1], "redstone_wire"); }
    /** Arms the chest by standing by it, then opens it empty: the run starts once its contents arrive. */
    Play started() { scene(); client.tick(12); client.use(0, 64, 0); client.tick(1); return this; }
    /** Opens the chest and clicks the first hotbar slot, then waits for the result. */
    void deliver() { client.use(0, 64, 0); client.tick(1); client.click(135, 208); client.tick(8); }
    String text() { return String.join("\n", client.frame().text()); }
    String screen() { return client.frame().screen(); }
    /** Turns the player to look at a point from where it stands. */
    void lookAt(Vec3 target) {
        Vec3 d = target.subtract(client.mc.player.getEyePosition()).normalize();
        client.look((float) Math.toDegrees(Math.atan2(-d.x, d.z)), (float) Math.toDegrees(-Math.asin(d.y)));
    }
    /** Stands in front of a console key, looking at it. */
    void aimAtKey(int key) { Vec3 button = Console.button(key); client.move(button.x, button.y + .3 - 1.62, button.z + 1.5); lookAt(button); }
}
