/*
 * Carries a chest position, a category name, an item id and a list flag as one custom payload. The
 * codec writes the four fields in declaration order and decodes them back into the record the same
 * way.
 */
package org.example.denis.chestorganiser.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: toggles an item in a chest category's blacklist (blacklist = true) or whitelist.
 */
public record ToggleItemPacket(BlockPos chestPos, String categoryName, String itemId, boolean blacklist)
        implements CustomPacketPayload {

    /**
     * Payload id chestorganiser:toggle_item, returned by type().
     */
    public static final Type<ToggleItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "toggle_item")
    );

    /**
     * Two UTF-8 strings follow each other, so swapping categoryName and itemId here would still
     * compile but decode each into the other.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleItemPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ToggleItemPacket::chestPos,
                    ByteBufCodecs.STRING_UTF8, ToggleItemPacket::categoryName,
                    ByteBufCodecs.STRING_UTF8, ToggleItemPacket::itemId,
                    ByteBufCodecs.BOOL, ToggleItemPacket::blacklist,
                    ToggleItemPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
