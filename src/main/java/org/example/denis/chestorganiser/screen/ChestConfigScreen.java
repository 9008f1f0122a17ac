/*
 * Client-side configuration screen for one chest position that switches among four views held in
 * currentView. The views are a main panel of category toggles, custom categories and override
 * icons; an item grid for editing one category; an item grid for per-item overrides; and a form
 * for naming a new server category. Toggles and item edits change the local ChestConfigData or
 * CustomCategoryStorage at once and send a matching packet, so the screen redraws from its own
 * state without waiting for a reply. Server syncs arrive through the static receive methods, which
 * update the open screen or park the data for the next constructor. rebuildView replaces every
 * widget for the active view, and refreshDisplayItems recomputes the grid list that rendering,
 * clicks, drags and scrolling all index through gridScrollRow.
 */
package org.example.denis.chestorganiser.screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.example.denis.chestorganiser.category.CategoryRegistry;
import org.example.denis.chestorganiser.category.ItemCategory;
import org.example.denis.chestorganiser.data.ChestConfigData;
import org.example.denis.chestorganiser.data.CustomCategoryStorage;
import org.example.denis.chestorganiser.menu.ChestConfigMenu;
import org.example.denis.chestorganiser.network.CustomCategoryPacket;
import org.example.denis.chestorganiser.network.OverrideItemPacket;
import org.example.denis.chestorganiser.network.ToggleCategoryPacket;
import org.example.denis.chestorganiser.network.ToggleCustomCategoryPacket;
import org.example.denis.chestorganiser.network.ToggleItemPacket;

/**
 * Instance fields hold the view state that survives rebuildView, while the static fields pass
 * server data between packet handlers and whichever screen instance is open or about to open.
 */
public class ChestConfigScreen extends AbstractContainerScreen<ChestConfigMenu> {

    /**
     * Hand-off slots filled by receiveConfigSync while no screen for that position is open. The
     * constructor uses them only when the stored position equals its own chest position, and it
     * clears the config and position afterwards in every case.
     */
    private static ChestConfigData pendingConfigData = null;
    private static BlockPos pendingChestPos = null;
    /**
     * Custom category set parked by receiveCustomCategoriesSync while no screen is active. The
     * constructor adopts this object itself as customCategoryData, so later local edits change the
     * same instance.
     */
    private static CustomCategoryStorage pendingCustomCategories = null;

    /**
     * The four screens this class swaps between. currentView picks the sizes in applyViewSize, the
     * widgets in rebuildView and the drawing in renderBg, and the mouse handlers branch on it too.
     */
    private enum View { MAIN, EDIT, CUSTOM, CREATE_CAT }

    private View currentView = View.MAIN;
    private ChestConfigData configData;
    private CustomCategoryStorage customCategoryData;
    private final BlockPos chestPos;

    // Edit view state — supports both built-in and custom categories
    private ItemCategory editingCategory = null;
    /**
     * The Edit buttons set one of editingCategory and editingCustomCategory and null the other.
     * Every edit handler tests editingCategory first, so a built-in category wins if both were
     * ever set.
     */
    private String editingCustomCategory = null; // non-null when editing a custom category
    /**
     * Base list for the built-in edit grid: every registered item except air, filled when an Edit
     * button is pressed. For a custom category it is filled with the category's current members,
     * but refreshDisplayItems then starts from the full registry instead.
     */
    private List<Item> editViewItems = new ArrayList<>();

    // Shared: search box (used by EDIT, CUSTOM, CREATE_CAT views)
    private EditBox searchBox;
    /**
     * Survives rebuildView because each new search box is seeded from it. The buttons that switch
     * views reset it to an empty string, so each view opens unfiltered.
     */
    private String lastSearchQuery = "";

    // Display items (filtered by search for whichever view is active)
    private List<Item> displayItems = new ArrayList<>();
    /**
     * Index of the first grid row shown; the first visible item is gridScrollRow * GRID_COLS, so
     * row 3 starts at item 36. Scroll code clamps it to 0 through totalRows - GRID_ROWS, and any
     * change to the filters or search resets it to 0.
     */
    private int gridScrollRow = 0;

    // Custom view: item category filter (null = All)
    private ItemCategory customFilterCategory = null;

    // Edit view: item category filter (null = All)
    private ItemCategory editFilterCategory = null;
    // Edit view: status filter
    private enum StatusFilter { ALL, INCLUDED, BLOCKED, ADDED }
    /**
     * Applied only while a built-in category is being edited; the edit view's Back button resets
     * it to ALL.
     */
    private StatusFilter editStatusFilter = StatusFilter.ALL;

    // Search match mode
    private enum SearchMode { CONTAINS, STARTS_WITH, ENDS_WITH, EXACT }
    /**
     * Shared by the EDIT and CUSTOM views and kept across view changes; getNextSearchMode cycles
     * it in enum order.
     */
    private SearchMode searchMode = SearchMode.CONTAINS;

    // Scrollbar dragging
    private boolean draggingScrollbar = false;
    private boolean draggingCategoryScrollbar = false;
    private boolean draggingOverrideScrollbar = false;
    /**
     * draggingScrollbar, draggingOverrideScrollbar and this flag are set in mouseClicked when a
     * left press lands on their track. They steer mouseDragged and are cleared in mouseReleased.
     */
    private boolean draggingCustomScrollbar = false;

    // Main view: category scroll
    private int categoryScrollRow = 0;

    // Main view: custom category list scroll
    private int customCatScrollRow = 0;

    // Main view: override items scroll
    private int overrideScrollRow = 0;

    // Delete confirmation state (custom category name)
    private String pendingDeleteCategory = null;

    // Grid selection dragging (drag to select/deselect multiple items)
    private boolean draggingGridSelection = false;
    /**
     * Positions in displayItems, not grid slots, that were already toggled during the current
     * left-button drag, so passing back over a cell does not flip it twice. The set is cleared on
     * each new grid press and on release.
     */
    private Set<Integer> dragToggledIndices = new HashSet<>();
    /**
     * Fixed by the item under the first press: pressing an unselected item makes the whole drag
     * select, and pressing a selected one makes it deselect.
     */
    private boolean dragToggleDirection = true; // true = adding, false = removing

    // Layout constants
    private static final int MAIN_CENTER_W = 240; // center column width
    private static final int MAIN_SIDEBAR_W = 150; // left sidebar width
    private static final int OVERRIDE_PANEL_W = 80; // right overrides panel width
    /**
     * Main-view columns: the custom list runs from leftPos + 2 to +150 and the default categories
     * from +154 to +396 (150 + 6 + 240). The overrides run from +400 to guiW - 2 = +480, which
     * gives the 80-pixel width named by OVERRIDE_PANEL_W.
     */
    private static final int MAIN_WIDTH = 482;
    private static final int MAIN_HEIGHT = 300;
    /**
     * Width of the category filter tab column in the EDIT and CUSTOM views; the grid starts right
     * of it at leftPos + SIDEBAR_W + 12 = leftPos + 80.
     */
    private static final int SIDEBAR_W = 68;

    private static final int GRID_COLS = 12;
    private static final int GRID_ROWS = 10;
    private static final int CELL_SIZE = 18;
    /**
     * 12 columns and 10 rows of 18-pixel cells give a 216 by 180 grid that shows 120 items per
     * page.
     */
    private static final int GRID_WIDTH = GRID_COLS * CELL_SIZE;
    private static final int GRID_HEIGHT = GRID_ROWS * CELL_SIZE;
    private static final int SCROLLBAR_W = 10;

    // Sub-view sizes
    private static final int CUSTOM_VIEW_WIDTH = 318;
    /**
     * The sub-view width fits sidebar, grid and scrollbar: the grid spans leftPos + 80 to +296 and
     * the scrollbar +299 to +309, which leaves a margin inside 318.
     */
    private static final int CUSTOM_VIEW_HEIGHT = 300;

    // Edit view: same dimensions as custom view but with status filters
    private static final int EDIT_VIEW_WIDTH = 318;
    private static final int EDIT_VIEW_HEIGHT = 300;

    private static final int BUTTON_HEIGHT = 16;

    // Colors
    private static final int COLOR_BG = 0xE61A1A2E;
    /**
     * Colors are ARGB ints as passed to GuiGraphics.fill; the background's alpha of 0xE6 leaves it
     * slightly translucent.
     */
    private static final int COLOR_HEADER = 0xFF6C63FF;
    private static final int COLOR_CELL_BG = 0xFF2A2A3E;
    private static final int COLOR_CELL_HOVER = 0xFF3A3A5E;
    /**
     * Grid border meanings: selected marks an included, custom-category or overridden item,
     * blocked a blacklisted one, whitelisted a manually added one, and normal anything else,
     * including empty slots.
     */
    private static final int COLOR_SELECTED = 0xFF00CC44;
    private static final int COLOR_BLOCKED = 0xFFFF4444;
    private static final int COLOR_WHITELISTED = 0xFF00BBDD;
    private static final int COLOR_NORMAL = 0xFF555566;
    private static final int COLOR_TAB_ACTIVE = 0xFF3D3D6B;
    private static final int COLOR_TAB_INACTIVE = 0xFF262640;

    /**
     * Reset and set again on every grid draw in renderGridBg, then read later in the same frame by
     * render to draw the tooltip; rebuildView clears it so no stale cell keeps a tooltip.
     */
    private Item hoveredItem = null;

    // Current GUI dimensions for the active view
    private int guiW;
    private int guiH;
    private int btnW;
    // Stored during renderMainBg: the topPos-relative Y of the override section
    private int overrideSectionTop;

    /**
     * Picks the starting config in priority order: the menu's data if it reports being configured,
     * then pending sync data for this exact position, then the menu's unconfigured data, then a
     * new empty config. The chosen source is passed to new ChestConfigData(...), so the screen
     * keeps an object of its own that the toggles mutate.
     */
    public ChestConfigScreen(ChestConfigMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.chestPos = menu.getChestPos();

        // Initialize configData: use menu data if available, otherwise use pending sync
        ChestConfigData menuData = menu.getConfigData();
        if (menuData != null && menuData.isConfigured()) {
            // Server already has config, use it
            this.configData = new ChestConfigData(menuData);
        } else if (pendingConfigData != null && pendingChestPos != null && pendingChestPos.equals(chestPos)) {
            // Use pending data from server sync
            this.configData = new ChestConfigData(pendingConfigData);
        } else if (menuData != null) {
            this.configData = new ChestConfigData(menuData);
        } else {
            this.configData = new ChestConfigData();
        }
        // Use pending custom categories from server sync, if available
        if (pendingCustomCategories != null) {
            this.customCategoryData = pendingCustomCategories;
        } else {
            this.customCategoryData = new CustomCategoryStorage();
        }
        // Clear static pending config data after use
        pendingConfigData = null;
        pendingChestPos = null;
        // Registered before the screen is shown, so any sync that arrives while it is open goes to
        // this instance instead of the pending fields.
        ChestConfigScreen.activeScreen = this;

        // Screen width and height are only assigned when the screen is initialised, so init
        // repeats this once the real size is known.
        applyViewSize();
    }

    /**
     * The open instance, or null. The receive methods route sync data here, and removed clears it
     * only while it still points at the closing instance, so a newer screen stays registered.
     */
    private static ChestConfigScreen activeScreen = null;

