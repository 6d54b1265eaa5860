/* The chest pairing and the cross search that arming rests on. */
package minutes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;

class RitualTest {
    static final BlockPos RIGHT = new BlockPos(-1, 64, 0);

    @Test void pairGivesTheLeftHalfOfADoubleChestOnly() {
        var play = new Play();
        play.client.chest(0, 64, 0, Direction.SOUTH);
        // Either half gives the left half's position, and a spot with no chest gives null.
        assertEquals(Play.CHEST, FiveMinutes.pair(Play.CHEST));
        assertEquals(Play.CHEST, FiveMinutes.pair(RIGHT));
        assertNull(FiveMinutes.pair(new BlockPos(5, 64, 5)));
        var chest = Blocks.CHEST.defaultBlockState();
        // Turning the right half north breaks the pair, and so does making the left half single.
        play.client.mc.level.setBlock(RIGHT, chest.setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, ChestType.RIGHT));
        assertNull(FiveMinutes.pair(Play.CHEST));
        play.client.mc.level.setBlock(Play.CHEST, chest.setValue(ChestBlock.FACING, Direction.SOUTH).setValue(ChestBlock.TYPE, ChestType.SINGLE));
        assertNull(FiveMinutes.pair(Play.CHEST));
    }

    @Test void centerLooksTwoThenThreeAheadOfEitherHalf() {
        var play = new Play();
        play.client.chest(0, 64, 0, Direction.SOUTH);
        // No cross lies in front yet, so there is no centre.
        assertNull(Ritual.center(Play.CHEST));
        play.cross(3);
        // From the right half, a cross three ahead is found.
        assertEquals(new BlockPos(0, 64, 3), Ritual.center(RIGHT));
        play.cross(2);
        // Once crosses stand at both distances, the one two ahead is chosen.
        assertEquals(new BlockPos(0, 64, 2), Ritual.center(RIGHT));
        // The two new dusts, along with the cross two ahead and the cross three ahead, form a plus
        // centred at -1 64 2, two ahead of the right half, and it wins over the left half's cross.
        play.client.place(-1, 64, 1, "redstone_wire");
        play.client.place(-2, 64, 2, "redstone_wire");
        assertEquals(new BlockPos(-1, 64, 2), Ritual.center(RIGHT));
        // From the left half, its own cross two ahead is still the centre.
        assertEquals(Play.CHEST.relative(Direction.SOUTH, 2), Ritual.center(Play.CHEST));
    }
}
