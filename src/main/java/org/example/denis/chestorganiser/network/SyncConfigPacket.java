/*
 * Carries a chest's config as a position plus a raw CompoundTag, so only the tag travels over the
 * wire. The extra constructor turns a ChestConfigData into that tag with save(), and getConfigData
 * turns it back with load(), so the data object is converted at each end.
 */
package org.example.denis.chestorganiser.network;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.example.denis.chestorganiser.data.ChestConfigData;

/**
 * Server -> Client: sends the sorting configuration of a chest.
 */
public record SyncConfigPacket(BlockPos chestPos, CompoundTag configTag)
        implements CustomPacketPayload {

    public static final Type<SyncConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "sync_config")
    );

    /**
     * Position first, then the compound tag; decoding fills the canonical constructor in the same
     * order.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncConfigPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SyncConfigPacket::chestPos,
                    ByteBufCodecs.COMPOUND_TAG, SyncConfigPacket::configTag,
                    SyncConfigPacket::new
            );

    /**
     * Creates a packet carrying the given config.
     */
    public SyncConfigPacket(BlockPos chestPos, ChestConfigData data) {
        // Delegates to the canonical constructor, so a packet built from data and one built from a
        // tag are encoded alike.
        this(chestPos, data.save());
    }

    /**
     * Returns the config carried by this packet.
     */
    public ChestConfigData getConfigData() {
        // Runs load on the stored tag at every call, so repeated calls repeat the conversion.
        return ChestConfigData.load(configTag);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
