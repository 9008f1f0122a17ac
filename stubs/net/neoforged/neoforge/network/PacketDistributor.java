// Stand-in of NeoForge's PacketDistributor and of the connection (not the real class): every payload is encoded with
// its registered codec, decoded, and the copy handed to the other side's handler through one ordered queue.
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private static final Deque<Runnable> QUEUE = new ArrayDeque<>();

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = Minecraft.getInstance().serverPlayer;
        send(payload, true, sender);
        for (CustomPacketPayload p : payloads) {
            send(p, true, sender);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, false, player);
        for (CustomPacketPayload p : payloads) {
            send(p, false, player);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void send(CustomPacketPayload payload, boolean toServer, ServerPlayer player) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) PayloadRegistrar.ENTRIES.get(payload.type().id());
        if (entry == null || entry.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the "
                    + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        entry.codec().encode(buf, (T) payload);
        T copy = entry.codec().decode(buf);
        Minecraft client = player.client;
        enqueue(() -> {
            Player receiver = toServer ? player : client.player;
            entry.handler().handle(copy, new IPayloadContext() {
                public Player player() {
                    return receiver;
                }

                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            });
        });
    }

    /** Puts a task on the connection's queue, behind everything sent before it. */
    public static void enqueue(Runnable task) {
        QUEUE.add(task);
    }

    /** Delivers everything queued, including what the delivered handlers send in turn. */
    public static void flush() {
        while (!QUEUE.isEmpty()) {
            QUEUE.poll().run();
        }
    }
}
