/* Stand-in for Fabric API's KeyMappingHelper: the mods' keys, which the start's keyboard presses. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static final List<KeyMapping> KEYS = new ArrayList<>();
    public static KeyMapping registerKeyMapping(KeyMapping key) { KEYS.add(key); return key; }
}
