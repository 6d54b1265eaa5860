/* Stand-in for Minecraft's Options: the inventory key. */
package net.minecraft.client;

import net.minecraft.resources.Identifier;

public class Options { public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, new KeyMapping.Category(Identifier.withDefaultNamespace("inventory"))); }
