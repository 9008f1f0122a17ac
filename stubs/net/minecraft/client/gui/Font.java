// Stand-in of Minecraft's Font (not the real class): every character is 6 GUI pixels wide; § codes take no room.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return strip(text).length() * 6;
    }

    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }
}
