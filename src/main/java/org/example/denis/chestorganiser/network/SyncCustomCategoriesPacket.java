/*
 * Carries every custom category of a world as one CompoundTag. The storage constructor fills the
 * tag through serializeToTag, and getCategories rebuilds a map from category name to item ids with
 * deserializeFromTag, so the tag layout is whatever those two CustomCategoryStorage methods agree
 * on.
 */
package org.example.denis.chestorganiser.network;

import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.example.denis.chestorganiser.data.CustomCategoryStorage;

/**
 * Server -> Client: sends all custom categories of the world.
 */
public record SyncCustomCategoriesPacket(CompoundTag data)
        implements CustomPacketPayload {

    public static final Type<SyncCustomCategoriesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("chestorganiser", "sync_custom_categories")
    );

    /**
     * The tag is the only field, so the payload on the wire is just that compound.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncCustomCategoriesPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, SyncCustomCategoriesPacket::data,
                    SyncCustomCategoriesPacket::new
            );

    /**
     * Creates a packet carrying every category of the given storage.
     */
    public SyncCustomCategoriesPacket(CustomCategoryStorage storage) {
        this(storage.serializeToTag());
    }

    /**
     * Returns the categories carried by this packet, by name.
     */
    public Map<String, Set<ResourceLocation>> getCategories() {
        // Decodes the tag afresh on every call instead of caching the map.
        return CustomCategoryStorage.deserializeFromTag(data);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