    /**
     * Sets the image size and button width for currentView and centres the panel. Example: in MAIN
     * on a 640 by 360 screen, leftPos = (640 - 482) / 2 = 79 and topPos = (360 - 300) / 2 = 30.
     * The MAIN branch reads MAIN_WIDTH and MAIN_HEIGHT directly, which equal guiW and guiH there.
     */
    private void applyViewSize() {
        switch (currentView) {
            case MAIN -> {
                guiW = MAIN_WIDTH;
                btnW = 220;
                guiH = MAIN_HEIGHT;
                overrideSectionTop = 296;
            }
            case EDIT -> {
                guiW = EDIT_VIEW_WIDTH;
                guiH = EDIT_VIEW_HEIGHT;
                btnW = 298;
            }
            case CUSTOM -> {
                guiW = CUSTOM_VIEW_WIDTH;
                guiH = CUSTOM_VIEW_HEIGHT;
                btnW = 298;
            }
            case CREATE_CAT -> {
                guiW = MAIN_WIDTH;
                guiH = MAIN_HEIGHT;
                btnW = 220;
            }
        }

        // Recalculate leftPos/topPos so the GUI is centered with the new size
        this.imageWidth = guiW;
        this.imageHeight = guiH;
        if (currentView == View.MAIN) {
            this.leftPos = (this.width - MAIN_WIDTH) / 2;
            this.topPos = (this.height - MAIN_HEIGHT) / 2;
        } else {
            this.leftPos = (this.width - guiW) / 2;
            this.topPos = (this.height - guiH) / 2;
        }
    }

    /**
     * Server config sync. If a screen for the same position is open, its config is replaced and
     * the view rebuilt, which recreates the search box and drops its focus. Otherwise the data
     * waits in the pending fields, replacing any earlier pending value.
     */
    public static void receiveConfigSync(BlockPos pos, ChestConfigData data) {
        ChestConfigScreen active = activeScreen;
        if (active != null && active.chestPos.equals(pos)) {
            // Screen is open, update it directly
            active.configData = new ChestConfigData(data);
            active.rebuildView();
        } else {
            // Screen not open yet, save for later
            pendingConfigData = data;
            pendingChestPos = pos;
        }
    }

    /**
     * Builds a new storage by creating each named category and adding its items, so the result
     * holds exactly the synced set and nothing from earlier local edits. An empty map gives an
     * empty storage, which removes every row from the main list. The method takes no position, so
     * it applies to whichever screen is open.
     */
    public static void receiveCustomCategoriesSync(Map<String, Set<ResourceLocation>> categories) {
        CustomCategoryStorage data = new CustomCategoryStorage();
        for (Map.Entry<String, Set<ResourceLocation>> entry : categories.entrySet()) {
            data.createCategory(entry.getKey());
            for (ResourceLocation item : entry.getValue()) {
                data.addItem(entry.getKey(), item);
            }
        }
        ChestConfigScreen active = activeScreen;
        if (active != null) {
            active.customCategoryData = data;
            active.rebuildView();
        } else {
            pendingCustomCategories = data;
        }
    }

    @Override
    public void removed() {
        super.removed();
        if (ChestConfigScreen.activeScreen == this) {
            ChestConfigScreen.activeScreen = null;
        }
    }

    /**
     * applyViewSize must run before super.init, because the base container screen derives leftPos
     * and topPos from imageWidth and imageHeight during init. rebuildView then places widgets at
     * those coordinates. Init also runs again after a window resize, so the view is rebuilt at the
     * new centre.
     */
    @Override
    protected void init() {
        applyViewSize();
        super.init();
        rebuildView();
    }

    /**
     * searchBox is nulled first so keyPressed and charTyped stop forwarding to a widget that is no
     * longer on screen; only the builders that create a new box set it again. hoveredItem is
     * cleared because the cell under the pointer may now hold another item.
     */
    private void rebuildView() {
        this.clearWidgets();
        this.searchBox = null;
        this.hoveredItem = null;

        applyViewSize();

        switch (currentView) {
            case MAIN -> buildMainView();
            case EDIT -> buildEditView();
            case CUSTOM -> buildCustomView();
            case CREATE_CAT -> buildCreateCategoryView();
        }
    }

    /**
     * Lays out the default-category column with a toggle and an Edit button per built-in category,
     * then the Unsorted toggle, the Configure button, the scrolling custom-category list and the
     * Create button. Rows are btnH + 2 = 16 pixels apart from topPos + 42, so the i-th category
     * sits at topPos + 42 + 16i.
     */
    private void buildMainView() {
        int startY = topPos + 42;
        int rightPanelX = leftPos + MAIN_SIDEBAR_W + 6;
        int rightPanelInner = rightPanelX + 6;
        // The default column starts 6 pixels past the 150-wide sidebar and insets its buttons
        // another 6. The 240 - 12 = 228-pixel rows split into a 186 toggle, a 2-pixel gap and a
        // 40-pixel Edit button.
        int rightPanelW = MAIN_CENTER_W - 12;

        int btnH = 14;

        // ========== Categories panel (right side) ==========
        // Get built-in categories (exclude ALL_UNSORTED — shown separately)
        List<ItemCategory> builtInCategories = new ArrayList<>();
        for (ItemCategory category : ItemCategory.values()) {
            if (category == ItemCategory.ALL_UNSORTED) continue;
            builtInCategories.add(category);
        }
        int builtInCount = builtInCategories.size();

        for (int i = 0; i < builtInCount; i++) {
            ItemCategory category = builtInCategories.get(i);
            int y = startY + i * (btnH + 2);
            boolean enabled = configData.isCategoryEnabled(category);

            // Toggle button (left part) — label styled per category
            String toggleLabel = (enabled ? "§a✔ " : "§c✘ ") + category.getDisplayName();
            Button toggleBtn = Button.builder(
                    Component.literal(toggleLabel),
                    btn -> {
                        pendingDeleteCategory = null;
                        // Local state flips first so the rebuilt button already shows the new
                        // state; the packet names the category by its enum constant name.
                        configData.toggleCategory(category);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new ToggleCategoryPacket(chestPos, category.name())
                        );
                        // Refresh without resetting scroll position
                        buildMainViewRefresh();
                    }
            ).bounds(rightPanelInner, y, rightPanelW - 42, btnH).build();
            addRenderableWidget(toggleBtn);

            // Edit button (right side, small)
            Button configBtn = Button.builder(
                    Component.literal("§eEdit"),
                    btn -> {
                        pendingDeleteCategory = null;
                        currentView = View.EDIT;
                        editingCategory = category;
                        editingCustomCategory = null;
                        // Built-in editing starts from every registered item except air, so items
                        // outside the category can be whitelisted into it; refreshDisplayItems
                        // narrows this list with the filters.
                        editViewItems = BuiltInRegistries.ITEM.stream()
                                .filter(item -> item != Items.AIR)
                                .collect(Collectors.toList());
                        // Search and scroll reset so the edit grid opens unfiltered at the top,
                        // and the grid scrollbar flag is cleared so no drag carries over.
                        lastSearchQuery = "";
                        gridScrollRow = 0;
                        draggingScrollbar = false;
                        rebuildView();
                    }
            ).bounds(rightPanelInner + rightPanelW - 40, y, 40, btnH).build();
            addRenderableWidget(configBtn);
        }

        // Position Unsorted and Configure buttons below all built-in categories (no overlap)
        int afterBuiltIn = startY + builtInCount * (btnH + 2);

