/* Drawing the world through the level-render hook: what each texture carries, and when nothing is drawn. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.world.phys.Vec3;

class DrawTest {
    static final String ALLOY = "fiveminutes:textures/alloy.png", SOLID = "fiveminutes:textures/solid.png", SKIN = "fiveminutes:textures/skin.png";

    @Test void nothingIsDrawnWithoutARun() {
        var play = new Play().scene();
        play.client.tick(12);
        // The chest is armed by now, but without a run the hook draws no geometry at all.
        assertEquals(Map.of(), play.client.frame().geometry());
    }

    @Test void thePortalConsoleAndFocusIconNearTheChestThenTheGrowthTheSwarmAndTheOrb() {
        var play = new Play().started();
        var frame = play.client.frame();
        // A fresh run draws only the alloy and solid textures, plus one world item for the focused
        // logs.
        assertEquals(List.of(ALLOY, SOLID), List.copyOf(frame.geometry().keySet()));
        assertEquals(List.of("1 minecraft:oak_log"), frame.worldItems());
        // With time at 560 and 150 ticks passed, the growth and the swarm appear and add the skin
        // texture.
        FiveMinutes.run.time = 560;
        play.client.tick(150);
        assertFalse(Rift.swarm.isEmpty());
        var infected = play.client.frame().geometry();
        assertEquals(List.of(ALLOY, SKIN, SOLID), List.copyOf(infected.keySet()));
        var swarm = List.copyOf(Rift.swarm);
        Rift.swarm.clear();
        // Clearing the swarm shrinks the skin geometry, which shows the swarm is drawn with skin;
        // the swarm is then restored for the next check.
        assertTrue(play.client.frame().geometry().get(SKIN) < infected.get(SKIN));
        Rift.swarm.addAll(swarm);
        FiveMinutes.run.unlocked = true;
        Souls.orb = new Vec3(3, 65, 8);
        // The soul orb adds solid geometry.
        assertTrue(play.client.frame().geometry().get(SOLID) > infected.get(SOLID));
        play.client.move(200, 64, 200);
        play.client.tick(1);
        // Two hundred blocks away, the alloy geometry near the chest is no longer drawn.
        assertFalse(play.client.frame().geometry().containsKey(ALLOY));
    }
}
