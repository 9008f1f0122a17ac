/*
 * Carries a request to add or remove one override item for the chest at a block position, as a
 * custom payload. The codec writes the position, then the item id as UTF-8 text, then the add
 * flag, and decodes them in the same order back into the record through its canonical constructor.
 */
package org.example.denis.chestorganiser.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: adds (add = true) or removes an override item of a chest.
 */
public record OverrideItemPacket(BlockPos chestPos, String itemId, boolean add)
        implements CustomPacketPayload {

    /**
     * Payload id chestorganiser:override_item, returned by type() so the payload is matched to
     * this codec.
     */
    public static final Type<OverrideItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "override_item")
    );

    /**
     * Field order here is the wire order, and reading follows the same sequence, so both ends must
     * share this codec.
     */
    public static final StreamCodec<FriendlyByteBuf, OverrideItemPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, OverrideItemPacket::chestPos,
                    ByteBufCodecs.STRING_UTF8, OverrideItemPacket::itemId,
                    ByteBufCodecs.BOOL, OverrideItemPacket::add,
                    OverrideItemPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
