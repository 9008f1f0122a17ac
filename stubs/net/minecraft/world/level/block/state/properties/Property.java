// Stand-in of Minecraft's block state Property (not the real class).
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name, T defaultValue) {
}
