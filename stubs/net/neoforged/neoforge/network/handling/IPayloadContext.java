// Stand-in of NeoForge's IPayloadContext (not the real interface).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server, the local player on the client. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
