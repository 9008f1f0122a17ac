// Stand-in of Minecraft's LocalPlayer (not the real class): the client's side of the player.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, UUID uuid, String name) {
        super(uuid, name);
        this.minecraft = minecraft;
    }

    @Override
    public Level level() {
        return minecraft.level;
    }

    /** Tells the server the menu closed, then closes the screen. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        ServerPlayer server = minecraft.serverPlayer;
        if (menu != null) {
            PacketDistributor.enqueue(() -> {
                if (server.containerMenu != null && server.containerMenu.containerId == menu.containerId) {
                    server.doCloseContainer();
                }
            });
        }
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        // Leaves no menu open at all; in Minecraft the player falls back to its own inventory menu
        // rather than null.
        containerMenu = null;
        minecraft.setScreen(null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.chat.add(message.getString());
    }
}
