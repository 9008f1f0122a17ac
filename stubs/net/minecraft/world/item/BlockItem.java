// Stand-in of Minecraft's BlockItem (not the real class): an item that places a block.
package net.minecraft.world.item;

public class BlockItem extends Item {
    public BlockItem(int maxStackSize) {
        super(maxStackSize);
    }
}
