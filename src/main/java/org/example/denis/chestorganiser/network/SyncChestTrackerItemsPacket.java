/*
 * Carries a chest position and a list of item stacks as one custom payload. The codec writes the
 * position and then the stack list, and decodes them back into the record in that order.
 */
package org.example.denis.chestorganiser.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Server -> Client: sends a chest's contents so they can be injected into ChestTracker's memory.
 */
public record SyncChestTrackerItemsPacket(BlockPos chestPos, List<ItemStack> items)
        implements CustomPacketPayload {

    /**
     * Payload id chestorganiser:sync_chest_tracker_items, returned by type().
     */
    public static final Type<SyncChestTrackerItemsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "sync_chest_tracker_items")
    );

    /**
     * The optional stack codec also encodes empty stacks instead of rejecting them, and it needs
     * registry access, hence RegistryFriendlyByteBuf here rather than FriendlyByteBuf;
     * ByteBufCodecs.list() writes the list size before the elements.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncChestTrackerItemsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, SyncChestTrackerItemsPacket::chestPos,
                    ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), SyncChestTrackerItemsPacket::items,
                    SyncChestTrackerItemsPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
