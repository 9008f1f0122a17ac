// Stand-in of Minecraft's Block (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this, java.util.Map.of());

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
