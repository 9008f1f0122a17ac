// Stand-in of Minecraft's ServerLevel (not the real class): the world's blocks, chests and data storage.
package net.minecraft.server.level;

import java.util.Map;
import java.util.TreeMap;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage) {
        super(false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Every chest by position, ordered by x, y, z. */
    public Map<BlockPos, ChestBlockEntity> chests() {
        Map<BlockPos, ChestBlockEntity> chests = new TreeMap<>(Comparator.comparingInt(BlockPos::getX)
                .thenComparingInt(BlockPos::getY).thenComparingInt(BlockPos::getZ));
        blockEntities.forEach((pos, be) -> {
            if (be instanceof ChestBlockEntity chest) {
                chests.put(pos, chest);
            }
        });
        return chests;
    }

    /**
     * Minecraft's ServerLevel has no such method: this stub saves each chest as x, y, z, type and
     * facing plus its non-empty stacks, each tagged with its slot.
     */
    public ListTag saveChests() {
        ListTag list = new ListTag();
        chests().forEach((pos, chest) -> {
            CompoundTag tag = new CompoundTag();
            tag.putInt("x", pos.getX());
            tag.putInt("y", pos.getY());
            tag.putInt("z", pos.getZ());
            tag.putString("type", getBlockState(pos).getValue(ChestBlock.TYPE).name());
            tag.putString("facing", getBlockState(pos).getValue(ChestBlock.FACING).name());
            ListTag items = new ListTag();
            for (int i = 0; i < chest.getContainerSize(); i++) {
                if (!chest.getItem(i).isEmpty()) {
                    CompoundTag item = chest.getItem(i).save();
                    item.putInt("Slot", i);
                    items.add(item);
                }
            }
            tag.put("Items", items);
            list.add(tag);
        });
        return list;
    }

    /**
     * Also absent from Minecraft; reads that list back, relying on setBlockAndUpdate to create the
     * chest block entity that the cast below expects.
     */
    public void loadChests(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState()
                    .setValue(ChestBlock.TYPE, ChestType.valueOf(tag.getString("type")))
                    .setValue(ChestBlock.FACING, Direction.valueOf(tag.getString("facing"))));
            ChestBlockEntity chest = (ChestBlockEntity) getBlockEntity(pos);
            ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
            for (int j = 0; j < items.size(); j++) {
                chest.setItem(items.getCompound(j).getInt("Slot"), ItemStack.parse(items.getCompound(j)));
            }
        }
    }
}
