// Stand-in of the Minecraft server (not the real class): one world in a folder, its players, commands and ticks.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final CompoundTag savedPlayers;

    /** Loads the world in that folder (a new one when it has no level.dat) and registers the commands. */
    public MinecraftServer(Path worldDir) throws IOException {
        this.worldDir = worldDir;
        HolderLookup.Provider registries = new HolderLookup.Provider() {
        };
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data"), registries));
        Path levelDat = worldDir.resolve("level.dat");
        CompoundTag level = Files.exists(levelDat) ? NbtIo.readCompressed(levelDat) : new CompoundTag();
        overworld.loadChests(level.getList("Chests", Tag.TAG_COMPOUND));
        savedPlayers = level.getCompound("Players");
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Adds a player, restoring the position and inventory saved for that UUID. */
    public ServerPlayer placeNewPlayer(UUID uuid, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, uuid, name);
        // Saved players come from level.dat here; Minecraft keeps each player's data in its own
        // file under playerdata.
        CompoundTag saved = savedPlayers.getCompound(uuid.toString());
        if (saved.contains("Inventory")) {
            // The position comes back from floored ints, so fractions are lost; Minecraft saves
            // exact double coordinates.
            player.setPos(saved.getInt("x"), saved.getInt("y"), saved.getInt("z"));
            player.getInventory().load(saved.getList("Inventory", Tag.TAG_COMPOUND));
        } else {
            player.setPos(x, y, z);
        }
        playerList.getPlayers().add(player);
        return player;
    }

    /** One tick: a menu that is no longer valid is closed. */
    public void tick() {
        for (ServerPlayer player : playerList.getPlayers()) {
            // A null containerMenu means no open menu here; in Minecraft it holds the inventory
            // menu when nothing else is open.
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
                player.closeContainer();
            }
        }
    }

    public void saveAll() throws IOException {
        overworld.getDataStorage().save();
        CompoundTag level = new CompoundTag();
        level.put("Chests", overworld.saveChests());
        for (ServerPlayer player : playerList.getPlayers()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("x", (int) Math.floor(player.getX()));
            tag.putInt("y", (int) Math.floor(player.getY()));
            tag.putInt("z", (int) Math.floor(player.getZ()));
            tag.put("Inventory", player.getInventory().save(new ListTag()));
            savedPlayers.put(player.getUUID().toString(), tag);
        }
        level.put("Players", savedPlayers);
        NbtIo.writeCompressed(level, worldDir.resolve("level.dat"));
    }
}
