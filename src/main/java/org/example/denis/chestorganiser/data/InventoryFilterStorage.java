/*
 * Records, per player UUID, which item ids that player has marked as filtered, and persists the
 * map as SavedData in the world. get returns the instance for a level, and load and save translate
 * between the map and a "players" list of compounds that each hold a uuid and an items list.
 * toggleFiltered is the only mutator: it flips one item and marks the data for writing.
 * PacketHandler.handleToggleFilteredItem calls toggleFiltered, then getFilteredItems, and sends
 * the player's updated set back in a SyncFilteredItemsPacket.
 */
package org.example.denis.chestorganiser.data;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
 * Persistent world-level storage for per-player inventory item filters.
 * Stored in chestorganiser_inventory_filters.dat.
 */
public class InventoryFilterStorage extends SavedData {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DATA_NAME = "chestorganiser_inventory_filters";

    /** Map of player UUID -> set of filtered item ResourceLocations */
    private final Map<UUID, Set<ResourceLocation>> playerFilters = new HashMap<>();

    /**
     * Factory method for creating/loading this data from NBT.
     */
    public static InventoryFilterStorage load(CompoundTag tag, HolderLookup.Provider registries) {
        InventoryFilterStorage storage = new InventoryFilterStorage();

        // A missing "players" entry, or one that is not a list, leaves the storage empty rather
        // than throwing.
        if (tag.contains("players", Tag.TAG_LIST)) {
            ListTag playerList = tag.getList("players", Tag.TAG_COMPOUND);
            for (int i = 0; i < playerList.size(); i++) {
                CompoundTag entry = playerList.getCompound(i);
                // getUUID reads the value that save wrote with putUUID. If a UUID were repeated in
                // the list, the later entry would replace the earlier one through put.
                UUID uuid = entry.getUUID("uuid");
                Set<ResourceLocation> items = new HashSet<>();

                ListTag itemList = entry.getList("items", Tag.TAG_STRING);
                for (int j = 0; j < itemList.size(); j++) {
                    ResourceLocation rl = ResourceLocation.tryParse(itemList.getString(j));
                    if (rl != null) {
                        items.add(rl);
                    }
                }

                // A player whose stored ids all failed to parse still gets an entry, holding an
                // empty set.
                storage.playerFilters.put(uuid, items);
            }
        }

        LOGGER.debug("Loaded inventory filters for {} players", storage.playerFilters.size());
        return storage;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // HashMap iteration order is unspecified, so the saved player order can differ between
        // saves; load does not depend on it.
        ListTag playerList = new ListTag();

        for (var entry : playerFilters.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putUUID("uuid", entry.getKey());

            ListTag itemList = new ListTag();
            for (ResourceLocation rl : entry.getValue()) {
                itemList.add(StringTag.valueOf(rl.toString()));
            }
            entryTag.put("items", itemList);

            playerList.add(entryTag);
        }

        tag.put("players", playerList);
        return tag;
    }

    /**
     * Checks if an item is filtered for a specific player.
     */
    public boolean isFiltered(UUID playerUUID, ResourceLocation itemId) {
        Set<ResourceLocation> set = playerFilters.get(playerUUID);
        // An unknown player has nothing filtered, and no empty entry is created for them.
        return set != null && set.contains(itemId);
    }

    /**
     * Toggles the filter state of an item for a player.
     * @return true if the item is now filtered, false if unfiltered
     */
    public boolean toggleFiltered(UUID playerUUID, ResourceLocation itemId) {
        // The player's set is created on the first toggle and kept after its last item is
        // unfiltered. Such a player is saved with an empty items list.
        Set<ResourceLocation> set = playerFilters.computeIfAbsent(playerUUID, k -> new HashSet<>());
        boolean nowFiltered;
        if (set.contains(itemId)) {
            set.remove(itemId);
            nowFiltered = false;
        } else {
            set.add(itemId);
            nowFiltered = true;
        }
        // Marked dirty on every call, because each toggle either adds or removes exactly one id.
        setDirty();
        return nowFiltered;
    }

    /**
     * Gets the set of filtered item IDs for a player.
     */
    public Set<ResourceLocation> getFilteredItems(UUID playerUUID) {
        // Returns a read-only view, empty for an unknown player, so changes must go through
        // toggleFiltered, which marks the data dirty.
        return Collections.unmodifiableSet(playerFilters.getOrDefault(playerUUID, Collections.emptySet()));
    }

    /**
     * Gets the InventoryFilterStorage from the world, creating it if necessary.
     */
    public static InventoryFilterStorage get(Level level) {
        // Client levels are rejected with an exception, as in CustomCategoryStorage.get.
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.getDataStorage().computeIfAbsent(
                    new Factory<>(InventoryFilterStorage::new, InventoryFilterStorage::load),
                    DATA_NAME
            );
        }
        throw new IllegalArgumentException("InventoryFilterStorage can only be accessed server-side!");
    }
}
