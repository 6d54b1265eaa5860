/* The extreme soul goal: its target, the claim by the player's hit, the orb, and its offering at the chest. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

class SoulTest {
    /**
     * The UUIDs differ only in their last value: Alice 5, Bob 3 and Carl 4.
     */
    static final UUID ALICE = new UUID(0, 5), BOB = new UUID(0, 3), CARL = new UUID(0, 4);

    /** A run at 75%, which unlocks the goal on the next tick. */
    static Play unlocked() { var play = new Play().started(); FiveMinutes.run.integrity = 75; return play; }
    static String notice(Play play) { return play.text().lines().toList().getLast(); }

    @Test void anEndermanHitByThePlayerReleasesASoulThatIsCollectedAndConsumed() {
        var play = unlocked();
        play.client.tick(1);
        // With no other players listed, the target falls to an Enderman.
        assertEquals("Extreme  •  Defeat an Enderman", notice(play));
        int other = play.client.spawn(null, 3, 64, 8), mob = play.client.spawn(null, 4, 64, 10);
        play.client.damage(other, true);
        // The second argument tells whether the hit was the player's, so other's last hit is not
        // the player's and its death releases no soul.
        play.client.damage(other, false);
        play.client.damage(mob, true);
        play.client.kill(other);
        play.client.tick(1);
        assertNull(Souls.orb);
        play.client.kill(mob);
        play.client.tick(1);
        // The mob's last hit was the player's, so its death releases the orb.
        assertEquals("Soul released  •  Walk through the light", notice(play));
        play.client.move(4, 64, 10);
        play.client.tick(1);
        // One tick in the light is not enough, and the soul counts as collected only after ten.
        assertEquals(0, FiveMinutes.run.souls);
        play.client.tick(9);
        assertEquals("Soul collected  •  Return to the chest", notice(play));
        play.client.move(.5, 64, 3.5);
        play.client.tick(1);
        // At z 3.5 the soul is held, and stepping to z 2.5, nearer the chest, offers it and seals
        // the run.
        assertEquals(1, FiveMinutes.run.souls);
        play.client.move(.5, 64, 2.5);
        play.client.tick(1);
        assertTrue(play.client.mc.getSoundManager().log.getLast().endsWith("chime"));
        assertEquals(Challenge.Phase.SEALED, FiveMinutes.run.phase);
        assertTrue(play.text().contains("PORTAL SEALED"));
    }

    @Test void aListedPlayerIsTheTargetAndAChangeIsAnnounced() {
        var play = unlocked();
        play.client.online("Self", play.client.self, GameType.SURVIVAL);
        play.client.online("Alice", ALICE, GameType.SURVIVAL);
        play.client.online("Bob", BOB, GameType.SPECTATOR);
        play.client.online("Carl", CARL, GameType.SURVIVAL);
        play.client.tick(1);
        // Self is skipped and Bob is a spectator, so a survival player other than self becomes the
        // target.
        assertEquals("Extreme  •  Soul of Carl", notice(play));
        int enderman = play.client.spawn(null, 3, 64, 8), alice = play.client.spawn(ALICE, 4, 64, 10);
        play.client.damage(enderman, true);
        play.client.damage(alice, true);
        play.client.mc.getConnection().players.removeIf(p -> p.getProfile().id().equals(CARL));
        play.client.tick(1);
        // Once Carl leaves the player list, the target moves on to Alice and the change is
        // announced.
        assertEquals("New target  •  Alice", notice(play));
        play.client.damage(alice, true);
        // The Enderman dies first but is no longer the target; Alice, freshly hit by the player,
        // releases the orb 0.75 above her position.
        play.client.kill(enderman);
        play.client.kill(alice);
        play.client.tick(1);
        assertEquals("Soul released  •  Walk through the light", notice(play));
        assertEquals(new Vec3(4, 64.75, 10), Souls.orb);
    }

    @Test void aClaimLapsesAfter20Ticks() {
        var play = unlocked();
        play.client.tick(1);
        int mob = play.client.spawn(null, 4, 64, 10);
        play.client.damage(mob, true);
        // Twenty-one ticks after the hit, the claim has lapsed, so the kill releases nothing.
        play.client.tick(21);
        play.client.kill(mob);
        play.client.tick(1);
        assertNull(Souls.orb);
    }
}
