/* Delivering a stack through the chest screen during a run, and what the result says. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DeliveryTest {
    @Test void eightLogsClearTheEasyTask() {
        var play = new Play().started();
        var logs = FiveMinutes.run.tasks[0];
        int time = FiveMinutes.run.time;
        // Play.deliver takes nine ticks, so time falls by 9 and then gains 19 seconds, or 380
        // ticks.
        play.deliver();
        assertTrue(play.text().contains("Easy cleared  x8  +19s  +9%"));
        assertNotEquals(logs, FiveMinutes.run.tasks[0]);
        // Integrity starts at 0 and the cleared Easy task adds 9.
        assertEquals(9, FiveMinutes.run.integrity);
        assertEquals(time - 9 + 19 * 20, FiveMinutes.run.time);
        // The logs end up in chest slot 0, and the first hotbar slot is left empty.
        assertEquals(8, play.client.mc.level.chest(Play.CHEST)[0].getCount());
        assertTrue(play.client.mc.player.getInventory().getItem(0).isEmpty());
    }

    @Test void itemsTakenOutAndPutBackAreAlreadyCounted() {
        var play = new Play().started();
        play.deliver();
        play.client.escape();
        // Emptying chest slot 0 and handing the same 8 logs back to the player sets up a second
        // delivery of goods already counted.
        play.client.put(0, 64, 0, 0, "oak_log", 0);
        play.client.give(0, "oak_log", 8);
        play.deliver();
        assertTrue(play.text().contains("Already counted"));
        // The repeated delivery adds nothing to integrity.
        assertEquals(9, FiveMinutes.run.integrity);
    }

    @Test void aFullChestTakesNothing() {
        var play = new Play().started();
        // Every one of the 54 chest slots holds a full stack of stone, so there is no room for the
        // logs.
        for (int i = 0; i < 54; i++) play.client.put(0, 64, 0, i, "stone", 64);
        play.deliver();
        play.client.escape();
        assertTrue(play.text().contains("No transfer • check chest space"));
        // The refused logs stay in the hotbar, all 8 of them.
        assertEquals(8, play.client.mc.player.getInventory().getItem(0).getCount());
    }

    @Test void reachingFullIntegritySealsThePortal() {
        var play = new Play().started();
        FiveMinutes.run.integrity = 91;
        // The 9 percent from the logs brings 91 to 100, which seals the portal.
        play.deliver();
        assertEquals(Challenge.Phase.SEALED, FiveMinutes.run.phase);
    }
}
