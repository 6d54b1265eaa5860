/* Stand-in for Minecraft's Font: text widths in GUI pixels from the default glyph widths. */
package net.minecraft.client.gui;

public class Font {
    public int width(String s) {
        int w = 0;
        for (char c : s.toCharArray()) w += c == ' ' ? 4 : "!',.:;i|".indexOf(c) >= 0 ? 2 : "`l".indexOf(c) >= 0 ? 3 : "\"()*I[]t{}".indexOf(c) >= 0 ? 4 : "<>fk".indexOf(c) >= 0 ? 5 : "@~".indexOf(c) >= 0 ? 7 : 6;
        return w;
    }
}
