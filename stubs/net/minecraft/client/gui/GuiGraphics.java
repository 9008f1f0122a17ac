// Stand-in of Minecraft's GuiGraphics (not the real class): paints fills and text into an image, an item as a
// placeholder square, and keeps a line for each text and item drawn.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final String CODES = "0123456789abcdef";
    private static final int[] COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    private final BufferedImage image;
    private final Graphics2D g;
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws text with its § colour codes at x, y (top left); returns the x after it. */
    public int drawString(Font font, String text, int x, int y, int color) {
        // The font argument is ignored here: glyphs come from a 9-point AWT monospaced font at a
        // fixed 6-pixel step, and no drop shadow is drawn, whereas Minecraft's five-argument
        // drawString draws the text with a shadow.
        int current = color;
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                int code = CODES.indexOf(Character.toLowerCase(text.charAt(++i)));
                current = code >= 0 ? 0xFF000000 | COLORS[code] : text.charAt(i) == 'r' ? color : current;
                continue;
            }
            g.setColor(new Color(current | 0xFF000000, true));
            g.drawString(String.valueOf(c), cx, y + 8);
            cx += 6;
        }
        drawn.add("text \"" + Font.strip(text) + "\" at " + x + " " + y);
        return cx;
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        fill(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | id.hashCode() & 0xFFFFFF);
        drawn.add("item " + id + " at " + x + " " + y);
    }

    /**
     * Only the hover name is drawn, as one line at a fixed offset from the pointer; Minecraft's
     * version draws the stack's full tooltip lines.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        String name = stack.getHoverName().getString();
        fill(mouseX + 10, mouseY - 14, mouseX + 16 + font.width(name), mouseY - 2, 0xF0100010);
        drawString(font, name, mouseX + 13, mouseY - 12, 0xFFFFFFFF);
        drawn.add("tooltip \"" + name + "\"");
    }

    /** What this frame drew, one line for each text, item and tooltip. */
    public List<String> drawn() {
        return drawn;
    }

    public void writePng(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }
}
