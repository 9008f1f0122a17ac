package org.example.denis.chestorganiser.category;

/**
 * Built-in item categories a chest can be set to accept.
 * ALL_UNSORTED is not an item category: it accepts whatever no other chest takes.
 */
public enum ItemCategory {
    BLOCKS("§7Blocks", "block"),
    WOOD("§6Wood", "wood"),
    ORES("§8Ores", "ore"),
    INGOTS("§fIngots & Minerals", "ingot"),
    ARMOR("§bArmor", "armor"),
    TOOLS("§3Tools", "axe"),
    FOOD("§aFood", "cooked"),
    REDSTONE("§cRedstone", "redstone"),
    POTIONS_BREWING("§5Potions & Brewing", "potion"),
    DYES_DECORATION("§dDyes & Decoration", "dye"),
    COMBAT("§4Combat", "sword"),
    ALL_UNSORTED("All Unsorted", "unsorted"),
    MISCELLANEOUS("§7Miscellaneous", "misc");

    private final String displayName;
    private final String searchKeyword;

    ItemCategory(String displayName, String searchKeyword) {
        this.displayName = displayName;
        this.searchKeyword = searchKeyword;
    }

    /**
     * Returns the name shown in the UI, starting with the category's colour code
     * (ALL_UNSORTED has none, the screen styles it itself).
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the lowercase word the category tab filters look for in lowercase item names.
     */
    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Returns the category whose name() equals the given name, or null if there is none.
     */
    public static ItemCategory fromName(String name) {
        if (name == null) return null;
        for (ItemCategory category : values()) {
            if (category.name().equals(name)) {
                return category;
            }
        }
        return null;
    }
}
