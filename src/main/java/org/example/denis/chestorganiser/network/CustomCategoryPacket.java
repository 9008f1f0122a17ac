package org.example.denis.chestorganiser.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet sent from client to server for managing custom categories.
 * Supports actions: CREATE, DELETE, ADD_ITEM, REMOVE_ITEM.
 */
public record CustomCategoryPacket(
        int action,
        String categoryName,
        String itemId
) implements CustomPacketPayload {

    // Action constants
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_ADD_ITEM = 2;
    public static final int ACTION_REMOVE_ITEM = 3;

    public static final Type<CustomCategoryPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "custom_category")
    );

    public static final StreamCodec<FriendlyByteBuf, CustomCategoryPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, CustomCategoryPacket::action,
                    ByteBufCodecs.STRING_UTF8, CustomCategoryPacket::categoryName,
                    ByteBufCodecs.STRING_UTF8, CustomCategoryPacket::itemId,
                    CustomCategoryPacket::new
            );

    /**
     * Creates a packet for creating a custom category.
     */
    public static CustomCategoryPacket create(String name) {
        return new CustomCategoryPacket(ACTION_CREATE, name, "");
    }

    /**
     * Creates a packet for deleting a custom category.
     */
    public static CustomCategoryPacket delete(String name) {
        return new CustomCategoryPacket(ACTION_DELETE, name, "");
    }

    /**
     * Creates a packet for adding an item to a custom category.
     */
    public static CustomCategoryPacket addItem(String categoryName, String itemId) {
        return new CustomCategoryPacket(ACTION_ADD_ITEM, categoryName, itemId);
    }

    /**
     * Creates a packet for removing an item from a custom category.
     */
    public static CustomCategoryPacket removeItem(String categoryName, String itemId) {
        return new CustomCategoryPacket(ACTION_REMOVE_ITEM, categoryName, itemId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
