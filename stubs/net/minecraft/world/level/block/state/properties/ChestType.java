// Stand-in of Minecraft's ChestType (not the real enum).
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
