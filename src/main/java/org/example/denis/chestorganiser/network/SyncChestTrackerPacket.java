/*
 * Carries only a chest position as a custom payload; the codec writes and reads that single
 * BlockPos.
 */
package org.example.denis.chestorganiser.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> Client: tells ChestTracker that the player interacted with a chest.
 */
public record SyncChestTrackerPacket(BlockPos chestPos)
        implements CustomPacketPayload {

    /**
     * Payload id chestorganiser:sync_chest_tracker, handed back by type() so receivers route it to
     * this codec.
     */
    public static final Type<SyncChestTrackerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "sync_chest_tracker")
    );

    /**
     * One field, so the wire form is just the encoded position.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncChestTrackerPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SyncChestTrackerPacket::chestPos,
                    SyncChestTrackerPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
