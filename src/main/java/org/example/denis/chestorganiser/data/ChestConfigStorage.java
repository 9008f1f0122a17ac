package org.example.denis.chestorganiser.data;

import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

/**
 * Persistent world-level storage for per-chest sorting configurations.
 * Stored in chestorganiser_chest_configs.dat.
 */
public class ChestConfigStorage extends SavedData {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DATA_NAME = "chestorganiser_chest_configs";

    /** Map of chest position -> config */
    private final Map<BlockPos, ChestConfigData> configs = new HashMap<>();

    /**
     * Factory method for creating/loading this data from NBT.
     */
    public static ChestConfigStorage load(CompoundTag tag, HolderLookup.Provider registries) {
        ChestConfigStorage storage = new ChestConfigStorage();

        ListTag chestList = tag.getList("chests", Tag.TAG_COMPOUND);
        for (int i = 0; i < chestList.size(); i++) {
            CompoundTag entry = chestList.getCompound(i);
            BlockPos pos = new BlockPos(entry.getInt("x"), entry.getInt("y"), entry.getInt("z"));
            storage.configs.put(pos, ChestConfigData.load(entry.getCompound("config")));
        }

        LOGGER.debug("Loaded {} chest configs from world data", storage.configs.size());
        return storage;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag chestList = new ListTag();

        for (var entry : configs.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putInt("x", entry.getKey().getX());
            entryTag.putInt("y", entry.getKey().getY());
            entryTag.putInt("z", entry.getKey().getZ());
            entryTag.put("config", entry.getValue().save());
            chestList.add(entryTag);
        }

        tag.put("chests", chestList);

        LOGGER.debug("Saved {} chest configs to world data", configs.size());
        return tag;
    }

    /**
     * Gets the config stored for a chest, or null if it has none.
     */
    public ChestConfigData getConfig(BlockPos pos) {
        return configs.get(pos);
    }

    /**
     * Stores a chest's config, and a copy for the other half when the chest is part of a double chest.
     */
    public void setConfigWithPartner(BlockPos pos, ChestConfigData data, Level level) {
        configs.put(pos, data);
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            configs.put(partner, new ChestConfigData(data));
        }
        setDirty();
    }

    /**
     * Gets every stored config by chest position.
     */
    public Map<BlockPos, ChestConfigData> getAllConfigs() {
        return Collections.unmodifiableMap(configs);
    }

    /**
     * Gets the ChestConfigStorage from the world, creating it if necessary.
     */
    public static ChestConfigStorage get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.getDataStorage().computeIfAbsent(
                    new Factory<>(ChestConfigStorage::new, ChestConfigStorage::load),
                    DATA_NAME
            );
        }
        throw new IllegalArgumentException("ChestConfigStorage can only be accessed server-side!");
    }
}
