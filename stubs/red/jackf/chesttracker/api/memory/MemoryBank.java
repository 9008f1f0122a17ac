// Stand-in of ChestTracker's client API (not the real ChestTracker): memories by level key and position.
package red.jackf.chesttracker.api.memory;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class MemoryBank {
    private final Map<ResourceLocation, Map<BlockPos, Memory>> memories = new LinkedHashMap<>();

    public void addMemory(ResourceLocation key, BlockPos pos, Memory memory) {
        memories.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(pos, memory);
    }

    public Map<ResourceLocation, Map<BlockPos, Memory>> getMemories() {
        return memories;
    }
}
