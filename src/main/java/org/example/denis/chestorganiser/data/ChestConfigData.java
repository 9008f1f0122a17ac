package org.example.denis.chestorganiser.data;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.example.denis.chestorganiser.category.CategoryRegistry;
import org.example.denis.chestorganiser.category.ItemCategory;

/**
 * Sorting configuration of one chest: enabled built-in and custom categories, per-category
 * blacklists and whitelists of item ids, and override items that always go to this chest.
 */
public class ChestConfigData {

    private final Set<ItemCategory> enabledCategories = EnumSet.noneOf(ItemCategory.class);
    private final Set<String> enabledCustomCategories = new LinkedHashSet<>();
    /** Items removed from a category they naturally belong to */
    private final Map<ItemCategory, Set<ResourceLocation>> blacklist = new EnumMap<>(ItemCategory.class);
    /** Items added to a category they do not naturally belong to */
    private final Map<ItemCategory, Set<ResourceLocation>> whitelist = new EnumMap<>(ItemCategory.class);
    /** Sort priorities from getSortPriority: lower is filled first; NOT_TAKEN never */
    public static final int SORT_OVERRIDE = 0;
    public static final int SORT_CATEGORY = 1;
    public static final int SORT_UNSORTED = 2;
    public static final int NOT_TAKEN = -1;

    /** Kept in insertion order: the Overrides panel draws and hit-tests them in this order */
    private final Set<ResourceLocation> overrideItems = new LinkedHashSet<>();

    /**
     * Creates an empty, unconfigured config.
     */
    public ChestConfigData() {
    }

    /**
     * Creates a deep copy of another config.
     */
    public ChestConfigData(ChestConfigData other) {
        enabledCategories.addAll(other.enabledCategories);
        enabledCustomCategories.addAll(other.enabledCustomCategories);
        other.blacklist.forEach((category, ids) -> blacklist.put(category, new HashSet<>(ids)));
        other.whitelist.forEach((category, ids) -> whitelist.put(category, new HashSet<>(ids)));
        overrideItems.addAll(other.overrideItems);
    }

    /**
     * Returns true once anything has been set on this config.
     */
    public boolean isConfigured() {
        return !enabledCategories.isEmpty() || !enabledCustomCategories.isEmpty()
                || !blacklist.isEmpty() || !whitelist.isEmpty() || !overrideItems.isEmpty();
    }

    // --- Categories ---

    /**
     * Enables a built-in category if it is disabled, otherwise disables it.
     */
    public void toggleCategory(ItemCategory category) {
        if (!enabledCategories.remove(category)) {
            enabledCategories.add(category);
        }
    }

    /**
     * Checks if a built-in category is enabled.
     */
    public boolean isCategoryEnabled(ItemCategory category) {
        return enabledCategories.contains(category);
    }

    /**
     * Enables a custom category if it is disabled, otherwise disables it.
     */
    public void toggleCustomCategory(String name) {
        if (!enabledCustomCategories.remove(name)) {
            enabledCustomCategories.add(name);
        }
    }

    /**
     * Checks if a custom category is enabled.
     */
    public boolean isCustomCategoryEnabled(String name) {
        return enabledCustomCategories.contains(name);
    }

    /**
     * Gets the enabled built-in categories.
     */
    public Set<ItemCategory> getEnabledCategories() {
        return Collections.unmodifiableSet(enabledCategories);
    }

    /**
     * Gets the names of the enabled custom categories.
     */
    public Set<String> getEnabledCustomCategories() {
        return Collections.unmodifiableSet(enabledCustomCategories);
    }

    // --- Blacklist / whitelist ---

    /**
     * Checks if an item is blacklisted from a category.
     */
    public boolean isBlacklisted(ItemCategory category, ResourceLocation itemId) {
        return contains(blacklist, category, itemId);
    }

    /**
     * Blacklists an item from a category.
     */
    public void addToBlacklist(ItemCategory category, ResourceLocation itemId) {
        blacklist.computeIfAbsent(category, k -> new HashSet<>()).add(itemId);
    }

    /**
     * Removes an item from a category's blacklist.
     */
    public void removeFromBlacklist(ItemCategory category, ResourceLocation itemId) {
        remove(blacklist, category, itemId);
    }

    /**
     * Checks if an item is whitelisted into a category.
     */
    public boolean isWhitelisted(ItemCategory category, ResourceLocation itemId) {
        return contains(whitelist, category, itemId);
    }

    /**
     * Whitelists an item into a category.
     */
    public void addToWhitelist(ItemCategory category, ResourceLocation itemId) {
        whitelist.computeIfAbsent(category, k -> new HashSet<>()).add(itemId);
    }

    /**
     * Removes an item from a category's whitelist.
     */
    public void removeFromWhitelist(ItemCategory category, ResourceLocation itemId) {
        remove(whitelist, category, itemId);
    }

    // --- Overrides ---

    /**
     * Checks if an item is an override of this chest.
     */
    public boolean isOverridden(ResourceLocation itemId) {
        return overrideItems.contains(itemId);
    }

