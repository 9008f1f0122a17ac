// Stand-in of Minecraft's ServerPlayer (not the real class): the server's side of a player and its connection.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    /** The client this player plays on, reached through the network queue. */
    public Minecraft client;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, UUID uuid, String name) {
        super(uuid, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return server.overworld();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Opens the menu here and, through the network, its screen on the client with the extra data. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        containerMenu = menu;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        extraData.accept(buf);
        Minecraft target = client;
        PacketDistributor.enqueue(() -> target.openMenuScreen(menu.getType(), menu.containerId, provider.getDisplayName(), buf));
        return OptionalInt.of(menu.containerId);
    }

    /** Closes the open menu here and tells the client to close its screen. */
    @Override
    public void closeContainer() {
        doCloseContainer();
        Minecraft target = client;
        PacketDistributor.enqueue(() -> target.closeMenuScreen());
    }

    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft target = client;
        PacketDistributor.enqueue(() -> target.chat.add(message.getString()));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }
}
