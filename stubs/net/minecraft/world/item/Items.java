// Stand-in of Minecraft's Items (not the real class).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.get(ResourceLocation.parse("air"));
}
