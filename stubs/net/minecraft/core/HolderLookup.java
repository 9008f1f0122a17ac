// Stand-in of Minecraft's HolderLookup (not the real interface): only the Provider type is passed around.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
