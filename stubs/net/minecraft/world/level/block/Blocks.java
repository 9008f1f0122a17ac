// Stand-in of Minecraft's Blocks (not the real class): air and the chest.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
    public static final ChestBlock CHEST = new ChestBlock();
}
