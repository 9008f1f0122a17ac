/*
 * Carries a chest position and a custom category name as a custom payload; the codec encodes the
 * position, then the name as UTF-8 text.
 */
package org.example.denis.chestorganiser.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: toggles a custom category of a chest.
 */
public record ToggleCustomCategoryPacket(BlockPos chestPos, String categoryName)
        implements CustomPacketPayload {

    /**
     * Payload id chestorganiser:toggle_custom_category, distinct from toggle_category, so the two
     * payloads are told apart on receipt even though their fields match.
     */
    public static final Type<ToggleCustomCategoryPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "toggle_custom_category")
    );

    /**
     * Same field layout as ToggleCategoryPacket; only the payload type differs.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleCustomCategoryPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ToggleCustomCategoryPacket::chestPos,
                    ByteBufCodecs.STRING_UTF8, ToggleCustomCategoryPacket::categoryName,
                    ToggleCustomCategoryPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
