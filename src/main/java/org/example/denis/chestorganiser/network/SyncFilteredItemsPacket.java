/*
 * Carries one player's filtered item ids from server to client as plain strings, plus a flag
 * telling the client whether to open the filter screen. PacketHandler sends it with openScreen
 * false when answering a toggle request.
 */
package org.example.denis.chestorganiser.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> Client: sends the player's filtered item set and optionally opens the filter screen.
 */
public record SyncFilteredItemsPacket(List<String> filteredItemIds, boolean openScreen)
        implements CustomPacketPayload {

    public static final Type<SyncFilteredItemsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "sync_filtered_items")
    );

    /**
     * Fields are encoded in declaration order: a length-prefixed list of UTF-8 strings, then one
     * boolean. The constructor reference receives them in that same order.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncFilteredItemsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), SyncFilteredItemsPacket::filteredItemIds,
                    ByteBufCodecs.BOOL, SyncFilteredItemsPacket::openScreen,
                    SyncFilteredItemsPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
