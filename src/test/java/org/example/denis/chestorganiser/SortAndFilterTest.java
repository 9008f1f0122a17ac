/*
 * Tests sorting and filtering end to end: the filter screen toggling items on the server, the sort
 * command spreading the player's inventory over chests set up in different ways, the priority
 * ChestConfigData gives an item, and feeding sort results to ChestTracker only when it is loaded.
 * Most tests drive a Game over the host and check server-side storage and chest contents; the
 * priority test builds the data objects directly with no world.
 */
package org.example.denis.chestorganiser;

import static org.example.denis.chestorganiser.Game.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.example.denis.chestorganiser.category.ItemCategory;
import org.example.denis.chestorganiser.data.ChestConfigData;
import org.example.denis.chestorganiser.data.CustomCategoryStorage;
import org.example.denis.chestorganiser.data.InventoryFilterStorage;
import org.example.denis.chestorganiser.network.CustomCategoryPacket;
import org.example.denis.chestorganiser.network.OverrideItemPacket;
import org.example.denis.chestorganiser.network.ToggleCategoryPacket;
import org.example.denis.chestorganiser.network.ToggleCustomCategoryPacket;
import org.example.denis.chestorganiser.network.ToggleFilteredItemPacket;
import org.example.denis.chestorganiser.screen.InventoryFilterScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import red.jackf.chesttracker.api.memory.MemoryBank;
import red.jackf.chesttracker.api.memory.MemoryBankAccess;
import red.jackf.chesttracker.api.providers.InteractionTracker;

class SortAndFilterTest extends GameTest {

    /**
     * Reads the server's stored filter for this player, so assertions see what the server kept,
     * not what the screen draws.
     */
    private Set<ResourceLocation> filtered() {
        return InventoryFilterStorage.get(g.host.server.overworld()).getFilteredItems(g.host.player.getUUID());
    }

    @Test
    void filterScreenTogglesItemsThroughTheServer() throws Exception {
        g = new Game(dir, false);
        // Opens the filter screen on the client, which the next line checks.
        g.command("chestorganiser filter");
        assertInstanceOf(InventoryFilterScreen.class, g.host.client.screen);
        // Remembers where the first item cell sits before any filtering, so that spot can be
        // clicked later when the search leaves no items.
        int[] firstCell = g.cell(g.items().get(0));

        g.clickItem("dirt");
        assertEquals(Set.of(id("dirt")), filtered());
        // A filtered item is drawn first; after unfiltering, dirt leaves the first place again.
        assertEquals("dirt", g.items().get(0));
        g.clickItem("dirt");
        assertTrue(filtered().isEmpty());
        assertNotEquals("dirt", g.items().get(0));

        // Focuses the box labelled exactly Search and types a text no item matches, so no item
        // cells are drawn.
        g.type("Search", "zzz");
        assertTrue(g.items().isEmpty());
        // Clicking where the first cell used to be must do nothing once no item is drawn there, so
        // the filter stays empty.
        g.click(firstCell[0], firstCell[1]);
        assertTrue(filtered().isEmpty());
    }

    @Test
    void sortFillsOverrideCategoryCustomAndUnsortedChestsAndKeepsTheRest() throws Exception {
        g = new Game(dir, false);
        BlockPos override = new BlockPos(4, 64, 0);
        BlockPos custom = new BlockPos(0, 64, 2);
        BlockPos unsorted = new BlockPos(0, 64, -2);
        BlockPos fullFood = new BlockPos(-2, 64, 0);
        // Five single chests, one per target kind; only CHEST gets its category through the
        // screen, the others through packets.
        for (BlockPos pos : List.of(CHEST, override, custom, unsorted, fullFood)) {
            g.chest(pos);
        }
        g.open(CHEST);
        // The ✘ prefix is the label of a disabled category; pressing it enables Ingots & Minerals
        // on CHEST. Key code 256 is GLFW's Escape, used to leave the screen.
        g.press("✘ Ingots & Minerals");
        g.host.key(256);
        g.host.afterAction();
        // Iron ingots end up in the override chest rather than in CHEST, whose Ingots category
        // would also take them, so an override wins over a category.
        g.send(new OverrideItemPacket(override, "minecraft:iron_ingot", true));
        g.send(CustomCategoryPacket.create("Bones"));
        g.send(CustomCategoryPacket.addItem("Bones", "minecraft:bone"));
        g.send(new ToggleCustomCategoryPacket(custom, "Bones"));
        g.send(new ToggleCategoryPacket(unsorted, "ALL_UNSORTED"));
        g.send(new ToggleCategoryPacket(fullFood, "FOOD"));
        // Gold ingots are filtered, so all 4 stay in the inventory although CHEST takes ingots.
        g.send(new ToggleFilteredItemPacket("minecraft:gold_ingot"));
        ChestBlockEntity food = (ChestBlockEntity) g.host.server.overworld().getBlockEntity(fullFood);
        // Fills every slot of the FOOD chest with full stacks of stone, leaving no room, so the 2
        // apples stay in the inventory.
        for (int i = 0; i < food.getContainerSize(); i++) {
            food.setItem(i, new ItemStack(BuiltInRegistries.ITEM.get(id("stone")), 64));
        }
        g.host.give("minecraft:iron_ingot", 10);
        g.host.give("minecraft:copper_ingot", 5);
        g.host.give("minecraft:gold_ingot", 4);
        g.host.give("minecraft:bone", 3);
        g.host.give("minecraft:dirt", 7);
        g.host.give("minecraft:apple", 2);

        g.command("chestorganiser sort");

        assertEquals(List.of("5 minecraft:copper_ingot"), g.contents(CHEST));
        assertEquals(List.of("10 minecraft:iron_ingot"), g.contents(override));
        assertEquals(List.of("3 minecraft:bone"), g.contents(custom));
        assertEquals(List.of("7 minecraft:dirt"), g.contents(unsorted));
        assertEquals(27, g.contents(fullFood).size());
        // Only the filtered gold (4) and the apples with no room (2) remain; everything else was
        // moved.
        assertEquals(List.of(0, 0, 4, 0, 0, 2), List.of("iron_ingot", "copper_ingot", "gold_ingot", "bone", "dirt",
                "apple").stream().map(g::inventoryCount).toList());
        List<String> chat = g.host.client.chat;
        // 25 = 10 iron + 5 copper + 3 bone + 7 dirt over CHEST, the override, custom and unsorted
        // chests; the full food chest adds nothing.
        assertEquals("Sorted 25 items into 4 chests.", Font.strip(chat.get(chat.size() - 1)));
    }

