// Stand-in of NeoForge's PayloadRegistrar (not the real class): records each payload's codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps every registration in one static map keyed by payload id, which PacketDistributor reads to
 * find the codec and handler.
 */
public class PayloadRegistrar {
    public static final Map<ResourceLocation, Entry<?>> ENTRIES = new LinkedHashMap<>();
    /**
     * This stub ignores the version and returns the same registrar, whereas NeoForge returns a new
     * registrar that carries the version.
     */
    public PayloadRegistrar versioned(String version) {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(new Entry<>(codec, handler, false), type);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(new Entry<>(codec, handler, true), type);
    }

    private PayloadRegistrar register(Entry<?> entry, CustomPacketPayload.Type<?> type) {
        if (ENTRIES.putIfAbsent(type.id(), entry) != null) {
            throw new IllegalStateException("Duplicate payload " + type.id());
        }
        return this;
    }

    public record Entry<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
                           boolean toServer) {
    }
}
