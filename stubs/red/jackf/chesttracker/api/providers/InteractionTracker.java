// Stand-in of ChestTracker's client API (not the real ChestTracker): the block the player last interacted with.
package red.jackf.chesttracker.api.providers;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class InteractionTracker {
    public static final InteractionTracker INSTANCE = new InteractionTracker();
    private ResourceLocation lastLevel;
    private BlockPos lastBlock;

    public void setLastBlock(ResourceLocation level, BlockPos pos) {
        lastLevel = level;
        lastBlock = pos;
    }

    public String describeLastBlock() {
        return lastBlock == null ? "none" : lastLevel + " " + lastBlock.getX() + " " + lastBlock.getY() + " " + lastBlock.getZ();
    }
}
