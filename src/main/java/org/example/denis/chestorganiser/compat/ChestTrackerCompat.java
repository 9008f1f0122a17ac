package org.example.denis.chestorganiser.compat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import red.jackf.chesttracker.api.memory.Memory;
import red.jackf.chesttracker.api.memory.MemoryBankAccess;
import red.jackf.chesttracker.api.providers.InteractionTracker;
import red.jackf.chesttracker.api.providers.ProviderUtils;

/**
 * Client-side link to ChestTracker. Only called when ChestTracker is loaded, so its classes are
 * never touched otherwise.
 */
public class ChestTrackerCompat {

    /**
     * Makes ChestTracker take the chest at pos as the block the player last interacted with.
     */
    public static void spoofInteraction(BlockPos pos) {
        ProviderUtils.getPlayersCurrentKey().ifPresent(key -> InteractionTracker.INSTANCE.setLastBlock(key, pos));
    }

    /**
     * Stores the items as ChestTracker's memory of the chest at pos in the current level.
     */
    public static void injectMemory(BlockPos pos, List<ItemStack> items) {
        MemoryBankAccess.INSTANCE.getLoaded().ifPresent(bank -> ProviderUtils.getPlayersCurrentKey()
                .ifPresent(key -> bank.addMemory(key, pos, new Memory(List.copyOf(items)))));
    }
}