    @Test
    void sortPriorityFollowsBlocksAddsCustomCategoriesOverridesAndUnsorted() {
        // Built without a world: a custom category Bones holding bone, and a config with INGOTS
        // enabled.
        CustomCategoryStorage custom = new CustomCategoryStorage();
        custom.createCategory("Bones");
        custom.addItem("Bones", id("bone"));
        ChestConfigData config = new ChestConfigData();
        config.toggleCategory(ItemCategory.INGOTS);
        // Iron is blacklisted from INGOTS, apple whitelisted into INGOTS, and stick whitelisted
        // into FOOD, which stays disabled.
        config.addToBlacklist(ItemCategory.INGOTS, id("iron_ingot"));
        config.addToWhitelist(ItemCategory.INGOTS, id("apple"));
        config.addToWhitelist(ItemCategory.FOOD, id("stick"));
        config.toggleCustomCategory("Bones");
        // Iron is NOT_TAKEN because blacklisted; gold by its category, apple by the INGOTS
        // whitelist and bone by the enabled custom category are all SORT_CATEGORY; stick is
        // NOT_TAKEN since its whitelist belongs to disabled FOOD.
        assertEquals(List.of(ChestConfigData.NOT_TAKEN, ChestConfigData.SORT_CATEGORY, ChestConfigData.SORT_CATEGORY,
                ChestConfigData.SORT_CATEGORY, ChestConfigData.NOT_TAKEN), priorities(config, custom));

        config.addOverride(id("iron_ingot"));
        config.toggleCategory(ItemCategory.ALL_UNSORTED);
        // The override lifts blacklisted iron to SORT_OVERRIDE, and enabling ALL_UNSORTED takes
        // the otherwise untaken stick at SORT_UNSORTED; the other three keep SORT_CATEGORY.
        assertEquals(List.of(ChestConfigData.SORT_OVERRIDE, ChestConfigData.SORT_CATEGORY,
                ChestConfigData.SORT_CATEGORY, ChestConfigData.SORT_CATEGORY, ChestConfigData.SORT_UNSORTED),
                priorities(config, custom));
    }

    /** Priorities of iron_ingot, gold_ingot, apple, bone and stick. */
    private static List<Integer> priorities(ChestConfigData config, CustomCategoryStorage custom) {
        // The order of this list is the order of the expected values in the test above.
        return List.of("iron_ingot", "gold_ingot", "apple", "bone", "stick").stream()
                .map(p -> config.getSortPriority(BuiltInRegistries.ITEM.get(id(p)), custom)).toList();
    }

    /**
     * Places a chest, enables INGOTS on it, gives 5 iron ingots and sorts them into it.
     */
    private void sortIronInto(BlockPos pos) {
        g.chest(pos);
        g.send(new ToggleCategoryPacket(pos, "INGOTS"));
        g.host.give("minecraft:iron_ingot", 5);
        g.command("chestorganiser sort");
    }

    @Test
    void sortFeedsChestTrackerOnlyWhenItIsLoaded(@TempDir Path other) throws Exception {
        // With ChestTracker marked loaded, the host installs a memory bank that the sort can feed.
        g = new Game(dir, true);
        sortIronInto(CHEST);
        MemoryBank bank = MemoryBankAccess.INSTANCE.getLoaded().orElseThrow();
        // The bank holds the chest's new contents under the overworld key, and the last
        // interaction names CHEST at 2 64 0.
        assertEquals("[5 minecraft:iron_ingot]", bank.getMemories().get(id("overworld")).get(CHEST).items().toString());
        assertEquals("minecraft:overworld 2 64 0", InteractionTracker.INSTANCE.describeLastBlock());

        g.end();
        // A second game in another folder without ChestTracker; its start leaves no bank loaded.
        g = new Game(other, false);
        sortIronInto(new BlockPos(3, 64, 0));
        assertEquals(List.of("5 minecraft:iron_ingot"), g.contents(new BlockPos(3, 64, 0)));
        assertTrue(MemoryBankAccess.INSTANCE.getLoaded().isEmpty());
        // The last interaction still names the first chest and the old bank keeps one memory, so
        // sorting into 3 64 0 reported nothing to ChestTracker.
        assertEquals("minecraft:overworld 2 64 0", InteractionTracker.INSTANCE.describeLastBlock());
        assertEquals(1, bank.getMemories().get(id("overworld")).size());
    }
}
