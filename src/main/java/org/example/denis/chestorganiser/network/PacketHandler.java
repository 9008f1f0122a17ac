package org.example.denis.chestorganiser.network;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.example.denis.chestorganiser.category.ItemCategory;
import org.example.denis.chestorganiser.compat.ChestTrackerCompat;
import org.example.denis.chestorganiser.data.ChestConfigData;
import org.example.denis.chestorganiser.data.ChestConfigStorage;
import org.example.denis.chestorganiser.data.CustomCategoryStorage;
import org.example.denis.chestorganiser.data.InventoryFilterStorage;
import org.example.denis.chestorganiser.screen.ChestConfigScreen;
import org.example.denis.chestorganiser.screen.InventoryFilterScreen;
import org.slf4j.Logger;

/**
 * Handles registration and processing of network packets.
 */
public class PacketHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Maximum distance squared for chest interactions (8 blocks) */
    public static final double MAX_INTERACTION_DISTANCE_SQ = 8.0 * 8.0;

    /**
     * Registers all packet payloads.
     */
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("chestorganiser").versioned("1.0");

        // Client-bound packets
        registrar.playToClient(
                SyncConfigPacket.TYPE,
                SyncConfigPacket.STREAM_CODEC,
                PacketHandler::handleSyncConfig
        );

        registrar.playToClient(
                SyncCustomCategoriesPacket.TYPE,
                SyncCustomCategoriesPacket.STREAM_CODEC,
                PacketHandler::handleSyncCustomCategories
        );

        registrar.playToClient(
                SyncChestTrackerPacket.TYPE,
                SyncChestTrackerPacket.STREAM_CODEC,
                PacketHandler::handleSyncChestTracker
        );

        // Client-bound: filtered items sync
        registrar.playToClient(
                SyncFilteredItemsPacket.TYPE,
                SyncFilteredItemsPacket.STREAM_CODEC,
                PacketHandler::handleSyncFilteredItems
        );

        registrar.playToClient(
                SyncChestTrackerItemsPacket.TYPE,
                SyncChestTrackerItemsPacket.STREAM_CODEC,
                PacketHandler::handleSyncChestTrackerItems
        );

        // Server-bound packets
        registrar.playToServer(
                ToggleCategoryPacket.TYPE,
                ToggleCategoryPacket.STREAM_CODEC,
                PacketHandler::handleToggleCategory
        );

        registrar.playToServer(
                ToggleItemPacket.TYPE,
                ToggleItemPacket.STREAM_CODEC,
                PacketHandler::handleToggleItem
        );

        registrar.playToServer(
                OverrideItemPacket.TYPE,
                OverrideItemPacket.STREAM_CODEC,
                PacketHandler::handleOverrideItem
        );

        registrar.playToServer(
                CustomCategoryPacket.TYPE,
                CustomCategoryPacket.STREAM_CODEC,
                PacketHandler::handleCustomCategory
        );

        registrar.playToServer(
                ToggleCustomCategoryPacket.TYPE,
                ToggleCustomCategoryPacket.STREAM_CODEC,
                PacketHandler::handleToggleCustomCategory
        );

        // Server-bound: toggle inventory item filter
        registrar.playToServer(
                ToggleFilteredItemPacket.TYPE,
                ToggleFilteredItemPacket.STREAM_CODEC,
                PacketHandler::handleToggleFilteredItem
        );
    }

    /**
     * Handles SyncConfigPacket on the client.
     * Calls ChestConfigScreen.receiveConfigSync to update the screen with server data.
     */
    private static void handleSyncConfig(SyncConfigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ChestConfigScreen.receiveConfigSync(packet.chestPos(), packet.getConfigData());
        });
    }

    /**
     * Handles SyncCustomCategoriesPacket on the client.
     * Calls ChestConfigScreen.receiveCustomCategoriesSync to update the screen.
     */
    private static void handleSyncCustomCategories(SyncCustomCategoriesPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ChestConfigScreen.receiveCustomCategoriesSync(packet.getCategories());
        });
    }

    /**
     * Handles SyncChestTrackerPacket on the client.
     * Forwards the chest position to ChestTrackerCompat when ChestTracker is loaded.
     */
    private static void handleSyncChestTracker(SyncChestTrackerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (ModList.get().isLoaded("chesttracker")) {
                ChestTrackerCompat.spoofInteraction(packet.chestPos());
            }
        });
    }

    /**
     * Handles SyncChestTrackerItemsPacket on the client.
     * Injects the received item data into ChestTracker's memory when ChestTracker is loaded.
     */
    private static void handleSyncChestTrackerItems(SyncChestTrackerItemsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (ModList.get().isLoaded("chesttracker")) {
                ChestTrackerCompat.injectMemory(packet.chestPos(), packet.items());
            }
        });
    }

    /**
     * Handles SyncFilteredItemsPacket on the client.
     * Passes the filtered item set and the openScreen flag to InventoryFilterScreen.
     */
    private static void handleSyncFilteredItems(SyncFilteredItemsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            InventoryFilterScreen.receiveFilterSync(packet.filteredItemIds(), packet.openScreen());
        });
    }

    /**
     * Handles ToggleCategoryPacket on the server.
     * Toggles the category state in the chest's configuration.
     */
    private static void handleToggleCategory(ToggleCategoryPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            BlockPos pos = packet.chestPos();

            // Validate the player can access this chest
            if (!validateChestAccess(player, pos)) {
                return;
            }

            // Parse category
            ItemCategory category = ItemCategory.fromName(packet.categoryName());
            if (category == null) {
                LOGGER.warn("Invalid category: {}", packet.categoryName());
                return;
            }

            // Get and update config
            ChestConfigStorage storage = ChestConfigStorage.get(player.level());
            ChestConfigData existing = storage.getConfig(pos);
            ChestConfigData newData = existing != null ? new ChestConfigData(existing) : new ChestConfigData();

            newData.toggleCategory(category);

            storage.setConfigWithPartner(pos, newData, player.level());
        });
    }

    /**
     * Handles ToggleItemPacket on the server.
     * Toggles the item state in the chest's whitelist or blacklist, with double-chest sync.
     */
    private static void handleToggleItem(ToggleItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            BlockPos pos = packet.chestPos();

            if (!validateChestAccess(player, pos)) {
                return;
            }

            ItemCategory category = ItemCategory.fromName(packet.categoryName());
            if (category == null) {
                return;
            }

            ResourceLocation itemId = ResourceLocation.tryParse(packet.itemId());
            if (itemId == null) {
                return;
            }

            ChestConfigStorage storage = ChestConfigStorage.get(player.level());
            ChestConfigData existing = storage.getConfig(pos);
            ChestConfigData newData = existing != null ? new ChestConfigData(existing) : new ChestConfigData();

            if (packet.blacklist()) {
                if (newData.isBlacklisted(category, itemId)) {
                    newData.removeFromBlacklist(category, itemId);
                } else {
                    newData.addToBlacklist(category, itemId);
                }
            } else {
                if (newData.isWhitelisted(category, itemId)) {
                    newData.removeFromWhitelist(category, itemId);
                } else {
                    newData.addToWhitelist(category, itemId);
                }
            }

            // Use setConfigWithPartner to keep double-chest configs in sync
            storage.setConfigWithPartner(pos, newData, player.level());
        });
    }

    /**
     * Handles OverrideItemPacket on the server.
     * Adds or removes an item override in the chest's configuration, with double-chest sync.
     */
    private static void handleOverrideItem(OverrideItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            BlockPos pos = packet.chestPos();

            if (!validateChestAccess(player, pos)) {
                return;
            }

            ResourceLocation itemId = ResourceLocation.tryParse(packet.itemId());
            if (itemId == null) {
                return;
            }

            ChestConfigStorage storage = ChestConfigStorage.get(player.level());
            ChestConfigData existing = storage.getConfig(pos);
            ChestConfigData newData = existing != null ? new ChestConfigData(existing) : new ChestConfigData();

            if (packet.add()) {
                newData.addOverride(itemId);
            } else {
                newData.removeOverride(itemId);
            }

            // Use setConfigWithPartner to keep double-chest configs in sync
            storage.setConfigWithPartner(pos, newData, player.level());
        });
    }

    /**
     * Handles CustomCategoryPacket on the server.
     * Creates, deletes, or modifies custom categories in world storage.
     */
    private static void handleCustomCategory(CustomCategoryPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CustomCategoryStorage storage = CustomCategoryStorage.get(player.level());

            switch (packet.action()) {
                case CustomCategoryPacket.ACTION_CREATE -> {
                    String name = packet.categoryName().trim();
                    if (!name.isEmpty() && name.length() <= 32) {
                        storage.createCategory(name);
                        LOGGER.debug("Player {} created custom category: {}", player.getName().getString(), name);
                        broadcastCustomCategories(player, storage);
                    }
                }
                case CustomCategoryPacket.ACTION_DELETE -> {
                    storage.deleteCategory(packet.categoryName());
                    LOGGER.debug("Player {} deleted custom category: {}", player.getName().getString(), packet.categoryName());
                    broadcastCustomCategories(player, storage);
                }
                case CustomCategoryPacket.ACTION_ADD_ITEM -> {
                    ResourceLocation itemId = ResourceLocation.tryParse(packet.itemId());
                    if (itemId != null) {
                        storage.addItem(packet.categoryName(), itemId);
                    }
                }
                case CustomCategoryPacket.ACTION_REMOVE_ITEM -> {
                    ResourceLocation itemId = ResourceLocation.tryParse(packet.itemId());
                    if (itemId != null) {
                        storage.removeItem(packet.categoryName(), itemId);
                    }
                }
            }
        });
    }

    /**
     * Handles ToggleCustomCategoryPacket on the server.
     * Toggles a custom category name in the chest's enabled set, with double-chest sync.
     */
    private static void handleToggleCustomCategory(ToggleCustomCategoryPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            BlockPos pos = packet.chestPos();

            if (!validateChestAccess(player, pos)) {
                return;
            }

            ChestConfigStorage storage = ChestConfigStorage.get(player.level());
            ChestConfigData existing = storage.getConfig(pos);
            ChestConfigData newData = existing != null ? new ChestConfigData(existing) : new ChestConfigData();

            newData.toggleCustomCategory(packet.categoryName());

            // Use setConfigWithPartner to keep double-chest configs in sync
            storage.setConfigWithPartner(pos, newData, player.level());
        });
    }

    /**
     * Handles ToggleFilteredItemPacket on the server.
     * Toggles an item's filter state in the player's inventory filter storage.
     */
    private static void handleToggleFilteredItem(ToggleFilteredItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            ResourceLocation itemId = ResourceLocation.tryParse(packet.itemId());
            if (itemId == null) {
                return;
            }

            InventoryFilterStorage storage = InventoryFilterStorage.get(player.level());
            storage.toggleFiltered(player.getUUID(), itemId);

            // Re-sync filtered items back to the client
            Set<ResourceLocation> filtered = storage.getFilteredItems(player.getUUID());
            List<String> ids = new ArrayList<>();
            for (ResourceLocation rl : filtered) {
                ids.add(rl.toString());
            }
            PacketDistributor.sendToPlayer(player, new SyncFilteredItemsPacket(ids, false));
        });
    }

    /**
     * Broadcasts custom category data to all connected players.
     */
    private static void broadcastCustomCategories(ServerPlayer source, CustomCategoryStorage storage) {
        SyncCustomCategoriesPacket syncPacket = new SyncCustomCategoriesPacket(storage);
        for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(p, syncPacket);
        }
    }

    /**
     * Validates that a player can access a chest at the given position.
     *
     * @param player The player attempting access
     * @param pos The position of the chest
     * @return true if the player can access the chest
     */
    private static boolean validateChestAccess(ServerPlayer player, BlockPos pos) {
        // Check distance
        double distanceSq = player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        if (distanceSq > MAX_INTERACTION_DISTANCE_SQ) {
            LOGGER.warn("Player {} too far from chest at {}", player.getName().getString(), pos);
            return false;
        }

        // Check that the block is actually a chest
        BlockEntity be = player.level().getBlockEntity(pos);
        if (!(be instanceof ChestBlockEntity)) {
            LOGGER.warn("Block at {} is not a chest", pos);
            return false;
        }

        return true;
    }
}