        // All Unsorted toggle
        int unsortedY = afterBuiltIn + 4;
        final ItemCategory unsortedCat = ItemCategory.ALL_UNSORTED;
        boolean unsortedEnabled = configData.isCategoryEnabled(unsortedCat);
        Button unsortedBtn = Button.builder(
                Component.literal((unsortedEnabled ? "§a✔ " : "§c✘ ") + "§d§l" + unsortedCat.getDisplayName()),
                btn -> {
                    pendingDeleteCategory = null;
                    configData.toggleCategory(unsortedCat);
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new ToggleCategoryPacket(chestPos, unsortedCat.name())
                    );
                    buildMainViewRefresh();
                }
        ).bounds(rightPanelInner, unsortedY, rightPanelW, BUTTON_HEIGHT).build();
        addRenderableWidget(unsortedBtn);

        // Configure button (larger)
        int configureY = unsortedY + BUTTON_HEIGHT + 6;
        Button configureBtn = Button.builder(
                Component.literal("§6§l⚙ §r§6Configure specific items"),
                btn -> {
                    pendingDeleteCategory = null;
                    currentView = View.CUSTOM;
                    lastSearchQuery = "";
                    gridScrollRow = 0;
                    draggingScrollbar = false;
                    rebuildView();
                }
        ).bounds(rightPanelInner, configureY, rightPanelW, BUTTON_HEIGHT).build();
        addRenderableWidget(configureBtn);

        // ========== Custom Categories panel (left) ==========
        int sidebarX = leftPos + 6;
        // Leaves 18 pixels of the 150-wide panel free on the right for the list scrollbar drawn at
        // sidebarX2 - 12.
        int sidebarContentW = MAIN_SIDEBAR_W - 18;
        int customStartY = topPos + 42;

        List<String> customCategories = new ArrayList<>(customCategoryData.getCategoryNames());
        // Sort alphabetically for stable display
        customCategories.sort(String::compareToIgnoreCase);
        int customCount = customCategories.size();
        int customBtnH = btnH;
        int customBtnSpacing = customBtnH + 2;

        // At most 12 names show at once; with 15 names the scroll range is 0 to 3. The stored
        // offset is clamped here because a sync can shrink the list below it.
        int maxCustomVisible = Math.min(customCount, 12);
        int maxCustomScroll = Math.max(0, customCount - maxCustomVisible);
        customCatScrollRow = Math.max(0, Math.min(customCatScrollRow, maxCustomScroll));

        for (int i = 0; i < maxCustomVisible; i++) {
            int displayIdx = customCatScrollRow + i;
            if (displayIdx >= customCount) break;

            String catName = customCategories.get(displayIdx);
            boolean enabled = configData.isCustomCategoryEnabled(catName);
            // The delete control has two states: a first click stores this name in
            // pendingDeleteCategory and redraws the slot as a confirm button, and any other
            // main-view action clears the name again.
            boolean isPendingDelete = catName.equals(pendingDeleteCategory);
            int y = customStartY + i * customBtnSpacing;
            // sidebarContentW is 132, so toggle buttons are 52 wide. Edit sits at +54 and delete
            // or confirm at +88, ending at sidebarX + 120 (leftPos + 126). That stays clear of the
            // scrollbar at leftPos + 138.
            int toggleW = sidebarContentW - 80;

            // Toggle button
            Button toggleBtn = Button.builder(
                    Component.literal((enabled ? "§a✔ " : "§c✘ ") + "§d" + catName),
                    btn -> {
                        pendingDeleteCategory = null;
                        configData.toggleCustomCategory(catName);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new ToggleCustomCategoryPacket(chestPos, catName)
                        );
                        buildMainViewRefresh();
                    }
            ).bounds(sidebarX, y, toggleW, customBtnH).build();
            addRenderableWidget(toggleBtn);

            // Edit button (small)
            Button editBtn = Button.builder(
                    Component.literal("§eEdit"),
                    btn -> {
                        pendingDeleteCategory = null;
                        currentView = View.EDIT;
                        editingCategory = null;
                        editingCustomCategory = catName;
                        // Ids that look up as air are dropped, since the default registry lookup
                        // returns air for an unknown id.
                        List<Item> customItems = new ArrayList<>();
                        for (ResourceLocation loc : customCategoryData.getItemsInCategory(catName)) {
                            Item item = BuiltInRegistries.ITEM.get(loc);
                            if (item != Items.AIR) customItems.add(item);
                        }
                        editViewItems = customItems;
                        lastSearchQuery = "";
                        gridScrollRow = 0;
                        draggingScrollbar = false;
                        rebuildView();
                    }
            ).bounds(sidebarX + toggleW + 2, y, 32, customBtnH).build();
            addRenderableWidget(editBtn);

            // Delete button (with confirmation)
            if (isPendingDelete) {
                Button confirmBtn = Button.builder(
                        Component.literal("§c§lYes?"),
                        btn -> {
                            pendingDeleteCategory = null;
                            // Nothing is removed locally; the row disappears when
                            // receiveCustomCategoriesSync delivers a set without it.
                            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                    new CustomCategoryPacket(CustomCategoryPacket.ACTION_DELETE, catName, "")
                            );
                        }
                ).bounds(sidebarX + toggleW + 36, y, 32, customBtnH).build();
                addRenderableWidget(confirmBtn);
            } else {
                Button deleteBtn = Button.builder(
                        Component.literal("§c✘"),
                        btn -> {
                            pendingDeleteCategory = catName;
                            buildMainViewRefresh();
                        }
                ).bounds(sidebarX + toggleW + 36, y, 32, customBtnH).build();
                addRenderableWidget(deleteBtn);
            }
        }

        // Add category button in custom categories panel
        int createBtnY = topPos + MAIN_HEIGHT - 30;
        Button createBtn = Button.builder(
                Component.literal("§a§l+ §r§aCreate Category"),
                btn -> {
                    pendingDeleteCategory = null;
                    currentView = View.CREATE_CAT;
                    lastSearchQuery = "";
                    // Scroll and drag state are left alone here because the create form has no
                    // grid.
                    rebuildView();
                }
        ).bounds(sidebarX, createBtnY, sidebarContentW, BUTTON_HEIGHT).build();
        addRenderableWidget(createBtn);
    }

    /** Refresh main view widgets without changing scroll positions. */
    private void buildMainViewRefresh() {
        // Unlike rebuildView it keeps searchBox and hoveredItem and always builds the main view
        // whatever currentView holds, so scroll offsets and pendingDeleteCategory carry over.
        this.clearWidgets();
        applyViewSize();
        buildMainView();
    }

    /**
     * Builds a top row of Back, search box, match-mode and select-all controls, a row of four
     * status filters and a sidebar of category tabs. The grid itself is not a widget; renderGridBg
     * draws it and the mouse handlers hit-test it. The final call recomputes displayItems so the
     * grid matches the restored filters.
     */
    private void buildEditView() {
        int startX = leftPos + 10;
        int startY = topPos + 28;

        // Back button
        Button backBtn = Button.builder(
                Component.literal("§f← Back"),
                btn -> {
                    currentView = View.MAIN;
                    editFilterCategory = null;
                    editStatusFilter = StatusFilter.ALL;
                    rebuildView();
                }
        ).bounds(startX, startY, 50, BUTTON_HEIGHT).build();
        addRenderableWidget(backBtn);

        // Search box
        int searchX = startX + 54;
        // With guiW 318 the box is 90 wide from leftPos + 64, so the mode button spans +156 to
        // +226 and select-all +228 to +266.
        int searchW = guiW - 228;
        searchBox = new EditBox(font, searchX, startY, searchW, BUTTON_HEIGHT,
                Component.literal("Search"));
        searchBox.setHint(Component.literal("§7Search..."));
        searchBox.setMaxLength(50);
        searchBox.setValue(lastSearchQuery);
        searchBox.setEditable(true);
        // Attached after setValue, so restoring the saved query does not fire it. Each later
        // keystroke stores the query, returns to the top and refilters without rebuilding widgets,
        // so the box keeps its focus while typing.
        searchBox.setResponder(query -> {
            lastSearchQuery = query;
            gridScrollRow = 0;
            refreshDisplayItems();
        });
        addRenderableWidget(searchBox);

        // Mode adjacent to search
        int modeBtnX = searchX + searchW + 2;
        Button modeBtn = Button.builder(
                Component.literal(getSearchModeLabel()),
                btn -> {
                    // The edit view rebuilds so the label is redrawn, and rebuildView reaches
                    // refreshDisplayItems again through buildEditView.
                    searchMode = getNextSearchMode();
                    gridScrollRow = 0;
                    refreshDisplayItems();
                    rebuildView();
                }
        ).bounds(modeBtnX, startY, 70, BUTTON_HEIGHT).build();
        addRenderableWidget(modeBtn);

        // Select All button
        int selectBtnX = modeBtnX + 72;
        Button selectAllBtn = Button.builder(
                Component.literal("§b✔ All"),
                btn -> toggleSelectAllEdit()
        ).bounds(selectBtnX, startY, 38, BUTTON_HEIGHT).build();
        addRenderableWidget(selectAllBtn);

        // Status filter buttons (wide, adjacent to sidebar)
        int filterY = startY + BUTTON_HEIGHT + 2;
        // (318 - 20 - 68 - 8) / 4 = 55 pixels each with 1-pixel gaps from leftPos + 80, so the
        // four buttons end at leftPos + 303, under the top row at topPos + 46.
        int filterBtnW = (guiW - 20 - SIDEBAR_W - 8) / 4;
        int filterStartX = leftPos + SIDEBAR_W + 12;
        int filterBtnH = 12;
        StatusFilter[] filters = StatusFilter.values();
        // Labels are indexed in StatusFilter declaration order, so reordering the enum needs the
        // same reordering here.
        String[] filterLabels = {"All", "§aIncl", "§cBlkd", "§bAdded"};
        for (int i = 0; i < filters.length; i++) {
            StatusFilter f = filters[i];
            boolean active = editStatusFilter == f;
            String label = (active ? "§l§n" : "§7") + filterLabels[i];
            int bx = filterStartX + i * (filterBtnW + 1);
            Button btn = Button.builder(
                    Component.literal(label),
                    b -> {
                        editStatusFilter = f;
                        gridScrollRow = 0;
                        refreshDisplayItems();
                        rebuildView();
                    }
            ).bounds(bx, filterY, filterBtnW, filterBtnH).build();
            addRenderableWidget(btn);
        }

        // Sidebar filter tabs
        int sidebarX = leftPos + 8;
        // Tabs are 15 pixels apart from topPos + 58: All takes slot 0 and the k-th non-Unsorted
        // category slot k + 1.
        int sidebarY = topPos + 58;
        int tabH = 14;
        int tabGap = 1;

        // "All" tab (null filter) — no ALL_UNSORTED from item categories
        {
            boolean active = editFilterCategory == null;
            String label = active ? "§a§l⬛ All" : "§7  All";
            int tabY = sidebarY;
            Button tabBtn = Button.builder(
                    Component.literal(label),
                    btn -> {
                        editFilterCategory = null;
                        gridScrollRow = 0;
                        refreshDisplayItems();
                        rebuildView();
                    }
            ).bounds(sidebarX, tabY, SIDEBAR_W, tabH).build();
            addRenderableWidget(tabBtn);
        }

        // Category tabs (excluding ALL_UNSORTED which is not an item category)
        ItemCategory[] cats = ItemCategory.values();
        int tabCount = 0;
        for (int i = 0; i < cats.length; i++) {
            ItemCategory cat = cats[i];
            if (cat == ItemCategory.ALL_UNSORTED) continue;
            boolean active = editFilterCategory == cat;
            String displayName = getSidebarLabel(cat);
            String label = active ? "§a§l⬛ " + displayName : "§7  " + displayName;
            int tabY = sidebarY + (tabCount + 1) * (tabH + tabGap);
            Button tabBtn = Button.builder(
                    Component.literal(label),
                    btn -> {
                        editFilterCategory = cat;
                        gridScrollRow = 0;
                        refreshDisplayItems();
                        rebuildView();
                    }
            ).bounds(sidebarX, tabY, SIDEBAR_W, tabH).build();
            addRenderableWidget(tabBtn);
            tabCount++;
        }

        // Initial filter
        refreshDisplayItems();
    }

    /**
     * Same layout as the edit view without the status filter row. Here the mode button is 78 wide
     * with select-all at +80, and grid clicks change per-chest overrides instead of category
     * lists.
     */
    private void buildCustomView() {
        int startX = leftPos + 10;
        int startY = topPos + 28;

        // Back button
        Button backBtn = Button.builder(
                Component.literal("§f← Back"),
                btn -> {
                    currentView = View.MAIN;
                    customFilterCategory = null;
                    rebuildView();
                }
        ).bounds(startX, startY, 50, BUTTON_HEIGHT).build();
        addRenderableWidget(backBtn);

        // Search box
        int searchX = startX + 54;
        int searchW = guiW - 228;
        searchBox = new EditBox(font, searchX, startY, searchW, BUTTON_HEIGHT,
                Component.literal("Search"));
        searchBox.setHint(Component.literal("§7Search..."));
        searchBox.setMaxLength(50);
        searchBox.setValue(lastSearchQuery);
        searchBox.setEditable(true);
        searchBox.setResponder(query -> {
            lastSearchQuery = query;
            gridScrollRow = 0;
            refreshDisplayItems();
        });
        addRenderableWidget(searchBox);

        // Mode adjacent to search
        int switchBtnX = searchX + searchW + 2;
        Button switchBtn = Button.builder(
                Component.literal(getSearchModeLabel()),
                btn -> {
                    searchMode = getNextSearchMode();
                    // Only this button is relabelled and no widgets are rebuilt, so the search box
                    // keeps its focus and text.
                    btn.setMessage(Component.literal(getSearchModeLabel()));
                    gridScrollRow = 0;
                    refreshDisplayItems();
                }
        ).bounds(switchBtnX, startY, 78, BUTTON_HEIGHT).build();
        addRenderableWidget(switchBtn);

        // Select All button
        int selectBtnX = switchBtnX + 80;
        Button selectAllBtn = Button.builder(
                Component.literal("§b✔ All"),
                btn -> toggleSelectAllCustom()
        ).bounds(selectBtnX, startY, 38, BUTTON_HEIGHT).build();
        addRenderableWidget(selectAllBtn);

        // Sidebar filter tabs
        int sidebarX = leftPos + 8;
        int sidebarY = topPos + 58;
        int tabH = 14;
        int tabGap = 1;

        // "All" tab (null filter) — no ALL_UNSORTED from item categories
        {
            boolean active = customFilterCategory == null;
            String label = active ? "§a§l⬛ All" : "§7  All";
            int tabY = sidebarY;
            Button tabBtn = Button.builder(
                    Component.literal(label),
                    btn -> {
                        customFilterCategory = null;
                        gridScrollRow = 0;
                        refreshDisplayItems();
                        rebuildView();
                    }
            ).bounds(sidebarX, tabY, SIDEBAR_W, tabH).build();
            addRenderableWidget(tabBtn);
        }

        // Category tabs (excluding ALL_UNSORTED, with short labels)
        ItemCategory[] cats = ItemCategory.values();
        int tabCount = 0;
        for (int i = 0; i < cats.length; i++) {
            ItemCategory cat = cats[i];
            if (cat == ItemCategory.ALL_UNSORTED) continue;
            boolean active = customFilterCategory == cat;
            String displayName = getSidebarLabel(cat);
            String label = active ? "§a§l⬛ " + displayName : "§7  " + displayName;
            int tabY = sidebarY + (tabCount + 1) * (tabH + tabGap);
            Button tabBtn = Button.builder(
                    Component.literal(label),
                    btn -> {
                        customFilterCategory = cat;
                        gridScrollRow = 0;
                        refreshDisplayItems();
                        rebuildView();
                    }
            ).bounds(sidebarX, tabY, SIDEBAR_W, tabH).build();
            addRenderableWidget(tabBtn);
            tabCount++;
        }

        // Initial filter (all items)
        refreshDisplayItems();
    }

    /** Short label for category sidebar tabs (only used for item categories, not ALL_UNSORTED) */
    private String getSidebarLabel(ItemCategory cat) {
        return switch (cat) {
            case BLOCKS -> "Blocks";
            case WOOD -> "Wood";
            case ORES -> "Ores";
            case INGOTS -> "Ingots";
            case ARMOR -> "Armor";
            case TOOLS -> "Tools";
            case FOOD -> "Food";
            case REDSTONE -> "Redstone";
            case POTIONS_BREWING -> "Potions";
            case DYES_DECORATION -> "Dyes/Deco";
            case COMBAT -> "Combat";
            case ALL_UNSORTED -> "Unsorted";
            case MISCELLANEOUS -> "Misc";
        };
    }

    /** Toggle select/deselect all items in edit view.
     *  Built-in: if any are non-blacklisted → blacklist all, else unblacklist all.
     *  Custom: if any are not in category → add all, else remove all. */
    private void toggleSelectAllEdit() {
        // Works only on the items currently shown after filters and search, not on the whole
        // category. Example: if 3 of 5 shown items are already blacklisted, the first pass finds a
        // non-blacklisted one, and the second blacklists the other 2 with one packet each;
        // pressing again unblacklists all 5.
        if (displayItems.isEmpty()) return;
        if (editingCategory != null) {
            // Built-in model: smart batch blacklist all
            boolean anyNonBlacklisted = false;
            for (Item item : displayItems) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                if (!configData.isBlacklisted(editingCategory, id)) {
                    anyNonBlacklisted = true;
                    break;
                }
            }
            for (Item item : displayItems) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                if (anyNonBlacklisted) {
                    if (!configData.isBlacklisted(editingCategory, id)) {
                        configData.addToBlacklist(editingCategory, id);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new ToggleItemPacket(chestPos, editingCategory.name(), id.toString(), true)
                        );
                    }
                } else {
                    if (configData.isBlacklisted(editingCategory, id)) {
                        configData.removeFromBlacklist(editingCategory, id);
                        // The packet's boolean is true for blacklist changes and false for
                        // whitelist changes everywhere in this class, whatever the direction.
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new ToggleItemPacket(chestPos, editingCategory.name(), id.toString(), true)
                        );
                    }
                }
            }
        } else if (editingCustomCategory != null) {
            // Custom category model: smart batch add all
            boolean anyNotInCat = false;
            // Same two-pass rule for a custom category: one missing item makes the button add
            // every shown item, and only when all are members does it remove them.
            for (Item item : displayItems) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                if (!customCategoryData.getItemsInCategory(editingCustomCategory).contains(id)) {
                    anyNotInCat = true;
                    break;
                }
            }
            for (Item item : displayItems) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                if (anyNotInCat) {
                    if (!customCategoryData.getItemsInCategory(editingCustomCategory).contains(id)) {
                        customCategoryData.addItem(editingCustomCategory, id);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new CustomCategoryPacket(CustomCategoryPacket.ACTION_ADD_ITEM, editingCustomCategory,
                                        id.toString())
                        );
                    }
                } else {
                    if (customCategoryData.getItemsInCategory(editingCustomCategory).contains(id)) {
                        customCategoryData.removeItem(editingCustomCategory, id);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new CustomCategoryPacket(CustomCategoryPacket.ACTION_REMOVE_ITEM, editingCustomCategory,
                                        id.toString())
                        );
                    }
                }
            }
        }
    }

    /** Toggle select/deselect all items in custom view (override model).
     *  If any are not overridden → select (add override) all; else → deselect (remove override) all. */
    private void toggleSelectAllCustom() {
        // Example: with 4 shown items of which 1 is overridden, 3 overrides are added; pressing
        // again with all 4 overridden removes all 4, one packet per changed item.
        if (displayItems.isEmpty()) return;
        boolean anyNotOverridden = false;
        for (Item item : displayItems) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (!configData.isOverridden(id)) {
                anyNotOverridden = true;
                break;
            }
        }
        for (Item item : displayItems) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (anyNotOverridden) {
                if (!configData.isOverridden(id)) {
                    configData.addOverride(id);
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new OverrideItemPacket(chestPos, id.toString(), true));
                }
            } else {
                if (configData.isOverridden(id)) {
                    configData.removeOverride(id);
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new OverrideItemPacket(chestPos, id.toString(), false));
                }
            }
        }
    }

    /**
     * Reuses the searchBox field for the name input so keyPressed and charTyped route keys to it;
     * the box has no responder and leaves lastSearchQuery alone. With guiW 482 and btnW 220, the
     * column is centred at leftPos + 241 and starts at leftPos + 131.
     */
    private void buildCreateCategoryView() {
        int cx = leftPos + guiW / 2;
        int startX = cx - btnW / 2;
        int startY = topPos + 28;

        // Back button
        Button backBtn = Button.builder(
                Component.literal("§f← Back"),
                btn -> {
                    currentView = View.MAIN;
                    rebuildView();
                }
        ).bounds(startX, startY, 50, BUTTON_HEIGHT).build();
        addRenderableWidget(backBtn);

        // Category name input
        int nameY = startY + 40;
        searchBox = new EditBox(font, startX, nameY, btnW, 20,
                Component.literal("Category Name"));
        searchBox.setHint(Component.literal("§7Enter category name..."));
        searchBox.setMaxLength(20);
        addRenderableWidget(searchBox);

        // Create button
        Button createBtn = Button.builder(
                Component.literal("§aCreate"),
                btn -> {
                    // Blank or whitespace-only names are ignored and the form stays open. The
                    // local storage is not changed here; the view returns to MAIN, and the new row
                    // appears once receiveCustomCategoriesSync delivers it.
                    String name = searchBox.getValue().trim();
                    if (!name.isEmpty()) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new CustomCategoryPacket(CustomCategoryPacket.ACTION_CREATE, name, "")
                        );
                        currentView = View.MAIN;
                        rebuildView();
                    }
                }
        ).bounds(startX, nameY + 28, btnW, 20).build();
        addRenderableWidget(createBtn);
    }

    private String getSearchModeLabel() {
        return switch (searchMode) {
            case CONTAINS -> "§eMatch: Any";
            case STARTS_WITH -> "§eMatch: Starts";
            case ENDS_WITH -> "§eMatch: Ends";
            case EXACT -> "§eMatch: Exact";
        };
    }

    /**
     * Cycles Any, Starts, Ends, Exact and back to Any.
     */
    private SearchMode getNextSearchMode() {
        return switch (searchMode) {
            case CONTAINS -> SearchMode.STARTS_WITH;
            case STARTS_WITH -> SearchMode.ENDS_WITH;
            case ENDS_WITH -> SearchMode.EXACT;
            case EXACT -> SearchMode.CONTAINS;
        };
    }

    /**
     * Recomputes displayItems for the active view and leaves it unchanged in MAIN and CREATE_CAT.
     * In EDIT it chains base list, category filter, status filter and search, then sorts; in
     * CUSTOM one stream over the registry does the same.
     */
    private void refreshDisplayItems() {
        if (currentView == View.EDIT) {
            String q = lastSearchQuery.toLowerCase();
            // Start with the base item list
            List<Item> baseList = editViewItems;
            // The full registry is the base so any item can be added to the custom category;
            // members are moved to the front by the sort further down.
            if (editingCustomCategory != null) {
                // For custom categories, start with ALL items so any can be added
                baseList = BuiltInRegistries.ITEM.stream()
                        .filter(item -> item != Items.AIR)
                        .collect(Collectors.toList());
            }
            // Apply edit-view category filter
            List<Item> filtered = baseList;
            // An item passes when the registry files it under the chosen tab's category or when
            // its lowercased display name contains that category's keyword, so a tab can also show
            // items filed elsewhere.
            if (editingCategory != null && editFilterCategory != null) {
                String catKeyword = editFilterCategory.getSearchKeyword();
                filtered = baseList.stream().filter(item -> {
                    ItemCategory actualCat = CategoryRegistry.getCategoryForItem(item);
                    if (actualCat == editFilterCategory) return true;
                    String name = item.getDescription().getString().toLowerCase();
                    return name.contains(catKeyword);
                }).collect(Collectors.toList());
            }
            // Apply status filter (built-in edit views only)
            if (editingCategory != null && editStatusFilter != StatusFilter.ALL) {
                filtered = filtered.stream().filter(item -> {
                    ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                    boolean naturallyInCat = CategoryRegistry.getCategoryForItem(item) == editingCategory;
                    boolean blacklisted = configData.isBlacklisted(editingCategory, id);
                    boolean whitelisted = configData.isWhitelisted(editingCategory, id);
                    // Example: an item filed under this category and blacklisted shows only under
                    // BLOCKED; a whitelisted item shows under ADDED, and also under INCLUDED when
                    // it is filed here and not blacklisted.
                    return switch (editStatusFilter) {
                        case INCLUDED -> naturallyInCat && !blacklisted;
                        case BLOCKED -> blacklisted;
                        case ADDED -> whitelisted;
                        default -> true;
                    };
                }).collect(Collectors.toList());
            }
            // Apply search
            if (!q.isEmpty()) {
                // Matches either the lowercased display name or the full namespace:path id. For
                // example STARTS_WITH and "stone" match the name Stone Bricks but not the id
                // minecraft:stone_bricks, which begins with its namespace.
                displayItems = filtered.stream().filter(item -> {
                    String name = item.getDescription().getString().toLowerCase();
                    String id = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase();
                    return switch (searchMode) {
                        case CONTAINS -> name.contains(q) || id.contains(q);
                        case STARTS_WITH -> name.startsWith(q) || id.startsWith(q);
                        case ENDS_WITH -> name.endsWith(q) || id.endsWith(q);
                        case EXACT -> name.equals(q) || id.equals(q);
                    };
                }).collect(Collectors.toList());
                // Order is exact matches (score 3), then prefix matches (2), then the rest (1),
                // then by selectionScore from high to low, then by id. Example with "stone": Stone
                // scores 3, Stone Bricks 2, Cobblestone 1.
                displayItems.sort((a, b) -> {
                    int scoreA = matchScore(a, q);
                    int scoreB = matchScore(b, q);
                    if (scoreA != scoreB) return Integer.compare(scoreB, scoreA);
                    // When same match score, prioritize selected items for stable ordering
                    int selA = selectionScore(a);
                    int selB = selectionScore(b);
                    if (selA != selB) return Integer.compare(selB, selA);
                    return BuiltInRegistries.ITEM.getKey(a).compareTo(BuiltInRegistries.ITEM.getKey(b));
                });
            } else {
                // Copied because sort works in place and filtered can be editViewItems itself when
                // no filter applied.
                displayItems = new ArrayList<>(filtered);
                // Sort prioritizing selected items (stable order)
                if (editingCategory != null) {
                    displayItems.sort((a, b) -> {
                        int selA = selectionScore(a);
                        int selB = selectionScore(b);
                        if (selA != selB) return Integer.compare(selB, selA);
                        return BuiltInRegistries.ITEM.getKey(a).compareTo(BuiltInRegistries.ITEM.getKey(b));
                    });
                } else if (editingCustomCategory != null) {
                    // Current members sort first and the rest by id, so the grid's first page
                    // shows the category's contents.
                    displayItems.sort((a, b) -> {
                        ResourceLocation idA = BuiltInRegistries.ITEM.getKey(a);
                        ResourceLocation idB = BuiltInRegistries.ITEM.getKey(b);
                        boolean inA = customCategoryData.getItemsInCategory(editingCustomCategory).contains(idA);
                        boolean inB = customCategoryData.getItemsInCategory(editingCustomCategory).contains(idB);
                        if (inA && !inB) return -1;
                        if (!inA && inB) return 1;
                        return idA.compareTo(idB);
                    });
                }
            }
        } else if (currentView == View.CUSTOM) {
            // Rebuilt from the registry on each call. Overridden items come first, then the rest
            // by id; unlike the edit view, search hits are not ranked by matchScore.
            String q = lastSearchQuery.toLowerCase();
            displayItems = BuiltInRegistries.ITEM.stream()
                    .filter(item -> item != Items.AIR)
                    .filter(item -> {
                        // Category filter: items in the selected category or whose name contains its keyword
                        if (customFilterCategory != null) {
                            ItemCategory cat = CategoryRegistry.getCategoryForItem(item);
                            if (cat != customFilterCategory) {
                                String catKeyword = customFilterCategory.getSearchKeyword();
                                String name = item.getDescription().getString().toLowerCase();
                                if (!name.contains(catKeyword)) return false;
                            }
                        }
                        if (q.isEmpty()) return true;
                        String name = item.getDescription().getString().toLowerCase();
                        String id = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase();
                        return switch (searchMode) {
                            case CONTAINS -> name.contains(q) || id.contains(q);
                            case STARTS_WITH -> name.startsWith(q) || id.startsWith(q);
                            case ENDS_WITH -> name.endsWith(q) || id.endsWith(q);
                            case EXACT -> name.equals(q) || id.equals(q);
                        };
                    })
                    .sorted((a, b) -> {
                        ResourceLocation idA = BuiltInRegistries.ITEM.getKey(a);
                        ResourceLocation idB = BuiltInRegistries.ITEM.getKey(b);
                        boolean overA = configData.isOverridden(idA);
                        boolean overB = configData.isOverridden(idB);
                        if (overA && !overB) return -1;
                        if (!overA && overB) return 1;
                        return idA.compareTo(idB);
                    })
                    .collect(Collectors.toList());
        }
    }

    /**
     * Ranks a search hit: 3 for an exact name or id, 2 for a prefix of either, and 1 for any other
     * hit.
     */
    private int matchScore(Item item, String query) {
        String name = item.getDescription().getString().toLowerCase();
        String id = BuiltInRegistries.ITEM.getKey(item).toString().toLowerCase();
        if (name.equals(query) || id.equals(query)) return 3;
        if (name.startsWith(query) || id.startsWith(query)) return 2;
        return 1;
    }

    /** Returns 2=manually whitelisted, 1=naturally in category, 0=blacklisted, -1=neither.
     *  For custom view, returns 1=overridden, 0=not overridden. */
    private int selectionScore(Item item) {
        // In the custom-category edit view members score 1 and others 0, and any other view gives
        // 0. Whitelisting outranks blacklisting when an item has both.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (currentView == View.EDIT && editingCategory != null) {
            boolean whitelisted = configData.isWhitelisted(editingCategory, id);
            boolean inCat = CategoryRegistry.getCategoryForItem(item) == editingCategory;
            boolean blacklisted = configData.isBlacklisted(editingCategory, id);
            if (whitelisted) return 2;
            if (inCat && !blacklisted) return 1;
            if (blacklisted) return 0;
            return -1; // not in category, not whitelisted
        } else if (currentView == View.EDIT && editingCustomCategory != null) {
            return customCategoryData.getItemsInCategory(editingCustomCategory).contains(id) ? 1 : 0;
        } else if (currentView == View.CUSTOM) {
            return configData.isOverridden(id) ? 1 : 0;
        }
        return 0;
    }

    // ========== Grid positions ==========

    private int getGridX() {
        // In EDIT and CUSTOM the grid sits right of the sidebar at leftPos + 80; otherwise it
        // would be centred at leftPos + (guiW - 216) / 2.
        if (currentView == View.CUSTOM || currentView == View.EDIT) {
            // After the sidebar
            return leftPos + SIDEBAR_W + 12;
        }
        return leftPos + (guiW - GRID_WIDTH) / 2;
    }

    /**
     * topPos + 62 clears the status filter row at topPos + 46 to +58.
     */
    private int getGridY() {
        // Below search bar and filter tabs
        return topPos + 62;
    }

    private int getScrollbarX() {
        // A 3-pixel gap separates grid and scrollbar; mouseClicked hit-tests the same x.
        return getGridX() + GRID_WIDTH + 3;
    }

    // ========== Rendering ==========

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Background
        graphics.fill(leftPos - 2, topPos - 2, leftPos + guiW + 2, topPos + guiH + 2, COLOR_HEADER);
        // The fill above is 2 pixels larger on each side in the header color, so covering its
        // middle here leaves a 2-pixel frame. All view titles are drawn further on because
        // renderLabels does nothing.
        graphics.fill(leftPos, topPos, leftPos + guiW, topPos + guiH, COLOR_BG);

        // Header
        graphics.fill(leftPos, topPos, leftPos + guiW, topPos + 24, 0xCC2D2D44);

        switch (currentView) {
            case MAIN -> renderMainBg(graphics, mouseX, mouseY);
            case EDIT -> renderGridBg(graphics, mouseX, mouseY, true);
            case CUSTOM -> renderGridBg(graphics, mouseX, mouseY, false);
            case CREATE_CAT -> renderCreateCatBg(graphics);
        }
    }

    private void renderMainBg(GuiGraphics graphics, int mouseX, int mouseY) {
        int panelY1 = topPos + 27;
        // The panels span topPos + 27 to topPos + 296, just inside the 300-high frame;
        // mouseClicked, render and mouseScrolled recompute these same offsets and must change with
        // them.
        int panelY2 = topPos + MAIN_HEIGHT - 4;

        int btnH = 14;

        // Title
        graphics.drawCenteredString(font, "§l§fChest Configuration",
                leftPos + guiW / 2, topPos + 8, 0xFFFFFFFF);
        // Divider below the header
        graphics.fill(leftPos + 6, topPos + 24, leftPos + guiW - 6, topPos + 25, 0x44FFFFFF);

        // ---- Left panel: Custom Categories ----
        int sidebarX1 = leftPos + 2;
        // Each panel is a translucent fill with four 1-pixel border fills on top.
        int sidebarX2 = leftPos + MAIN_SIDEBAR_W;
        graphics.fill(sidebarX1, panelY1, sidebarX2, panelY2, 0x44222244);
        graphics.fill(sidebarX1, panelY1, sidebarX2, panelY1 + 1, 0x66AAAACC);
        graphics.fill(sidebarX1, panelY2 - 1, sidebarX2, panelY2, 0x66AAAACC);
        graphics.fill(sidebarX1, panelY1, sidebarX1 + 1, panelY2, 0x66AAAACC);
        graphics.fill(sidebarX2 - 1, panelY1, sidebarX2, panelY2, 0x66AAAACC);
        // Label
        graphics.drawCenteredString(font, "§d§lCustom Categories",
                (sidebarX1 + sidebarX2) / 2, panelY1 + 4, 0xFFAA88DD);

        // ---- Right panel: Default Categories ----
        int rightX1 = leftPos + MAIN_SIDEBAR_W + 4;
        int rightX2 = leftPos + MAIN_SIDEBAR_W + 6 + MAIN_CENTER_W;
        graphics.fill(rightX1, panelY1, rightX2, panelY2, 0x44222244);
        graphics.fill(rightX1, panelY1, rightX2, panelY1 + 1, 0x66AAAACC);
        graphics.fill(rightX1, panelY2 - 1, rightX2, panelY2, 0x66AAAACC);
        graphics.fill(rightX1, panelY1, rightX1 + 1, panelY2, 0x66AAAACC);
        graphics.fill(rightX2 - 1, panelY1, rightX2, panelY2, 0x66AAAACC);
        // Label
        graphics.drawCenteredString(font, "§f§lDefault Categories",
                (rightX1 + rightX2) / 2, panelY1 + 4, 0xFFEEEEFF);

        // Custom categories scroll indicator (on custom panel)
        int customCount = customCategoryData.getCategoryNames().size();
        // Example with 20 names: 12 visible, a track of 12 * 16 - 1 = 191 pixels, a thumb of
        // max(14, 191 * 12 / 20) = 114 and a range of 8; at row 4 the thumb starts (191 - 114) * 4
        // / 8 = 38 pixels down.
        int maxCustomVisible = Math.min(customCount, 12);
        if (customCount > maxCustomVisible) {
            int sbX = sidebarX2 - 12;
            int sbY = panelY1 + 16;
            int scrollBarH = maxCustomVisible * (btnH + 2) - 1;
            int thumbH = Math.max(14, scrollBarH * maxCustomVisible / customCount);
            int maxCustomScroll = customCount - maxCustomVisible;
            int thumbY = sbY + (maxCustomScroll > 0 ? (scrollBarH - thumbH) * customCatScrollRow / maxCustomScroll : 0);
            graphics.fill(sbX, sbY, sbX + 10, sbY + scrollBarH, 0xFF222233);
            int tColor = 0xFFAAAACC;
            graphics.fill(sbX, thumbY, sbX + 10, thumbY + thumbH, tColor);
        }

        // ---- Override items panel (right) ----
        int ovX1 = rightX2 + 4;
        int ovX2 = leftPos + guiW - 2;
        graphics.fill(ovX1, panelY1, ovX2, panelY2, 0x44222244);
        graphics.fill(ovX1, panelY1, ovX2, panelY1 + 1, 0x66AAAACC);
        graphics.fill(ovX1, panelY2 - 1, ovX2, panelY2, 0x66AAAACC);
        graphics.fill(ovX1, panelY1, ovX1 + 1, panelY2, 0x66AAAACC);
        graphics.fill(ovX2 - 1, panelY1, ovX2, panelY2, 0x66AAAACC);
        graphics.drawCenteredString(font, "§d§lOverrides",
                (ovX1 + ovX2) / 2, panelY1 + 4, 0xFFAA88DD);

        // Render overridden items as icons in a compact grid
        Set<ResourceLocation> overrides = configData.getOverrideItems();
        if (!overrides.isEmpty()) {
            List<ResourceLocation> overrideList = new ArrayList<>(overrides);
            int iconSize = 16;
            int ovInner = ovX1 + 4;
            int ovW = ovX2 - ovX1 - 8;
            // ovW is 80 - 8 = 72, so 72 / 18 gives 4 icons per row, and 12 rows show up to 48
            // overrides before scrolling.
            int iconsPerRow = Math.max(1, ovW / (iconSize + 2));
            int maxOverrideRows = 12;
            int totalOverrides = overrideList.size();
            int totalRows = (int) Math.ceil((double) totalOverrides / iconsPerRow);
            int maxOverrideScroll = Math.max(0, totalRows - maxOverrideRows);
            // Clamped on each draw because removing overrides can shrink the row count below the
            // stored offset.
            overrideScrollRow = Math.max(0, Math.min(overrideScrollRow, maxOverrideScroll));
            int overrideLabelY = panelY1 + 16;
            overrideSectionTop = overrideLabelY - topPos;
            graphics.drawCenteredString(font, "§8click to",
                    (ovX1 + ovX2) / 2, panelY1 + 14, 0xFF666688);
            graphics.drawCenteredString(font, "§8remove",
                    (ovX1 + ovX2) / 2, panelY1 + 23, 0xFF666688);
            int iconsStartY = panelY1 + 34;
            int startRow = overrideScrollRow;
            int renderRows = Math.min(totalRows - startRow, maxOverrideRows);
            for (int r = 0; r < renderRows; r++) {
                int displayRow = startRow + r;
                // Example with 10 overrides: rows hold 4, 4 and 2; the 2-icon row is 36 wide and
                // starts (72 - 36) / 2 = 18 pixels in, so short rows are centred.
                int itemsThisRow = Math.min(iconsPerRow, totalOverrides - displayRow * iconsPerRow);
                int totalW = itemsThisRow * (iconSize + 2);
                int iconStartX = ovInner + (ovW - totalW) / 2;
                int iconY = iconsStartY + r * (iconSize + 4);
                for (int c = 0; c < itemsThisRow; c++) {
                    int idx = displayRow * iconsPerRow + c;
                    if (idx >= totalOverrides) break;
                    ResourceLocation loc = overrideList.get(idx);
                    Item item = BuiltInRegistries.ITEM.get(loc);
                    // Unknown ids are skipped but keep their slot, so the next icon does not move
                    // into it.
                    if (item == Items.AIR) continue;
                    int ix = iconStartX + c * (iconSize + 2);
                    boolean hovered = mouseX >= ix - 1 && mouseX < ix + iconSize + 1
                            && mouseY >= iconY - 1 && mouseY < iconY + iconSize + 1;
                    // The border turns red under the pointer because a click there removes the
                    // override.
                    int border = hovered ? 0xFFFF4444 : 0xFF00CC44;
                    graphics.fill(ix - 1, iconY - 1, ix + iconSize + 1, iconY + iconSize + 1, border);
                    graphics.fill(ix, iconY, ix + iconSize, iconY + iconSize, COLOR_CELL_BG);
                    graphics.renderItem(new ItemStack(item), ix, iconY);
                }
            }
            // Scroll indicator
            if (totalRows > maxOverrideRows) {
                int osbX = ovX2 - 12;
                int osbY = iconsStartY;
                // 12 rows of 20 pixels minus 2 gives a 238-pixel track, starting level with the
                // first icon row.
                int scrollBarH = maxOverrideRows * (iconSize + 4) - 2;
                int thumbH = Math.max(14, scrollBarH * maxOverrideRows / totalRows);
                int thumbY = osbY + (maxOverrideScroll > 0
                        ? (scrollBarH - thumbH) * overrideScrollRow / maxOverrideScroll : 0);
                graphics.fill(osbX, osbY, osbX + 10, osbY + scrollBarH, 0xFF222233);
                int tColor = draggingOverrideScrollbar ? 0xFFCCCCEE : 0xFFAAAACC;
                graphics.fill(osbX, thumbY, osbX + 10, thumbY + thumbH, tColor);
            }
        } else {
            graphics.drawCenteredString(font, "§8None",
                    (ovX1 + ovX2) / 2, panelY1 + 20, 0xFF555566);
        }

    }

    private void renderCreateCatBg(GuiGraphics graphics) {
        graphics.drawCenteredString(font, "§l§fCreate Server Category",
                leftPos + guiW / 2, topPos + 8, 0xFFFFFFFF);
        graphics.drawCenteredString(font, "§7Visible to all players on the server",
                leftPos + guiW / 2, topPos + 128, 0xFFAAAAAA);
    }

    /**
     * Draws the title, legend, 120 visible cells with state borders, the scrollbar and an item
     * count, and records the hovered item for render. Slots past the end of displayItems are drawn
     * as empty cells.
     */
    private void renderGridBg(GuiGraphics graphics, int mouseX, int mouseY, boolean isEditMode) {
        // Title
        if (isEditMode) {
            String titleName = editingCategory != null ? editingCategory.getDisplayName() : "§5" + editingCustomCategory;
            graphics.drawCenteredString(font, "§l§fEdit: " + titleName,
                    leftPos + guiW / 2, topPos + 8, 0xFFFFFFFF);
        } else {
            graphics.drawCenteredString(font, "§l§fConfigure Specific Items",
                    leftPos + guiW / 2, topPos + 8, 0xFFFFFFFF);
        }

        int gridX = getGridX();
        int gridY = getGridY();

        // Calculate legendY for centering
        int legendCenterX = isEditMode ? leftPos + guiW / 2 : gridX + GRID_WIDTH / 2;
        int legendY = gridY + GRID_HEIGHT + 2;

        // Legend
        if (isEditMode) {
            if (editingCategory != null) {
                graphics.drawCenteredString(font,
                        "§aGreen§7: Included  §cRed§7: Blocked  §bCyan§7: Added",
                        legendCenterX, legendY, 0xFFAAAAAA);
            } else {
                graphics.drawCenteredString(font,
                        "§aClick§7: Add/Remove from Category",
                        legendCenterX, legendY, 0xFFAAAAAA);
            }
        } else {
            graphics.drawCenteredString(font,
                    "§aClick§7 to toggle override",
                    legendCenterX, legendY, 0xFFAAAAAA);
        }

        // Grid border
        graphics.fill(gridX - 1, gridY - 1, gridX + GRID_WIDTH + 1, gridY + GRID_HEIGHT + 1, 0xFF333344);

        hoveredItem = null;
        // The page starts at the first item of gridScrollRow; with row 5 that is item 60, and
        // slots 0 to 119 map to items 60 to 179.
        int startIdx = gridScrollRow * GRID_COLS;
        int totalVisible = GRID_COLS * GRID_ROWS;

        for (int slot = 0; slot < totalVisible; slot++) {
            int col = slot % GRID_COLS;
            int row = slot / GRID_COLS;
            int cellX = gridX + col * CELL_SIZE;
            int cellY = gridY + row * CELL_SIZE;

            int idx = startIdx + slot;
            if (idx >= displayItems.size()) {
                graphics.fill(cellX, cellY, cellX + CELL_SIZE, cellY + CELL_SIZE, COLOR_NORMAL);
                graphics.fill(cellX + 1, cellY + 1, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, COLOR_CELL_BG);
                continue;
            }

            Item item = displayItems.get(idx);
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);

            // Determine border color
            int borderColor = COLOR_NORMAL;
            if (isEditMode) {
                if (editingCategory != null) {
                    // Built-in category edit view
                    boolean naturallyInCat = CategoryRegistry.getCategoryForItem(item) == editingCategory;
                    boolean blacklisted = configData.isBlacklisted(editingCategory, itemId);
                    boolean whitelisted = configData.isWhitelisted(editingCategory, itemId);

                    // Whitelisting is checked first, so an item both whitelisted and blacklisted
                    // shows cyan.
                    if (whitelisted) {
                        borderColor = COLOR_WHITELISTED;  // Cyan: manually added
                    } else if (naturallyInCat && !blacklisted) {
                        borderColor = COLOR_SELECTED;     // Green: included
                    } else if (blacklisted) {
                        borderColor = COLOR_BLOCKED;      // Red: blocked
                    } else {
                        borderColor = COLOR_NORMAL;       // Gray: unselected
                    }
                } else {
                    // Custom category edit view
                    boolean inCategory = customCategoryData.getItemsInCategory(editingCustomCategory).contains(itemId);
                    borderColor = inCategory ? COLOR_SELECTED : COLOR_NORMAL;
                }
            } else {
                // Custom override view
                borderColor = configData.isOverridden(itemId) ? COLOR_SELECTED : COLOR_NORMAL;
            }

            boolean hovered = mouseX >= cellX && mouseX < cellX + CELL_SIZE
                    && mouseY >= cellY && mouseY < cellY + CELL_SIZE;
            if (hovered) hoveredItem = item;

            int bg = hovered ? COLOR_CELL_HOVER : COLOR_CELL_BG;

            graphics.fill(cellX, cellY, cellX + CELL_SIZE, cellY + CELL_SIZE, borderColor);
            graphics.fill(cellX + 1, cellY + 1, cellX + CELL_SIZE - 1, cellY + CELL_SIZE - 1, bg);
            graphics.renderItem(new ItemStack(item), cellX + 1, cellY + 1);
        }

        // Scrollbar
        int totalRows = (int) Math.ceil(displayItems.size() / (double) GRID_COLS);
        int maxScrollRow = Math.max(0, totalRows - GRID_ROWS);

        if (totalRows > GRID_ROWS) {
            int scrollBarX = getScrollbarX();
            int scrollBarH = GRID_HEIGHT;
            int thumbH = Math.max(14, scrollBarH * GRID_ROWS / totalRows);
            int thumbY = gridY + (maxScrollRow > 0 ? (scrollBarH - thumbH) * gridScrollRow / maxScrollRow : 0);

            graphics.fill(scrollBarX, gridY, scrollBarX + SCROLLBAR_W, gridY + scrollBarH, 0xFF222233);
            int tColor = draggingScrollbar ? 0xFFCCCCEE : 0xFFAAAACC;
            graphics.fill(scrollBarX, thumbY, scrollBarX + SCROLLBAR_W, thumbY + thumbH, tColor);
        }

        // Item count + filter info
        int countY = gridY + GRID_HEIGHT + 2 + 12;
        String countText = "§7" + displayItems.size() + " items";
        if (totalRows > GRID_ROWS) {
            // The shown row is the first visible one, counted from 1, out of all rows.
            countText += " §8(row " + (gridScrollRow + 1) + "/" + totalRows + ")";
        }
        graphics.drawCenteredString(font, countText, getGridX() + GRID_WIDTH / 2, countY, 0xFF888888);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background through renderBg, which sets hoveredItem, and then the
        // widgets, so tooltips drawn afterwards sit on top of both.
        super.render(graphics, mouseX, mouseY, partialTick);

        // Item tooltips
        if (hoveredItem != null) {
            graphics.renderTooltip(font, new ItemStack(hoveredItem), mouseX, mouseY);
        }

        // Override panel tooltips
        if (currentView == View.MAIN) {
            Set<ResourceLocation> overrides = configData.getOverrideItems();
            if (!overrides.isEmpty()) {
                List<ResourceLocation> overrideList = new ArrayList<>(overrides);
                int iconSize = 16;
                // Repeats renderMainBg's icon geometry to find the hovered icon; a layout change
                // there must be copied here and in mouseClicked.
                int rightX2ForOv = leftPos + MAIN_SIDEBAR_W + 6 + MAIN_CENTER_W;
                int ovX1 = rightX2ForOv + 4;
                int ovX2 = leftPos + guiW - 2;
                int ovInner = ovX1 + 4;
                int ovW = ovX2 - ovX1 - 8;
                int iconsPerRow = Math.max(1, ovW / (iconSize + 2));
                int maxOverrideRows = 12;
                int totalOverrides = overrideList.size();
                int totalRows = (int) Math.ceil((double) totalOverrides / iconsPerRow);
                int startRow = overrideScrollRow;
                int renderRows = Math.min(totalRows - startRow, maxOverrideRows);
                int panelY1 = topPos + 27;
                int iconsStartY = panelY1 + 34;
                for (int r = 0; r < renderRows; r++) {
                    int displayRow = startRow + r;
                    int itemsThisRow = Math.min(iconsPerRow, totalOverrides - displayRow * iconsPerRow);
                    int totalW = itemsThisRow * (iconSize + 2);
                    int startX = ovInner + (ovW - totalW) / 2;
                    int iconY = iconsStartY + r * (iconSize + 4);
                    for (int c = 0; c < itemsThisRow; c++) {
                        int idx = displayRow * iconsPerRow + c;
                        if (idx >= totalOverrides) break;
                        int ix = startX + c * (iconSize + 2);
                        if (mouseX >= ix - 1 && mouseX < ix + iconSize + 1
                                && mouseY >= iconY - 1 && mouseY < iconY + iconSize + 1) {
                            ResourceLocation loc = overrideList.get(idx);
                            Item item = BuiltInRegistries.ITEM.get(loc);
                            if (item != Items.AIR) {
                                graphics.renderTooltip(font, new ItemStack(item), mouseX, mouseY);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Left empty so the base class draws no default title or inventory labels over the custom
     * layout.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Titles are drawn by the view-specific background renderers
    }

    // ========== Interaction ==========

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are hit-tested here. Any other click, and any left click that misses
        // these areas, goes to super so buttons and the text box still receive it.
        if (button == 0) {
            if (currentView == View.MAIN) {
                // Check custom categories panel scrollbar (left)
                int customCount = customCategoryData.getCategoryNames().size();
                // A fixed 12 matches the drawn value whenever the scrollbar exists, since it is
                // only drawn when there are more than 12 names.
                int maxCustomVisible = 12;
                if (customCount > maxCustomVisible) {
                    int sidebarX1 = leftPos + 2;
                    int sidebarX2 = leftPos + MAIN_SIDEBAR_W;
                    int panelY1 = topPos + 27;
                    int sbX = sidebarX2 - 12;
                    int sbY = panelY1 + 16;
                    int scrollBarH = maxCustomVisible * (14 + 2) - 1;
                    if (mouseX >= sbX && mouseX < sbX + 10
                            && mouseY >= sbY && mouseY < sbY + scrollBarH) {
                        draggingCustomScrollbar = true;
                        int maxCustomScroll = customCount - maxCustomVisible;
                        // A click jumps straight to the matching row: 96 pixels down a 191-pixel
                        // track with a range of 8 gives round(0.503 * 8) = 4.
                        double ratio = (mouseY - sbY) / scrollBarH;
                        customCatScrollRow = Math.max(0, Math.min(maxCustomScroll,
                                (int) Math.round(ratio * maxCustomScroll)));
                        buildMainViewRefresh();
                        return true;
                    }
                }
                // Check override panel item click (removes override) - right panel
                Set<ResourceLocation> overrides = configData.getOverrideItems();
                if (!overrides.isEmpty()) {
                    List<ResourceLocation> overrideList = new ArrayList<>(overrides);
                    int iconSize = 16;
                    int rightX2ForOv = leftPos + MAIN_SIDEBAR_W + 6 + MAIN_CENTER_W;
                    int ovX1 = rightX2ForOv + 4;
                    int ovX2 = leftPos + guiW - 2;
                    int ovInner = ovX1 + 4;
                    int ovW = ovX2 - ovX1 - 8;
                    int iconsPerRow = Math.max(1, ovW / (iconSize + 2));
                    int maxOverrideRows = 12;
                    int totalOverrides = overrideList.size();
                    int totalRows = (int) Math.ceil((double) totalOverrides / iconsPerRow);
                    int maxOverrideScroll = Math.max(0, totalRows - maxOverrideRows);
                    int clickPanelY1 = topPos + 27;
                    int iconsStartY = clickPanelY1 + 34;
                    if (totalRows > maxOverrideRows) {
                        int osbX = ovX2 - 12;
                        int osbY = iconsStartY;
                        int scrollBarH = maxOverrideRows * (iconSize + 4) - 2;
                        if (mouseX >= osbX && mouseX < osbX + 10
                                && mouseY >= osbY && mouseY < osbY + scrollBarH) {
                            draggingOverrideScrollbar = true;
                            double ratio = (mouseY - osbY) / scrollBarH;
                            overrideScrollRow = Math.max(0, Math.min(maxOverrideScroll,
                                    (int) Math.round(ratio * maxOverrideScroll)));
                            // Icons are drawn rather than widgets, so no rebuild is needed; the
                            // next frame draws the new offset.
                            return true;
                        }
                    }
                    int startRow = overrideScrollRow;
                    int renderRows = Math.min(totalRows - startRow, maxOverrideRows);
                    for (int r = 0; r < renderRows; r++) {
                        int displayRow = startRow + r;
                        int itemsThisRow = Math.min(iconsPerRow, totalOverrides - displayRow * iconsPerRow);
                        int totalW = itemsThisRow * (iconSize + 2);
                        int startX = ovInner + (ovW - totalW) / 2;
                        int iconY = iconsStartY + r * (iconSize + 4);
                        for (int c = 0; c < itemsThisRow; c++) {
                            int idx = displayRow * iconsPerRow + c;
                            if (idx >= totalOverrides) break;
                            int ix = startX + c * (iconSize + 2);
                            if (mouseX >= ix - 1 && mouseX < ix + iconSize + 1
                                    && mouseY >= iconY - 1 && mouseY < iconY + iconSize + 1) {
                                ResourceLocation itemId = overrideList.get(idx);
                                // Remove override
                                configData.removeOverride(itemId);
                                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                        new OverrideItemPacket(chestPos, itemId.toString(), false));
                                buildMainViewRefresh();
                                return true;
                            }
                        }
                    }
                }
            }

            if (currentView == View.EDIT || currentView == View.CUSTOM) {
                int gridX = getGridX();
                int gridY = getGridY();

                // Check scrollbar
                int totalRows = (int) Math.ceil(displayItems.size() / (double) GRID_COLS);
                if (totalRows > GRID_ROWS) {
                    int scrollBarX = getScrollbarX();
                    if (mouseX >= scrollBarX && mouseX < scrollBarX + SCROLLBAR_W
                            && mouseY >= gridY && mouseY < gridY + GRID_HEIGHT) {
                        draggingScrollbar = true;
                        int maxScrollRow = Math.max(0, totalRows - GRID_ROWS);
                        // A click on the track jumps to the proportional row, the same mapping
                        // mouseDragged uses while the button stays down.
                        double ratio = (mouseY - gridY) / GRID_HEIGHT;
                        gridScrollRow = Math.max(0, Math.min(maxScrollRow,
                                (int) Math.round(ratio * maxScrollRow)));
                        return true;
                    }
                }

                // Check grid click
                if (mouseX >= gridX && mouseX < gridX + GRID_WIDTH
                        && mouseY >= gridY && mouseY < gridY + GRID_HEIGHT) {
                    // Example: a click 40 pixels right of and 20 pixels below the grid origin at
                    // scroll row 5 gives column 2, row 1 and index (5 + 1) * 12 + 2 = 74.
                    int col = (int) ((mouseX - gridX) / CELL_SIZE);
                    int row = (int) ((mouseY - gridY) / CELL_SIZE);
                    int idx = (gridScrollRow + row) * GRID_COLS + col;

                    // Clicks on empty cells past the end of the list are ignored and fall through
                    // to super.
                    if (idx >= 0 && idx < displayItems.size()) {
                        Item item = displayItems.get(idx);
                        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);

                        // Determine drag direction from first click
                        if (currentView == View.EDIT) {
                            if (editingCategory != null) {
                                boolean naturallyInCat = CategoryRegistry.getCategoryForItem(item) == editingCategory;
                                if (naturallyInCat) {
                                    dragToggleDirection = !configData.isBlacklisted(editingCategory, itemId);
                                } else {
                                    dragToggleDirection = !configData.isWhitelisted(editingCategory, itemId);
                                }
                            } else if (editingCustomCategory != null) {
                                dragToggleDirection = !customCategoryData.getItemsInCategory(editingCustomCategory).contains(itemId);
                            }
                        } else {
                            dragToggleDirection = !configData.isOverridden(itemId);
                        }

                        // Toggle the clicked item
                        if (currentView == View.EDIT) {
                            handleEditClick(itemId);
                        } else {
                            handleCustomClick(itemId);
                        }
                        // The pressed cell is recorded as already toggled so the drag that follows
                        // does not flip it back.
                        draggingGridSelection = true;
                        dragToggledIndices.clear();
                        dragToggledIndices.add(idx);
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Each newly entered cell is passed once to applyDragToggle, which only moves an item
        // toward dragToggleDirection and leaves cells already in that state alone. True is
        // returned even outside the grid so the drag reaches no other handler.
        if (draggingGridSelection && button == 0 && (currentView == View.EDIT || currentView == View.CUSTOM)) {
            int gridX = getGridX();
            int gridY = getGridY();
            if (mouseX >= gridX && mouseX < gridX + GRID_WIDTH
                    && mouseY >= gridY && mouseY < gridY + GRID_HEIGHT) {
                int col = (int) ((mouseX - gridX) / CELL_SIZE);
                int row = (int) ((mouseY - gridY) / CELL_SIZE);
                int idx = (gridScrollRow + row) * GRID_COLS + col;
                if (idx >= 0 && idx < displayItems.size() && !dragToggledIndices.contains(idx)) {
                    dragToggledIndices.add(idx);
                    Item item = displayItems.get(idx);
                    ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
                    applyDragToggle(itemId);
                }
            }
            return true;
        }

        // Same proportional mapping as the track click, recomputed from the current list size on
        // each move.
        if (draggingScrollbar && button == 0) {
            int gridY = getGridY();
            int totalRows = (int) Math.ceil(displayItems.size() / (double) GRID_COLS);
            int maxScrollRow = Math.max(0, totalRows - GRID_ROWS);
            double ratio = (mouseY - gridY) / GRID_HEIGHT;
            gridScrollRow = Math.max(0, Math.min(maxScrollRow,
                    (int) Math.round(ratio * maxScrollRow)));
            return true;
        }

        if (draggingCategoryScrollbar && button == 0) {
            int builtInCount = (int) Arrays.stream(ItemCategory.values())
                    .filter(c -> c != ItemCategory.ALL_UNSORTED)
                    .count();
            int maxVisibleRows = 8;
            int maxScrollRow = Math.max(0, builtInCount - maxVisibleRows);
            int startY = topPos + 32;
            int scrollBarH = maxVisibleRows * 15 - 1;
            double ratio = (mouseY - startY) / scrollBarH;
            categoryScrollRow = Math.max(0, Math.min(maxScrollRow, (int) Math.round(ratio * maxScrollRow)));
            buildMainViewRefresh();
            return true;
        }

        if (draggingCustomScrollbar && button == 0 && currentView == View.MAIN) {
            int customCount = customCategoryData.getCategoryNames().size();
            int maxCustomVisible = 12;
            int maxCustomScroll = Math.max(0, customCount - maxCustomVisible);
            if (maxCustomScroll > 0) {
                int panelY1 = topPos + 27;
                int sbY = panelY1 + 16;
                int scrollBarH = maxCustomVisible * (14 + 2) - 1;
                double ratio = (mouseY - sbY) / scrollBarH;
                int newRow = Math.max(0, Math.min(maxCustomScroll, (int) Math.round(ratio * maxCustomScroll)));
                // Widgets are rebuilt only when the row actually changes, not on every pointer
                // move.
                if (newRow != customCatScrollRow) {
                    customCatScrollRow = newRow;
                    buildMainViewRefresh();
                }
            }
            return true;
        }

        // The override panel is drawn each frame from overrideScrollRow, so only the offset
        // changes here.
        if (draggingOverrideScrollbar && button == 0 && currentView == View.MAIN) {
            Set<ResourceLocation> overrides = configData.getOverrideItems();
            int rightX2ForOv = leftPos + MAIN_SIDEBAR_W + 6 + MAIN_CENTER_W;
            int ovX1 = rightX2ForOv + 4;
            int ovX2 = leftPos + guiW - 2;
            int ovW = ovX2 - ovX1 - 8;
            int iconSize = 16;
            int iconsPerRow = Math.max(1, ovW / (iconSize + 2));
            int totalRows = (int) Math.ceil((double) overrides.size() / iconsPerRow);
            int maxOverrideRows = 12;
            int maxOverrideScroll = Math.max(0, totalRows - maxOverrideRows);
            if (maxOverrideScroll > 0) {
                int dragPanelY1 = topPos + 27;
                int sbY = dragPanelY1 + 34;
                int scrollBarH = maxOverrideRows * (iconSize + 4) - 2;
                double ratio = (mouseY - sbY) / scrollBarH;
                overrideScrollRow = Math.max(0, Math.min(maxOverrideScroll,
                        (int) Math.round(ratio * maxOverrideScroll)));
            }
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ending a grid drag does not return, so the release still reaches the scrollbar checks
        // and super.
        if (button == 0) {
            if (draggingGridSelection) {
                draggingGridSelection = false;
                dragToggledIndices.clear();
            }
            if (draggingScrollbar) {
                draggingScrollbar = false;
                return true;
            }
            if (draggingCategoryScrollbar) {
                draggingCategoryScrollbar = false;
                return true;
            }
            if (draggingOverrideScrollbar) {
                draggingOverrideScrollbar = false;
                return true;
            }
            if (draggingCustomScrollbar) {
                draggingCustomScrollbar = false;
                return true;
            }
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Moves one item toward dragToggleDirection and does nothing when it is already there, which
     * makes crossing a cell again harmless. Items filed under the category are blacklisted or
     * restored, and all others are whitelisted or unwhitelisted, as in handleEditClick.
     */
    private void applyDragToggle(ResourceLocation itemId) {
        if (currentView == View.EDIT) {
            if (editingCategory != null) {
                boolean naturallyInCat = false;
                // An id that looks up as air counts as outside the category, so it is treated on
                // the whitelist side.
                Item item = BuiltInRegistries.ITEM.get(itemId);
                if (item != Items.AIR) {
                    naturallyInCat = CategoryRegistry.getCategoryForItem(item) == editingCategory;
                }
                if (naturallyInCat) {
                    boolean isBlacklisted = configData.isBlacklisted(editingCategory, itemId);
                    if (dragToggleDirection && !isBlacklisted) {
                        configData.addToBlacklist(editingCategory, itemId);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new ToggleItemPacket(chestPos, editingCategory.name(), itemId.toString(), true));
                    } else if (!dragToggleDirection && isBlacklisted) {
                        configData.removeFromBlacklist(editingCategory, itemId);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new ToggleItemPacket(chestPos, editingCategory.name(), itemId.toString(), true));
                    }
                } else {
                    boolean isWhitelisted = configData.isWhitelisted(editingCategory, itemId);
                    if (dragToggleDirection && !isWhitelisted) {
                        configData.addToWhitelist(editingCategory, itemId);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new ToggleItemPacket(chestPos, editingCategory.name(), itemId.toString(), false));
                    } else if (!dragToggleDirection && isWhitelisted) {
                        configData.removeFromWhitelist(editingCategory, itemId);
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new ToggleItemPacket(chestPos, editingCategory.name(), itemId.toString(), false));
                    }
                }
            } else if (editingCustomCategory != null) {
                boolean inCat = customCategoryData.getItemsInCategory(editingCustomCategory).contains(itemId);
                if (dragToggleDirection && !inCat) {
                    customCategoryData.addItem(editingCustomCategory, itemId);
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new CustomCategoryPacket(CustomCategoryPacket.ACTION_ADD_ITEM, editingCustomCategory,
                                    itemId.toString()));
                } else if (!dragToggleDirection && inCat) {
                    customCategoryData.removeItem(editingCustomCategory, itemId);
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new CustomCategoryPacket(CustomCategoryPacket.ACTION_REMOVE_ITEM, editingCustomCategory,
                                    itemId.toString()));
                }
            }
        } else if (currentView == View.CUSTOM) {
            boolean isOverridden = configData.isOverridden(itemId);
            if (dragToggleDirection && !isOverridden) {
                configData.addOverride(itemId);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new OverrideItemPacket(chestPos, itemId.toString(), true));
            } else if (!dragToggleDirection && isOverridden) {
                configData.removeOverride(itemId);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new OverrideItemPacket(chestPos, itemId.toString(), false));
            }
        }
    }

    /**
     * Flips one item. Example while editing a category: clicking an item filed under it blacklists
     * it, turning green to red, and a second click restores it; clicking an item from elsewhere
     * whitelists it, turning cyan. displayItems is not re-sorted, so the item stays in its cell
     * until the next refresh.
     */
    private void handleEditClick(ResourceLocation itemId) {
        if (editingCategory != null) {
            boolean naturallyInCat = false;
            Item item = BuiltInRegistries.ITEM.get(itemId);
            if (item != Items.AIR) {
                naturallyInCat = CategoryRegistry.getCategoryForItem(item) == editingCategory;
            }

            if (naturallyInCat) {
                boolean blacklisted = configData.isBlacklisted(editingCategory, itemId);
                if (!blacklisted) {
                    configData.addToBlacklist(editingCategory, itemId);
                } else {
                    configData.removeFromBlacklist(editingCategory, itemId);
                }
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ToggleItemPacket(chestPos, editingCategory.name(), itemId.toString(), true));
            } else {
                boolean whitelisted = configData.isWhitelisted(editingCategory, itemId);
                if (!whitelisted) {
                    configData.addToWhitelist(editingCategory, itemId);
                } else {
                    configData.removeFromWhitelist(editingCategory, itemId);
                }
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ToggleItemPacket(chestPos, editingCategory.name(), itemId.toString(), false));
            }
        } else if (editingCustomCategory != null) {
            boolean inCat = customCategoryData.getItemsInCategory(editingCustomCategory).contains(itemId);
            if (inCat) {
                customCategoryData.removeItem(editingCustomCategory, itemId);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new CustomCategoryPacket(CustomCategoryPacket.ACTION_REMOVE_ITEM, editingCustomCategory,
                                itemId.toString()));
            } else {
                customCategoryData.addItem(editingCustomCategory, itemId);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new CustomCategoryPacket(CustomCategoryPacket.ACTION_ADD_ITEM, editingCustomCategory,
                                itemId.toString()));
            }
        }
    }

    /**
     * Overrides belong to this chest's config and not to any category; the main view's override
     * panel lists the same set.
     */
    private void handleCustomClick(ResourceLocation itemId) {
        if (configData.isOverridden(itemId)) {
            configData.removeOverride(itemId);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new OverrideItemPacket(chestPos, itemId.toString(), false));
        } else {
            configData.addOverride(itemId);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new OverrideItemPacket(chestPos, itemId.toString(), true));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Grid views scroll one row per wheel step wherever the pointer is. Only the sign of
        // scrollY is used, so a large delta still moves one row.
        if (currentView == View.EDIT || currentView == View.CUSTOM) {
            int totalRows = (int) Math.ceil(displayItems.size() / (double) GRID_COLS);
            int maxScrollRow = Math.max(0, totalRows - GRID_ROWS);
            if (scrollY > 0) {
                gridScrollRow = Math.max(0, gridScrollRow - 1);
            } else if (scrollY < 0) {
                gridScrollRow = Math.min(maxScrollRow, gridScrollRow + 1);
            }
            return true;
        }
        if (currentView == View.MAIN) {
            // Custom categories panel scroll (left)
            int sidebarX1 = leftPos + 2;
            int sidebarX2 = leftPos + MAIN_SIDEBAR_W;
            int panelY1 = topPos + 27;
            int panelY2 = topPos + MAIN_HEIGHT - 4;
            if (mouseX >= sidebarX1 && mouseX < sidebarX2
                    && mouseY >= panelY1 && mouseY < panelY2) {
                int customCount = customCategoryData.getCategoryNames().size();
                int maxCustomVisible = Math.min(customCount, 12);
                int maxScrollRow = Math.max(0, customCount - maxCustomVisible);
                if (scrollY > 0) {
                    customCatScrollRow = Math.max(0, customCatScrollRow - 1);
                } else if (scrollY < 0) {
                    customCatScrollRow = Math.min(maxScrollRow, customCatScrollRow + 1);
                }
                // The custom list is made of buttons, so they are rebuilt at the new offset; the
                // override panel below is only redrawn.
                buildMainViewRefresh();
                return true;
            }
            // Override items panel scroll (right)
            int rightX2ForOv = leftPos + MAIN_SIDEBAR_W + 6 + MAIN_CENTER_W;
            int ovX1 = rightX2ForOv + 4;
            int ovX2 = leftPos + guiW - 2;
            if (mouseX >= ovX1 && mouseX < ovX2
                    && mouseY >= panelY1 && mouseY < panelY2) {
                Set<ResourceLocation> overrides = configData.getOverrideItems();
                int ovW = ovX2 - ovX1 - 8;
                int iconSize = 16;
                int iconsPerRow = Math.max(1, ovW / (iconSize + 2));
                int totalRows = (int) Math.ceil((double) overrides.size() / iconsPerRow);
                int maxOverrideRows = 12;
                int maxScrollRow = Math.max(0, totalRows - maxOverrideRows);
                if (scrollY > 0) {
                    overrideScrollRow = Math.max(0, overrideScrollRow - 1);
                } else if (scrollY < 0) {
                    overrideScrollRow = Math.min(maxScrollRow, overrideScrollRow + 1);
                }
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the box has focus every key goes to it and true is returned, so keys such as the
        // inventory key do not close the screen while typing. Escape first only drops focus; a
        // second Escape reaches super and closes the screen.
        if (searchBox != null && searchBox.isFocused()) {
            if (keyCode == 256) { // ESC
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
        // Typed characters go to the focused box so search and name input work; otherwise the base
        // screen handles them.
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the screen is open.
        return false;
    }
}
