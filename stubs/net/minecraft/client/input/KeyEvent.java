/* Stand-in for Minecraft's KeyEvent: the key code of a key press. */
package net.minecraft.client.input;

public record KeyEvent(int key) {}
