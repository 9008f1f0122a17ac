package org.example.denis.chestorganiser.screen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.example.denis.chestorganiser.network.ToggleFilteredItemPacket;

/**
 * Picks the items kept in the player's inventory when sorting. The server owns the set.
 */
public class InventoryFilterScreen extends Screen {

    /** The last filtered set synced by the server, kept for the next screen. */
    private static Set<ResourceLocation> syncedFilteredItems = new HashSet<>();

    /** The one screen receiveFilterSync updates. It is cleared by removed(). */
    private static InventoryFilterScreen activeScreen = null;

    private Set<ResourceLocation> filteredItems;

    // Search box
    private EditBox searchBox;
    private String lastSearchQuery = "";

    // All registry items except AIR, filtered by search
    private List<Item> displayItems = new ArrayList<>();
    // First visible grid row
    private int gridScrollRow = 0;

    // Layout constants
    private static final int GUI_WIDTH = 262;
    private static final int GUI_HEIGHT = 260;

    private static final int GRID_COLS = 12;
    private static final int GRID_ROWS = 10;
    private static final int CELL_SIZE = 18;
    private static final int GRID_WIDTH = GRID_COLS * CELL_SIZE;
    private static final int GRID_HEIGHT = GRID_ROWS * CELL_SIZE;
    private static final int SCROLLBAR_W = 10;

    private static final int BUTTON_HEIGHT = 16;

    // Colors
    private static final int COLOR_BG = 0xE61A1A2E;
    private static final int COLOR_HEADER = 0xFF6C63FF;
    private static final int COLOR_CELL_BG = 0xFF2A2A3E;
    private static final int COLOR_CELL_HOVER = 0xFF3A3A5E;
    private static final int COLOR_SELECTED = 0xFF00CC44;
    private static final int COLOR_NORMAL = 0xFF555566;

    private int leftPos;
    private int topPos;

    /**
     * Starts from the last synced set of filtered items.
     */
    public InventoryFilterScreen() {
        super(Component.literal("Inventory Filter"));
        this.filteredItems = new HashSet<>(syncedFilteredItems);
        // Registered here so a sync arriving before init lands on this screen.
        InventoryFilterScreen.activeScreen = this;
        refreshDisplayItems();
    }

