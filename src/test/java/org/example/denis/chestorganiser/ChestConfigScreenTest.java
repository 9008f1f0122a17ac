/*
 * Drives ChestConfigScreen end to end through the Game harness: each test places chests, opens the
 * screen with g.open, presses buttons by their labels and then checks both the on-screen labels
 * and the stored chest config. Packets are also sent straight to the server, either to set up
 * state or to check that bad requests leave no config behind. A new Game is built before every
 * test.
 */
package org.example.denis.chestorganiser;

import static org.example.denis.chestorganiser.Game.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

import org.example.denis.chestorganiser.category.ItemCategory;
import org.example.denis.chestorganiser.network.CustomCategoryPacket;
import org.example.denis.chestorganiser.network.OverrideItemPacket;
import org.example.denis.chestorganiser.network.ToggleCategoryPacket;
import org.example.denis.chestorganiser.network.ToggleCustomCategoryPacket;
import org.example.denis.chestorganiser.network.ToggleItemPacket;
import org.example.denis.chestorganiser.screen.ChestConfigScreen;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * g and dir are inherited from GameTest.
 */
class ChestConfigScreenTest extends GameTest {

    @BeforeEach
    void start() throws Exception {
        g = new Game(dir, false);
    }

    @Test
    void sneakUseOpensTheStoredConfigAlsoAfterClosing() {
        g.chest(CHEST);
        g.send(new ToggleCategoryPacket(CHEST, "BLOCKS"));
        g.customCategories().createCategory("Saved"); // as loaded with the world: no sync has reached the client
        g.open(CHEST);
        assertInstanceOf(ChestConfigScreen.class, g.host.client.screen);
        // Labels start with ✔ for an enabled category and ✘ for a disabled one.
        assertTrue(g.labels().containsAll(List.of("✔ Blocks", "✘ Wood", "✘ Saved")));

        // 256 is the Escape key code; closing must clear both the client screen and the player's
        // container menu.
        g.host.key(256);
        g.host.afterAction();
        assertNull(g.host.client.screen);
        assertNull(g.host.player.containerMenu);
        g.send(new ToggleCategoryPacket(CHEST, "WOOD"));
        g.send(CustomCategoryPacket.create("Zed"));
        g.open(CHEST);
        // Reopening shows the changes made while the screen was closed, including Zed, which was
        // created through a packet.
        assertTrue(g.labels().containsAll(List.of("✔ Blocks", "✔ Wood", "✘ Saved", "✘ Zed")));
    }

    @Test
    void useWithoutSneakingOrWithAFullHandLeavesTheChestAlone() {
        g.chest(CHEST);
        // The second argument of use is false here and true below; neither call may open the
        // screen.
        g.host.use(CHEST, false);
        g.host.afterAction();
        assertNull(g.host.client.screen);

        // Nine full stacks of stone, so the main hand holds an item when use is called next, as
        // the assertion after it confirms.
        g.host.give("minecraft:stone", 64 * 9);
        g.host.use(CHEST, true);
        g.host.afterAction();
        assertFalse(g.host.player.getMainHandItem().isEmpty());
        assertNull(g.host.client.screen);
        assertNull(g.host.player.containerMenu);
    }

    @Test
    void categoryTogglesOnADoubleChestReachBothHalves() {
        // Toggles pressed on the screen opened at right must land in the config of both positions,
        // which the loop below checks.
        BlockPos right = new BlockPos(2, 64, 1);
        g.host.chest(CHEST, right);
        g.host.afterAction();
        g.open(right);
        // Pressing a ✘ label enables that category, so its label flips to ✔.
        g.press("✘ Ingots & Minerals");
        g.press("✘ All Unsorted");
        assertTrue(g.labels().containsAll(List.of("✔ Ingots & Minerals", "✔ All Unsorted")));
        for (BlockPos pos : List.of(CHEST, right)) {
            assertEquals(Set.of(ItemCategory.INGOTS, ItemCategory.ALL_UNSORTED), g.config(pos).getEnabledCategories());
        }
    }

