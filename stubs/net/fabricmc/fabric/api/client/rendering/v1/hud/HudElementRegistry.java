/* Stand-in for Fabric API's HudElementRegistry: HUD elements in drawing order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    public static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();
    /**
     * Fabric API also offers addFirst and attachElementBefore; only addLast here.
     */
    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }
    public interface HudElement { void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta); }
}
