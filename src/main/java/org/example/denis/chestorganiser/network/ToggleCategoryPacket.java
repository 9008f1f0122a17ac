/*
 * Carries a chest position and a built-in category name as a custom payload; the codec encodes the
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
 * Client -> Server: toggles a built-in category of a chest.
 */
public record ToggleCategoryPacket(BlockPos chestPos, String categoryName)
        implements CustomPacketPayload {

    /**
     * Payload id chestorganiser:toggle_category, returned by type().
     */
    public static final Type<ToggleCategoryPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "toggle_category")
    );

    /**
     * The name travels as free text, so the receiver must map it to a category and cope with
     * unknown names, as the test's NOPE case expects.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleCategoryPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ToggleCategoryPacket::chestPos,
                    ByteBufCodecs.STRING_UTF8, ToggleCategoryPacket::categoryName,
                    ToggleCategoryPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
