// Stand-in of Minecraft's ChestBlockEntity (not the real class): a chest's 27 slots.
package net.minecraft.world.level.block.entity;

import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class ChestBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /**
     * Unlike Minecraft's, this stub skips setChanged and does not clamp stack size.
     */
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public List<ItemStack> contents() {
        return Collections.unmodifiableList(java.util.Arrays.asList(items));
    }
}
