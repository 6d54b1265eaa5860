/* Stand-in for Minecraft's Items: registers the vanilla items that the challenge asks for and the start hands out. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Registry<Item> REGISTRY = new Registry<>(Item::id);
    static {
        for (String name : ("oak_log spruce_log birch_log crimson_stem warped_stem dirt cobblestone sand stick gravel furnace torch glass charcoal bread "
                + "iron_ingot bucket gold_ingot redstone lapis_lazuli shield diamond golden_apple ender_pearl obsidian enchanting_table soul_lantern stone").split(" "))
            REGISTRY.register(new Item(Identifier.withDefaultNamespace(name)));
    }
    public static final Item CHEST = REGISTRY.register(new Item(Identifier.withDefaultNamespace("chest")));
}
