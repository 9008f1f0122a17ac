/*
 * Picks a built-in ItemCategory for an item using only string tests on its registry id path,
 * ignoring the namespace. getCategoryForItem runs an ordered chain of suffix, prefix, substring
 * and exact-name tests against the constant sets and returns the first hit. An item that matches
 * no test falls back to BLOCKS when it is a BlockItem, and to MISCELLANEOUS otherwise.
 */
package org.example.denis.chestorganiser.category;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * Decides which built-in category an item naturally belongs to, from its registry id path.
 * Rules are checked in a fixed order and the first match wins.
 */
public class CategoryRegistry {

    /**
     * Exact path matches, unlike the substring sets further down.
     */
    private static final Set<String> INGOTS = Set.of(
            "coal", "charcoal", "diamond", "emerald", "lapis_lazuli", "quartz", "amethyst_shard",
            "netherite_scrap");
    private static final Set<String> COMBAT = Set.of(
            "bow", "crossbow", "arrow", "spectral_arrow", "trident", "shield");
    private static final Set<String> TOOLS = Set.of(
            "shears", "flint_and_steel", "fishing_rod", "compass", "clock", "spyglass", "brush");
    private static final Set<String> FOOD = Set.of(
            "apple", "golden_apple", "bread", "beef", "porkchop", "chicken", "mutton", "cod", "salmon",
            "carrot", "golden_carrot", "potato", "baked_potato", "cookie", "melon_slice", "pumpkin_pie",
            "sweet_berries", "mushroom_stew");
    private static final Set<String> POTIONS_BREWING = Set.of(
            "glass_bottle", "brewing_stand", "blaze_powder", "blaze_rod", "nether_wart", "ghast_tear",
            "fermented_spider_eye", "magma_cream", "cauldron");
    /**
     * Tested as substrings, so "white_carpet" and "black_banner" both match.
     */
    private static final Set<String> DECORATION_PARTS = Set.of(
            "carpet", "banner", "candle", "painting", "flower_pot", "item_frame");
    private static final Set<String> REDSTONE = Set.of(
            "repeater", "comparator", "piston", "sticky_piston", "observer", "lever", "hopper",
            "dispenser", "dropper", "daylight_detector", "target", "tripwire_hook");
    /**
     * Tested as substrings, so "stripped_oak_log", "oak_planks" and "oak_wood" all match.
     */
    private static final Set<String> WOOD_PARTS = Set.of("_log", "_planks", "_wood");

    /**
     * Returns the built-in category the item naturally belongs to; MISCELLANEOUS when no rule
     * fits. Never returns ALL_UNSORTED.
     */
    public static ItemCategory getCategoryForItem(Item item) {
        // Only the path is read, so items from any namespace with the same path land in the same
        // category.
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        // Order decides overlaps. "redstone_ore" returns ORES here before the redstone rule is
        // reached, and "raw_iron" matches through its prefix.
        if (path.endsWith("_ore") || path.startsWith("raw_") || path.equals("ancient_debris")) return ItemCategory.ORES;
        if (endsWithAny(path, "_ingot", "_nugget") || INGOTS.contains(path)) return ItemCategory.INGOTS;
        if (endsWithAny(path, "_helmet", "_chestplate", "_leggings", "_boots")) return ItemCategory.ARMOR;
        if (path.endsWith("_sword") || COMBAT.contains(path)) return ItemCategory.COMBAT;
        if (endsWithAny(path, "_pickaxe", "_axe", "_shovel", "_hoe") || TOOLS.contains(path)) return ItemCategory.TOOLS;
        if (path.startsWith("cooked_") || FOOD.contains(path)) return ItemCategory.FOOD;
        // The substring test catches "splash_potion" and "lingering_potion" as well as "potion".
        if (path.contains("potion") || POTIONS_BREWING.contains(path)) return ItemCategory.POTIONS_BREWING;
        if (path.endsWith("_dye") || containsAny(path, DECORATION_PARTS)) return ItemCategory.DYES_DECORATION;
        if (path.contains("redstone") || REDSTONE.contains(path)
                || endsWithAny(path, "_button", "_pressure_plate")) {
            return ItemCategory.REDSTONE;
        }
        if (containsAny(path, WOOD_PARTS) || path.equals("stick")) return ItemCategory.WOOD;
        // Reached only after every name rule fails. For example, "stone" ends up in BLOCKS because
        // it is a block item.
        if (item instanceof BlockItem) return ItemCategory.BLOCKS;
        return ItemCategory.MISCELLANEOUS;
    }

    private static boolean endsWithAny(String path, String... suffixes) {
        for (String suffix : suffixes) {
            if (path.endsWith(suffix)) return true;
        }
        return false;
    }

    private static boolean containsAny(String path, Set<String> parts) {
        for (String part : parts) {
            if (path.contains(part)) return true;
        }
        return false;
    }
}