    /**
     * Adds an override item to this chest.
     */
    public void addOverride(ResourceLocation itemId) {
        overrideItems.add(itemId);
    }

    /**
     * Removes an override item from this chest.
     */
    public void removeOverride(ResourceLocation itemId) {
        overrideItems.remove(itemId);
    }

    /**
     * Gets the override items in the order they were added.
     */
    public Set<ResourceLocation> getOverrideItems() {
        return Collections.unmodifiableSet(overrideItems);
    }

    // --- Sorting ---

    /**
     * How this chest takes an item when the inventory is sorted: SORT_OVERRIDE when it is an
     * override here; SORT_CATEGORY when an enabled built-in category holds it (the category
     * CategoryRegistry gives it and it is not blocked there, or it is added to that category) or
     * an enabled custom category holds it; SORT_UNSORTED when only All Unsorted is enabled for it,
     * which takes items that no chest takes otherwise; else NOT_TAKEN.
     */
    public int getSortPriority(Item item, CustomCategoryStorage customCategories) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        if (isOverridden(itemId)) return SORT_OVERRIDE;
        ItemCategory natural = CategoryRegistry.getCategoryForItem(item);
        for (ItemCategory category : enabledCategories) {
            if (category == natural && !isBlacklisted(category, itemId) || isWhitelisted(category, itemId)) {
                return SORT_CATEGORY;
            }
        }
        for (String name : enabledCustomCategories) {
            if (customCategories.categoryContainsItem(name, itemId)) return SORT_CATEGORY;
        }
        return isCategoryEnabled(ItemCategory.ALL_UNSORTED) ? SORT_UNSORTED : NOT_TAKEN;
    }

    // --- Serialization ---

    /**
     * Returns a compound tag containing this config.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("categories", toListTag(enabledCategories.stream().map(ItemCategory::name).toList()));
        tag.put("customCategories", toListTag(enabledCustomCategories));
        tag.put("blacklist", toCompoundTag(blacklist));
        tag.put("whitelist", toCompoundTag(whitelist));
        tag.put("overrides", toListTag(overrideItems));
        return tag;
    }

    /**
     * Creates a config from a compound tag, skipping unknown categories and invalid item ids.
     */
    public static ChestConfigData load(CompoundTag tag) {
        ChestConfigData data = new ChestConfigData();
        if (tag == null) return data;

        ListTag categoryList = tag.getList("categories", Tag.TAG_STRING);
        for (int i = 0; i < categoryList.size(); i++) {
            ItemCategory category = ItemCategory.fromName(categoryList.getString(i));
            if (category != null) {
                data.enabledCategories.add(category);
            }
        }
        ListTag customList = tag.getList("customCategories", Tag.TAG_STRING);
        for (int i = 0; i < customList.size(); i++) {
            data.enabledCustomCategories.add(customList.getString(i));
        }
        readCategoryMap(tag.getCompound("blacklist"), data.blacklist);
        readCategoryMap(tag.getCompound("whitelist"), data.whitelist);
        readIds(tag.getList("overrides", Tag.TAG_STRING), data.overrideItems);
        return data;
    }

    private static boolean contains(Map<ItemCategory, Set<ResourceLocation>> map,
            ItemCategory category, ResourceLocation itemId) {
        Set<ResourceLocation> ids = map.get(category);
        return ids != null && ids.contains(itemId);
    }

    /** Removes the id and drops the category's set once empty, so isConfigured stays accurate. */
    private static void remove(Map<ItemCategory, Set<ResourceLocation>> map,
            ItemCategory category, ResourceLocation itemId) {
        Set<ResourceLocation> ids = map.get(category);
        if (ids != null && ids.remove(itemId) && ids.isEmpty()) {
            map.remove(category);
        }
    }

    private static ListTag toListTag(Collection<?> values) {
        ListTag list = new ListTag();
        for (Object value : values) {
            list.add(StringTag.valueOf(value.toString()));
        }
        return list;
    }

    private static CompoundTag toCompoundTag(Map<ItemCategory, Set<ResourceLocation>> map) {
        CompoundTag tag = new CompoundTag();
        for (var entry : map.entrySet()) {
            tag.put(entry.getKey().name(), toListTag(entry.getValue()));
        }
        return tag;
    }

    private static void readCategoryMap(CompoundTag tag, Map<ItemCategory, Set<ResourceLocation>> map) {
        for (String name : tag.getAllKeys()) {
            ItemCategory category = ItemCategory.fromName(name);
            if (category == null) continue;
            Set<ResourceLocation> ids = new HashSet<>();
            readIds(tag.getList(name, Tag.TAG_STRING), ids);
            if (!ids.isEmpty()) {
                map.put(category, ids);
            }
        }
    }

    private static void readIds(ListTag list, Set<ResourceLocation> ids) {
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation rl = ResourceLocation.tryParse(list.getString(i));
            if (rl != null) {
                ids.add(rl);
            }
        }
    }
}