    @Test
    void editViewBlocksAddsDragsSelectsSearchResultsAndFilters() {
        g.chest(CHEST);
        g.open(CHEST);
        g.press("Edit", 4);
        g.clickItem("iron_ingot");
        g.clickItem("apple");
        g.drag("coal", "diamond");
        // Afterwards apple is whitelisted and four items are blacklisted, copper_ingot among them
        // from the coal-to-diamond drag.
        assertTrue(g.config(CHEST).isWhitelisted(ItemCategory.INGOTS, id("apple")));
        List<String> blocked = List.of("coal", "copper_ingot", "diamond", "iron_ingot");
        assertEquals(blocked, g.blocked(CHEST, ItemCategory.INGOTS));

        // Blkd narrows the grid to the blocked items, in the same order as the stored list.
        g.press("Blkd");
        assertEquals(blocked, g.items());
        g.press("All");
        g.type("Search", "n"); // every id holds it: 13 rows, one scrolled down
        g.host.scroll(320, 180, -1);
        // The Match label shows the current mode, and each press moves on along Any, Starts, Ends,
        // Exact and back to Any, so pressing Match: Any switches to Starts.
        g.press("Match: Any");
        assertEquals(List.of("netherite_ingot", "name_tag", "nether_wart"), g.items());
        g.press("Match: Starts");
        g.press("Match: Ends");
        g.press("Match: Exact");
        // The Exact press above wraps the mode back to Any, so ✔ All blocks every listed id
        // containing ugget, adding the two nuggets to the four blocked earlier.
        g.type("Search", "ugget");
        g.press("✔ All");
        assertEquals(List.of("coal", "copper_ingot", "diamond", "gold_nugget", "iron_ingot", "iron_nugget"),
                g.blocked(CHEST, ItemCategory.INGOTS));

        g.press("Match: Any");
        g.press("Match: Starts");
        // Two presses from Any land on Ends, and both nugget ids end in ugget.
        assertEquals(List.of("gold_nugget", "iron_nugget"), g.items());
        g.press("Match: Ends");
        assertTrue(g.labels().contains("Match: Exact"));
        // One more press gives Exact, and no id equals ugget, so the grid is empty.
        assertTrue(g.items().isEmpty());
    }

    @Test
    void overridesToggleByClickAndDragAndLeaveThroughThePanel() {
        g.chest(CHEST);
        g.open(CHEST);
        g.press("⚙ Configure specific items");
        g.clickItem("apple");
        g.drag("bone", "bow");
        // The second click removes apple again, while the drag from bone to bow also added book,
        // which lies between them.
        g.clickItem("apple");
        assertEquals(Set.of(id("bone"), id("book"), id("bow")), g.config(CHEST).getOverrideItems());

        g.press("← Back");
        // The main view lists only the override items, and clicking one there removes it from the
        // config.
        assertEquals(List.of("bone", "book", "bow"), g.items());
        g.clickItem("book");
        assertEquals(Set.of(id("bone"), id("bow")), g.config(CHEST).getOverrideItems());
        assertEquals(List.of("bone", "bow"), g.items());
    }

    @Test
    void customCategoryIsCreatedEditedAndDeleted() {
        g.chest(CHEST);
        g.open(CHEST);
        g.press("+ Create Category");
        // A name of only spaces is refused: no category is created and the Create button stays on
        // screen.
        g.type("Category Name", "  ");
        g.press("Create");
        assertTrue(g.customCategories().getCategoryNames().isEmpty());
        assertTrue(g.labels().contains("Create"));

        g.type("Category Name", "Gems");
        g.press("Create");
        assertEquals(Set.of("Gems"), g.customCategories().getCategoryNames());
        assertTrue(g.labels().contains("✘ Gems"));

        g.press("Edit", 13);
        g.clickItem("diamond");
        g.clickItem("emerald");
        // The second click on diamond removes it, leaving only emerald in the category.
        g.clickItem("diamond");
        assertEquals(Set.of(id("emerald")), g.customCategories().getItemsInCategory("Gems"));

        g.press("← Back");
        // Deleting takes two presses, ✘ and then Yes? to confirm.
        g.press("✘");
        g.press("Yes?");
        assertTrue(g.customCategories().getCategoryNames().isEmpty());
        assertFalse(g.labels().contains("✘ Gems"));
    }

    @Test
    void customCategoryToggleEnablesItForTheChest() {
        g.chest(CHEST);
        g.send(CustomCategoryPacket.create("Gems"));
        g.open(CHEST);
        g.press("✘ Gems");
        // The toggle lands in the chest's custom category set, not in its built-in one.
        assertEquals(Set.of("Gems"), g.config(CHEST).getEnabledCustomCategories());
        assertTrue(g.labels().contains("✔ Gems"));
    }

    @Test
    void farMissingAndUnknownTargetsAreRefusedAndTheMenuClosesFarAway() {
        // far is meant to be out of reach and air holds no chest; CHEST receives only unknown
        // category names.
        BlockPos far = new BlockPos(9, 64, 0);
        BlockPos air = new BlockPos(1, 64, 1);
        g.chest(CHEST);
        g.chest(far);
        g.send(new ToggleCategoryPacket(far, "BLOCKS"));
        g.send(new ToggleCustomCategoryPacket(far, "Gems"));
        g.send(new OverrideItemPacket(air, "minecraft:apple", true));
        g.send(new ToggleCategoryPacket(CHEST, "NOPE"));
        g.send(new ToggleItemPacket(CHEST, "NOPE", "minecraft:apple", false));
        // None of the five requests may create a config: one target is out of reach, one holds no
        // chest, and the rest name unknown categories.
        assertNull(g.config(far));
        assertNull(g.config(air));
        assertNull(g.config(CHEST));

        g.open(CHEST);
        // Moving to x = 11 takes the player far from the open chest, so stillValid fails and both
        // the menu and the screen close.
        g.host.tp(11, 64, 0);
        g.host.afterAction();
        assertNull(g.host.client.screen);
        assertNull(g.host.player.containerMenu);
    }
}
