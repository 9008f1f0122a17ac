// Stand-in of Minecraft's BuiltInRegistries (not the real class): a modest set of vanilla items and the menu types.
package net.minecraft.core.registries;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.parse("air"));
    public static final Registry<MenuType<?>> MENU = new Registry<>(null);

    /**
     * Only a subset of vanilla block items is registered, and each gets a stack size of 64, so
     * white_banner and white_bed stack to 64 here, where Minecraft caps banners at 16 and beds at
     * 1.
     */
    private static final String BLOCKS = "air stone cobblestone dirt grass_block sand gravel glass bricks obsidian"
            + " deepslate andesite granite diorite white_wool red_wool oak_log spruce_log birch_log stripped_oak_log"
            + " oak_wood oak_planks spruce_planks birch_planks coal_ore iron_ore gold_ore copper_ore diamond_ore"
            + " redstone_ore lapis_ore emerald_ore ancient_debris iron_block gold_block diamond_block redstone_block"
            + " chest crafting_table furnace torch redstone_torch repeater comparator piston sticky_piston observer"
            + " lever hopper dispenser dropper stone_button oak_pressure_plate tnt brewing_stand cauldron white_carpet"
            + " red_carpet white_banner candle flower_pot white_bed";
    private static final String ITEMS = "stick coal charcoal diamond emerald lapis_lazuli quartz amethyst_shard"
            + " iron_ingot gold_ingot copper_ingot netherite_ingot iron_nugget gold_nugget raw_iron raw_gold raw_copper"
            + " redstone leather_helmet leather_chestplate leather_leggings leather_boots iron_helmet iron_chestplate"
            + " iron_leggings iron_boots diamond_helmet diamond_chestplate diamond_leggings diamond_boots wooden_sword"
            + " stone_sword iron_sword diamond_sword bow crossbow arrow shield trident wooden_pickaxe stone_pickaxe"
            + " iron_pickaxe diamond_pickaxe iron_axe iron_shovel iron_hoe shears flint_and_steel fishing_rod compass"
            + " clock apple golden_apple bread beef cooked_beef porkchop cooked_porkchop chicken cooked_chicken carrot"
            + " potato baked_potato cookie melon_slice potion splash_potion glass_bottle blaze_powder blaze_rod"
            + " nether_wart ghast_tear red_dye blue_dye green_dye white_dye painting item_frame string bone feather"
            + " leather gunpowder paper book ender_pearl slime_ball flint bucket water_bucket saddle name_tag";
    private static final Set<String> UNSTACKABLE = Set.of("bow", "crossbow", "shield", "trident", "shears",
            "flint_and_steel", "fishing_rod", "potion", "splash_potion", "water_bucket", "saddle");

    static {
        for (String id : BLOCKS.split(" ")) {
            ITEM.register(ResourceLocation.parse(id), new BlockItem(64));
        }
        for (String id : ITEMS.split(" ")) {
            boolean single = UNSTACKABLE.contains(id) || id.matches(".*_(sword|pickaxe|axe|shovel|hoe|helmet|chestplate|leggings|boots)");
            ITEM.register(ResourceLocation.parse(id), new Item(single ? 1 : id.equals("ender_pearl") || id.equals("bucket") ? 16 : 64));
        }
    }
}
