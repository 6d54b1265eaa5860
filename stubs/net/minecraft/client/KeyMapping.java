/* Stand-in for Minecraft's KeyMapping: a named key whose presses wait to be consumed. */
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clicks;
    public KeyMapping(String name, int key, Category category) { this.name = name; this.key = key; }
    /** Letters, digits and signs show as themselves, other key codes by number. */
    public Component getTranslatedKeyMessage() { return Component.literal(key > 32 && key < 97 ? String.valueOf((char) key) : "Key " + key); }
    public boolean consumeClick() { if (clicks == 0) return false; clicks--; return true; }
    public boolean matches(KeyEvent e) { return e.key() == key; }
    /** What the keyboard handler does when the key goes down. */
    public void click() { clicks++; }
    public int key() { return key; }
    public String getName() { return name; }
    public record Category(Identifier id) { public static Category register(Identifier id) { return new Category(id); } }
}
