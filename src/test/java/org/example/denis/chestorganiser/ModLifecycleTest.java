/*
 * Checks, on a fresh host without ChestTracker, that booting the mod registers its network
 * payloads, its menu and the menu's screen, and that chest settings, custom categories and the
 * player's inventory filter all survive saving the world and loading it again. The second test
 * sets every kind of setting through client-to-server packets, restarts the host on the same
 * folder, and then reads the server-side storage back.
 */
package org.example.denis.chestorganiser;

import static org.example.denis.chestorganiser.Game.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.MenuScreens;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.example.denis.chestorganiser.category.ItemCategory;
import org.example.denis.chestorganiser.data.ChestConfigData;
import org.example.denis.chestorganiser.data.InventoryFilterStorage;
import org.example.denis.chestorganiser.network.CustomCategoryPacket;
import org.example.denis.chestorganiser.network.OverrideItemPacket;
import org.example.denis.chestorganiser.network.ToggleCategoryPacket;
import org.example.denis.chestorganiser.network.ToggleCustomCategoryPacket;
import org.example.denis.chestorganiser.network.ToggleFilteredItemPacket;
import org.example.denis.chestorganiser.network.ToggleItemPacket;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModLifecycleTest extends GameTest {

    @BeforeEach
    void start() throws Exception {
        // Built in the per-test temporary world folder from GameTest, so nothing saved by one test
        // leaks into another.
        g = new Game(dir, false);
    }

    @Test
    void bootRegistersPayloadsMenuAndScreen() {
        // Keeps only the mod's own namespace, keyed by path and mapped to whether the payload goes
        // client to server; other namespaces would otherwise break the exact comparison below.
        Map<String, Boolean> toServer = PayloadRegistrar.ENTRIES.entrySet().stream()
                .filter(e -> e.getKey().toString().startsWith("chestorganiser:"))
                .collect(Collectors.toMap(e -> e.getKey().getPath(), e -> e.getValue().toServer()));
        // Five sync payloads travel server to client (false) and six edit payloads travel client
        // to server (true); comparing whole maps also fails on any extra or missing payload.
        assertEquals(Map.ofEntries(Map.entry("sync_config", false), Map.entry("sync_custom_categories", false),
                Map.entry("sync_chest_tracker", false), Map.entry("sync_filtered_items", false),
                Map.entry("sync_chest_tracker_items", false), Map.entry("toggle_category", true),
                Map.entry("toggle_item", true), Map.entry("override_item", true), Map.entry("custom_category", true),
                Map.entry("toggle_custom_category", true), Map.entry("toggle_filtered_item", true)), toServer);
        // Passes only if a screen was bound to the mod's menu type while the host posted
        // RegisterMenuScreensEvent.
        assertTrue(MenuScreens.isRegistered(ChestOrganiser.CHEST_CONFIG_MENU.get()));
    }

    @Test
    void configsCategoriesAndFiltersComeBackAfterARestart() throws Exception {
        // Places the chest that the position-bound packets below refer to.
        g.chest(CHEST);
        g.send(new ToggleCategoryPacket(CHEST, "BLOCKS"));
        // False puts the item on the category's whitelist and true on its blacklist, as the
        // assertions after the restart show.
        g.send(new ToggleItemPacket(CHEST, "INGOTS", "minecraft:apple", false));
        g.send(new ToggleItemPacket(CHEST, "BLOCKS", "minecraft:dirt", true));
        g.send(new OverrideItemPacket(CHEST, "minecraft:bone", true));
        g.send(CustomCategoryPacket.create("Gems"));
        g.send(CustomCategoryPacket.addItem("Gems", "minecraft:diamond"));
        g.send(new ToggleCustomCategoryPacket(CHEST, "Gems"));
        g.send(new ToggleFilteredItemPacket("minecraft:dirt"));

        // Closes any screen, saves, and starts a new server on the same folder, so everything read
        // below must come from saved data.
        g.host.restart();

        ChestConfigData config = g.config(CHEST);
        // Only BLOCKS is enabled: the item toggles edit the INGOTS and BLOCKS lists without
        // enabling another category.
        assertEquals(Set.of(ItemCategory.BLOCKS), config.getEnabledCategories());
        assertTrue(config.isWhitelisted(ItemCategory.INGOTS, id("apple")));
        assertTrue(config.isBlacklisted(ItemCategory.BLOCKS, id("dirt")));
        assertEquals(Set.of(id("bone")), config.getOverrideItems());
        assertEquals(Set.of("Gems"), config.getEnabledCustomCategories());
        assertEquals(Map.of("Gems", Set.of(id("diamond"))), g.customCategories().getAllCategories());
        // The filter is keyed by player UUID; the host derives the same UUID from the same name
        // after the restart, so the saved set is found again.
        assertEquals(Set.of(id("dirt")),
                InventoryFilterStorage.get(g.host.server.overworld()).getFilteredItems(g.host.player.getUUID()));
    }
}
