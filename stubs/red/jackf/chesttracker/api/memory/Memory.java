// Stand-in of ChestTracker's client API (not the real ChestTracker): what is remembered of one container.
package red.jackf.chesttracker.api.memory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public record Memory(List<ItemStack> items) {
}
