// Stand-in of the Minecraft client (not the real class): the open screen, the local player, chat and the last frame.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;

public class Minecraft {
    /** The GUI-scaled window size. */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    private static Minecraft instance;

    public final Font font = new Font();
    public final Level level = new Level(true) {
    };
    public final LocalPlayer player;
    /** The other end of this client's connection: its player on the server. */
    public final ServerPlayer serverPlayer;
    public final List<String> chat = new ArrayList<>();
    public Screen screen;
    public GuiGraphics lastFrame;

    public Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        serverPlayer.client = this;
        this.player = new LocalPlayer(this, serverPlayer.getUUID(), serverPlayer.getName().getString());
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Replaces the open screen: the old one is told it was removed, the new one is initialised. */
    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, WIDTH, HEIGHT);
        }
    }

    public void openMenuScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        MenuScreens.create(type, this, containerId, title, extraData);
    }

    public void closeMenuScreen() {
        player.clientSideCloseContainer();
    }

    /** Draws one frame of the open screen with the pointer at that position. */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        lastFrame = new GuiGraphics(WIDTH, HEIGHT);
        if (screen != null) {
            screen.render(lastFrame, mouseX, mouseY, 0);
        }
        return lastFrame;
    }
}
