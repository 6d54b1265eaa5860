/* Stand-in for Minecraft's BuiltInRegistries: the item registry. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries { public static final Registry<Item> ITEM = Items.REGISTRY; }