    public static void receiveFilterSync(List<String> ids, boolean openScreen) {
        Set<ResourceLocation> set = new HashSet<>();
        for (String id : ids) {
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc != null) set.add(loc);
        }
        syncedFilteredItems = set;
        if (openScreen) {
            Minecraft.getInstance().setScreen(new InventoryFilterScreen());
            return;
        }
        InventoryFilterScreen active = activeScreen;
        if (active != null) {
            active.filteredItems = new HashSet<>(set);
            active.refreshDisplayItems();
        }
    }

    @Override
    public void removed() {
        super.removed();
        // Cleared only if it still points here, so an older screen cannot unregister a newer one.
        if (InventoryFilterScreen.activeScreen == this) {
            InventoryFilterScreen.activeScreen = null;
        }
    }

    @Override
    protected void init() {
        // Centered on every init and resize.
        this.leftPos = (this.width - GUI_WIDTH) / 2;
        this.topPos = (this.height - GUI_HEIGHT) / 2;

        // Search box, as wide as grid and scrollbar
        searchBox = new EditBox(font, getGridX(), topPos + 28, GRID_WIDTH + 3 + SCROLLBAR_W,
                BUTTON_HEIGHT, Component.literal("Search"));
        searchBox.setHint(Component.literal("§7Search..."));
        searchBox.setMaxLength(50);
        // Restored before the responder is attached, so a resize does not reset gridScrollRow.
        searchBox.setValue(lastSearchQuery);
        searchBox.setResponder(query -> {
            lastSearchQuery = query;
            gridScrollRow = 0;
            refreshDisplayItems();
        });
        addRenderableWidget(searchBox);

        refreshDisplayItems();
    }

    /** Filtered items first, then the rest, each group by id. The scroll row is clamped. */
    private void refreshDisplayItems() {
        String q = lastSearchQuery.toLowerCase();
        displayItems = BuiltInRegistries.ITEM.stream()
                .filter(item -> item != Items.AIR)
                .filter(item -> {
                    if (q.isEmpty()) return true;
                    String name = item.getDescription().getString().toLowerCase();
                    String id = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase();
                    return name.contains(q) || id.contains(q);
                })
                .sorted((a, b) -> {
                    ResourceLocation idA = BuiltInRegistries.ITEM.getKey(a);
                    ResourceLocation idB = BuiltInRegistries.ITEM.getKey(b);
                    boolean inA = filteredItems.contains(idA);
                    boolean inB = filteredItems.contains(idB);
                    if (inA && !inB) return -1;
                    if (!inA && inB) return 1;
                    return idA.compareTo(idB);
                })
                .collect(Collectors.toList());
        gridScrollRow = Math.max(0, Math.min(gridScrollRow, getMaxScrollRow()));
    }

    // ========== Grid positions ==========

    private int getGridX() {
        // (262 - 229) / 2 = 16; the scrollbar ends at leftPos + 245.
        return leftPos + (GUI_WIDTH - GRID_WIDTH - 3 - SCROLLBAR_W) / 2;
    }

    private int getGridY() {
        // Below the search box (+ 28) and the item count (+ 48); the legend lands at + 244.
        return topPos + 60;
    }

    private int getScrollbarX() {
        return getGridX() + GRID_WIDTH + 3;
    }

    private int getTotalRows() {
        return (int) Math.ceil(displayItems.size() / (double) GRID_COLS);
    }

    private int getMaxScrollRow() {
        return Math.max(0, getTotalRows() - GRID_ROWS);
    }

    /** Index into displayItems of the cell under the pointer, or -1 for no item. */
    private int getItemIndexAt(double mouseX, double mouseY) {
        int gridX = getGridX();
        int gridY = getGridY();
        if (mouseX >= gridX && mouseX < gridX + GRID_WIDTH
                && mouseY >= gridY && mouseY < gridY + GRID_HEIGHT) {
            int col = (int) ((mouseX - gridX) / CELL_SIZE);
            int row = (int) ((mouseY - gridY) / CELL_SIZE);
            int idx = (gridScrollRow + row) * GRID_COLS + col;
            if (idx >= 0 && idx < displayItems.size()) return idx;
        }
        return -1;
    }

    // ========== Rendering ==========

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Screen.render calls this before the widgets, so the search box sits on top.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);

        // Background
        graphics.fill(leftPos - 2, topPos - 2, leftPos + GUI_WIDTH + 2, topPos + GUI_HEIGHT + 2, COLOR_HEADER);
        graphics.fill(leftPos, topPos, leftPos + GUI_WIDTH, topPos + GUI_HEIGHT, COLOR_BG);

        // Header
        graphics.fill(leftPos, topPos, leftPos + GUI_WIDTH, topPos + 24, 0xCC2D2D44);
        graphics.drawCenteredString(font, "§l§fInventory Filter",
                leftPos + GUI_WIDTH / 2, topPos + 8, 0xFFFFFFFF);

        int gridX = getGridX();
        int gridY = getGridY();
        int totalRows = getTotalRows();
        int maxScrollRow = getMaxScrollRow();

        // Item count
        String countText = "§7" + displayItems.size() + " items §8(" + filteredItems.size() + " kept";
        if (totalRows > GRID_ROWS) {
            countText += ", row " + (gridScrollRow + 1) + "/" + totalRows;
        }
        countText += ")";
        graphics.drawCenteredString(font, countText, gridX + GRID_WIDTH / 2, topPos + 48, 0xFF888888);

        // Grid border
        graphics.fill(gridX - 1, gridY - 1, gridX + GRID_WIDTH + 1, gridY + GRID_HEIGHT + 1, 0xFF333344);

        int hoveredIdx = getItemIndexAt(mouseX, mouseY);
        int startIdx = gridScrollRow * GRID_COLS;
        int totalVisible = GRID_COLS * GRID_ROWS;
        for (int slot = 0; slot < totalVisible; slot++) {
            int cellX = gridX + (slot % GRID_COLS) * CELL_SIZE;
            int cellY = gridY + (slot / GRID_COLS) * CELL_SIZE;
            int idx = startIdx + slot;

            // Cells past the end of the list are still drawn, keeping the full 12 x 10 shape.
            if (idx >= displayItems.size()) {
                graphics.fill(cellX, cellY, cellX + CELL_SIZE, cellY + CELL_SIZE, COLOR_NORMAL);
                graphics.fill(cellX + 1, cellY + 1, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, COLOR_CELL_BG);
                continue;
            }

            Item item = displayItems.get(idx);
            boolean filtered = filteredItems.contains(BuiltInRegistries.ITEM.getKey(item));
            int borderColor = filtered ? COLOR_SELECTED : COLOR_NORMAL;
            int bg = idx == hoveredIdx ? COLOR_CELL_HOVER : COLOR_CELL_BG;
            graphics.fill(cellX, cellY, cellX + CELL_SIZE, cellY + CELL_SIZE, borderColor);
            graphics.fill(cellX + 1, cellY + 1, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, bg);
            graphics.renderItem(new ItemStack(item), cellX + 1, cellY + 1);
        }

        // Scrollbar
        if (totalRows > GRID_ROWS) {
            int scrollBarX = getScrollbarX();
            int scrollBarH = GRID_HEIGHT;
            int thumbH = Math.max(14, scrollBarH * GRID_ROWS / totalRows);
            int thumbY = gridY + (maxScrollRow > 0 ? (scrollBarH - thumbH) * gridScrollRow / maxScrollRow : 0);
            graphics.fill(scrollBarX, gridY, scrollBarX + SCROLLBAR_W, gridY + scrollBarH, 0xFF222233);
            graphics.fill(scrollBarX, thumbY, scrollBarX + SCROLLBAR_W, thumbY + thumbH, 0xFFAAAACC);
        }

        // Legend
        graphics.drawCenteredString(font, "§aGreen§7: kept in inventory when sorting",
                leftPos + GUI_WIDTH / 2, gridY + GRID_HEIGHT + 4, 0xFFAAAAAA);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn after super.render so the tooltip sits above widgets and item icons.
        super.render(graphics, mouseX, mouseY, partialTick);

        int idx = getItemIndexAt(mouseX, mouseY);
        if (idx >= 0) {
            graphics.renderTooltip(font, new ItemStack(displayItems.get(idx)), mouseX, mouseY);
        }
    }

    // ========== Interaction ==========

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Scrollbar: the click position maps linearly to a row.
            int gridY = getGridY();
            int maxScrollRow = getMaxScrollRow();
            int scrollBarX = getScrollbarX();
            if (getTotalRows() > GRID_ROWS
                    && mouseX >= scrollBarX && mouseX < scrollBarX + SCROLLBAR_W
                    && mouseY >= gridY && mouseY < gridY + GRID_HEIGHT) {
                double ratio = (mouseY - gridY) / GRID_HEIGHT;
                gridScrollRow = Math.max(0, Math.min(maxScrollRow,
                        (int) Math.round(ratio * maxScrollRow)));
                return true;
            }

            // Grid click: the server toggles the item and its re-sync updates the grid.
            int idx = getItemIndexAt(mouseX, mouseY);
            if (idx >= 0) {
                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(displayItems.get(idx));
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ToggleFilteredItemPacket(itemId.toString()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One row per notch anywhere on screen, clamped to 0..maxScrollRow.
        if (scrollY > 0) {
            gridScrollRow = Math.max(0, gridScrollRow - 1);
        } else if (scrollY < 0) {
            gridScrollRow = Math.min(getMaxScrollRow(), gridScrollRow + 1);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the search box is focused, every key goes to it and is consumed.
        if (searchBox != null && searchBox.isFocused()) {
            if (keyCode == 256) { // ESC
                // ESC only drops focus here; a second ESC reaches the screen and closes it.
                searchBox.setFocused(false);
                return true;
            }
            searchBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // In single-player the world keeps running while this screen is open.
        return false;
    }
}
