/* The host loads the mod from fabric.mod.json: its key, tick handler, HUD element and level-render hook are registered, and the hint shows at tick 100. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.resources.Identifier;

class LoadingTest {
    @Test void loadsAndHintsAtTick100() {
        var play = new Play();
        assertEquals("key.fiveminutes.action", KeyMappingHelper.KEYS.getFirst().getName());
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners.size());
        assertEquals(1, LevelRenderEvents.COLLECT_SUBMITS.listeners.size());
        assertTrue(HudElementRegistry.ELEMENTS.containsKey(Identifier.fromNamespaceAndPath("fiveminutes", "timer")));
        play.client.tick(99);
        assertEquals("", play.text());
        play.client.tick(1);
        assertEquals("Five Minutes  •  5 redstone dust in a + by a double chest", play.text());
    }
}
