/*
 * Carries a single item id string and no position, so the request names no chest; the codec reads
 * and writes that one string.
 */
package org.example.denis.chestorganiser.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: toggles whether an item is in the player's inventory filter.
 */
public record ToggleFilteredItemPacket(String itemId)
        implements CustomPacketPayload {

    /**
     * Payload id chestorganiser:toggle_filtered_item, returned by type().
     */
    public static final Type<ToggleFilteredItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "toggle_filtered_item")
    );

    /**
     * The id is sent as plain UTF-8 text, so the receiver has to parse and check it.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleFilteredItemPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, ToggleFilteredItemPacket::itemId,
                    ToggleFilteredItemPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
