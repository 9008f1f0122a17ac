/*
 * Keeps the world's named item groups as a map from category name to a set of item ids, and
 * persists that map through the SavedData mechanism. get fetches or creates the one instance for a
 * server level. load rebuilds it from the saved compound, and save writes it back after a mutator
 * has called setDirty. Mutators mark the data dirty only when something actually changes, so
 * requests that change nothing do not trigger a write. serializeToTag and deserializeFromTag use
 * the same "categories" compound layout for code that needs the data outside the save file.
 */
package org.example.denis.chestorganiser.data;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

/**
 * Persistent world-level storage for player-created custom categories.
 * Stores category name -> set of item ResourceLocations in chestorganiser_custom_categories.dat.
 * Shared by all players of the world.
 */
public class CustomCategoryStorage extends SavedData {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Also names the saved data file, so changing this string leaves existing saved categories
     * behind under the old name.
     */
    private static final String DATA_NAME = "chestorganiser_custom_categories";

    /** Map of category name -> set of item ResourceLocations */
    private final Map<String, Set<ResourceLocation>> categories = new LinkedHashMap<>();

    /**
     * Factory method for creating/loading this data from NBT.
     */
    public static CustomCategoryStorage load(CompoundTag tag, HolderLookup.Provider registries) {
        CustomCategoryStorage storage = new CustomCategoryStorage();

        // getCompound yields an empty compound when the key is missing, so a blank tag loads as
        // zero categories instead of failing.
        CompoundTag catsTag = tag.getCompound("categories");
        for (String name : catsTag.getAllKeys()) {
            Set<ResourceLocation> items = new HashSet<>();
            // Asking for TAG_STRING means a list of another element type comes back empty.
            // tryParse below drops any string that is not a valid resource location, such as one
            // containing a space, so one bad entry never aborts the load.
            ListTag itemList = catsTag.getList(name, Tag.TAG_STRING);
            for (int i = 0; i < itemList.size(); i++) {
                ResourceLocation rl = ResourceLocation.tryParse(itemList.getString(i));
                if (rl != null) {
                    items.add(rl);
                }
            }
            storage.categories.put(name, items);
        }

        LOGGER.debug("Loaded {} custom categories from world data", storage.categories.size());
        return storage;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each category becomes a string list keyed by its name inside one "categories" compound.
        // An empty category is written as an empty list, so it survives a reload.
        CompoundTag catsTag = new CompoundTag();

        for (var entry : categories.entrySet()) {
            ListTag itemList = new ListTag();
            for (ResourceLocation rl : entry.getValue()) {
                itemList.add(StringTag.valueOf(rl.toString()));
            }
            catsTag.put(entry.getKey(), itemList);
        }

        tag.put("categories", catsTag);

        LOGGER.debug("Saved {} custom categories to world data", categories.size());
        return tag;
    }

    // --- Mutation methods (call setDirty() on change) ---

    /**
     * Creates a new empty custom category.
     */
    public void createCategory(String name) {
        // An existing name is left untouched, so creating a duplicate never wipes its items and
        // does not mark the data dirty.
        if (!categories.containsKey(name)) {
            categories.put(name, new HashSet<>());
            setDirty();
        }
    }

    /**
     * Deletes a custom category.
     */
    public void deleteCategory(String name) {
        if (categories.remove(name) != null) {
            setDirty();
        }
    }

    /**
     * Adds an item to a custom category.
     */
    public void addItem(String categoryName, ResourceLocation itemId) {
        Set<ResourceLocation> items = categories.get(categoryName);
        // Items can only go into a category that already exists, and an unknown name is ignored.
        // Adding an item that is already present makes add return false, so nothing is marked
        // dirty.
        if (items != null && items.add(itemId)) {
            setDirty();
        }
    }

    /**
     * Removes an item from a custom category.
     */
    public void removeItem(String categoryName, ResourceLocation itemId) {
        Set<ResourceLocation> items = categories.get(categoryName);
        // Removing from an unknown category or removing an absent item changes nothing and causes
        // no write.
        if (items != null && items.remove(itemId)) {
            setDirty();
        }
    }

    // --- Query methods ---

    public boolean hasCategory(String name) {
        return categories.containsKey(name);
    }

    public Set<String> getCategoryNames() {
        // Read-only view: callers cannot edit the map directly and so cannot skip setDirty, yet
        // the view shows later changes.
        return Collections.unmodifiableSet(categories.keySet());
    }

    public Set<ResourceLocation> getItemsInCategory(String name) {
        // An unknown name yields an empty set rather than null.
        return Collections.unmodifiableSet(categories.getOrDefault(name, Collections.emptySet()));
    }

    public Map<String, Set<ResourceLocation>> getAllCategories() {
        return Collections.unmodifiableMap(categories);
    }

    /**
     * Checks if a category contains a specific item.
     */
    public boolean categoryContainsItem(String categoryName, ResourceLocation itemId) {
        Set<ResourceLocation> items = categories.get(categoryName);
        return items != null && items.contains(itemId);
    }

    /**
     * Returns a compound tag containing all categories.
     */
    public CompoundTag serializeToTag() {
        CompoundTag tag = new CompoundTag();
        // save does not use its registries argument, so passing null is harmless here. The result
        // has the "categories" layout that deserializeFromTag reads.
        return save(tag, null);
    }

    /**
     * Creates a category map from a compound tag.
     */
    public static Map<String, Set<ResourceLocation>> deserializeFromTag(CompoundTag tag) {
        Map<String, Set<ResourceLocation>> result = new LinkedHashMap<>();
        // A null tag gives an empty map. Otherwise parsing follows the same rules as load and
        // drops ids that cannot be parsed.
        if (tag == null) return result;

        CompoundTag catsTag = tag.getCompound("categories");
        for (String name : catsTag.getAllKeys()) {
            Set<ResourceLocation> items = new HashSet<>();
            ListTag itemList = catsTag.getList(name, Tag.TAG_STRING);
            for (int i = 0; i < itemList.size(); i++) {
                ResourceLocation rl = ResourceLocation.tryParse(itemList.getString(i));
                if (rl != null) {
                    items.add(rl);
                }
            }
            result.put(name, items);
        }
        return result;
    }

    /**
     * Gets the CustomCategoryStorage from the world, creating it if necessary.
     */
    public static CustomCategoryStorage get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            // computeIfAbsent returns the instance already held by this level's data storage.
            // Failing that, it reads the saved file through load, or creates an empty instance
            // with the constructor when no file exists.
            return serverLevel.getDataStorage().computeIfAbsent(
                    new Factory<>(CustomCategoryStorage::new, CustomCategoryStorage::load),
                    DATA_NAME
            );
        }
        // Only a ServerLevel has this data storage, so callers on the client side get an exception
        // instead of a silent empty instance.
        throw new IllegalArgumentException("CustomCategoryStorage can only be accessed server-side!");
    }
}
