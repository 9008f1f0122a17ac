// Stand-in of Minecraft's BlockEntity (not the real class).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BlockEntity {
    protected final BlockPos worldPosition;

    public BlockEntity(BlockPos pos) {
        this.worldPosition = pos;
    }

    public void setChanged() {
    }
}
