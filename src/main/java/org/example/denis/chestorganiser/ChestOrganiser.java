/*
 * Hooks the mod into NeoForge's buses and handles its server-side actions. Sneak-right-clicking a
 * chest with an empty hand opens a config menu, and two commands either send the player's filter
 * list to the client or sort inventory items into nearby configured chests. Chest configs, custom
 * categories and filters come from per-level storage objects, fetched again on each call. Data
 * reaches the client through packets, sent before a menu opens or after chests change. Sorting
 * ranks each nearby chest by ChestConfigData.getSortPriority, then insert moves items and shrinks
 * the player's stack in place.
 */
package org.example.denis.chestorganiser;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.example.denis.chestorganiser.data.ChestConfigData;
import org.example.denis.chestorganiser.data.ChestConfigStorage;
import org.example.denis.chestorganiser.data.CustomCategoryStorage;
import org.example.denis.chestorganiser.data.InventoryFilterStorage;
import org.example.denis.chestorganiser.menu.ChestConfigMenu;
import org.example.denis.chestorganiser.network.PacketHandler;
import org.example.denis.chestorganiser.network.SyncChestTrackerItemsPacket;
import org.example.denis.chestorganiser.network.SyncChestTrackerPacket;
import org.example.denis.chestorganiser.network.SyncConfigPacket;
import org.example.denis.chestorganiser.network.SyncCustomCategoriesPacket;
import org.example.denis.chestorganiser.network.SyncFilteredItemsPacket;
import org.slf4j.Logger;

/**
 * Mod entry point: registers the menu type and the packets, and listens for the game events.
 */
@Mod(ChestOrganiser.MODID)
public class ChestOrganiser {

    public static final String MODID = "chestorganiser";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The menu type only enters the game registry once MENUS.register(modEventBus) runs in the
     * constructor.
     */
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, MODID);

    /**
     * The client copy of the menu is built from the buffer that ChestConfigMenu.writeExtraData
     * fills in onRightClickBlock.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ChestConfigMenu>> CHEST_CONFIG_MENU =
            MENUS.register("chest_config", () -> IMenuTypeExtension.create(ChestConfigMenu::new));

    public ChestOrganiser(IEventBus modEventBus) {
        MENUS.register(modEventBus);
        // Payload registration is a mod-bus event, while block interaction and command
        // registration fire on the game bus below.
        modEventBus.addListener(PacketHandler::onRegisterPayloads);
        NeoForge.EVENT_BUS.addListener(ChestOrganiser::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(ChestOrganiser::onRegisterCommands);
    }

    /**
     * Sneak + right-click on a chest with an empty main hand opens its config screen instead of the chest.
     */
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the server copy of the event is acted on, and openMenu on the server is what brings
        // up the client screen.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Both conditions are required; any other click goes on to normal chest use.
        if (!player.isShiftKeyDown() || !player.getMainHandItem().isEmpty()) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!(event.getLevel().getBlockEntity(pos) instanceof ChestBlockEntity)) {
            return;
        }
        // Cancelling with SUCCESS stops the chest from opening its own inventory and marks the
        // click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        ChestConfigData stored = ChestConfigStorage.get(player.level()).getConfig(pos);
        // A chest with no stored config gets a fresh empty one, which is not written to storage
        // here.
        ChestConfigData config = stored != null ? stored : new ChestConfigData();
        // The category list and this chest's config are sent before openMenu, so the client
        // already holds them when the screen opens.
        PacketDistributor.sendToPlayer(player, new SyncCustomCategoriesPacket(CustomCategoryStorage.get(player.level())));
        PacketDistributor.sendToPlayer(player, new SyncConfigPacket(pos, config));
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new ChestConfigMenu(containerId, inventory, pos, config),
                Component.literal("Chest Configuration")
        ), buf -> ChestConfigMenu.writeExtraData(buf, pos, config));
        LOGGER.debug("Player {} opened the config of chest at {}", player.getName().getString(), pos);
    }

    /**
     * Registers /chestorganiser filter and /chestorganiser sort.
     */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both subcommands hang off the literal "chestorganiser" and take no arguments.
        event.getDispatcher().register(Commands.literal(MODID)
                .then(Commands.literal("filter").executes(context -> openFilter(context.getSource())))
                .then(Commands.literal("sort").executes(context -> sortInventory(context.getSource()))));
    }

    /**
     * Sends the player's filtered items and opens the filter screen on the client.
     */
    private static int openFilter(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, for example the console,
        // which fails the command.
        ServerPlayer player = source.getPlayerOrException();
        List<String> ids = new ArrayList<>();
        for (ResourceLocation rl : InventoryFilterStorage.get(player.level()).getFilteredItems(player.getUUID())) {
            ids.add(rl.toString());
        }
        PacketDistributor.sendToPlayer(player, new SyncFilteredItemsPacket(ids, true));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Moves the player's inventory, filtered items aside, into the configured chests within 8
     * blocks: chests taking an item as an override first, then through a category, the nearest
     * first within each; items no chest takes go to All Unsorted chests. What fits nowhere stays.
     */
    private static int sortInventory(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Level level = player.level();
        ChestConfigStorage configs = ChestConfigStorage.get(level);
        CustomCategoryStorage customCategories = CustomCategoryStorage.get(level);
        InventoryFilterStorage filters = InventoryFilterStorage.get(level);
        // Keeps stored configs whose block is still a chest within the interaction range, nearest
        // first. Entries for chests that are gone are skipped, not removed.
        List<BlockPos> nearby = configs.getAllConfigs().keySet().stream()
                .filter(pos -> level.getBlockEntity(pos) instanceof ChestBlockEntity)
                .filter(pos -> distanceSq(player, pos) <= PacketHandler.MAX_INTERACTION_DISTANCE_SQ)
                .sorted(Comparator.comparingDouble(pos -> distanceSq(player, pos)))
                .toList();

        // Insertion order plus de-duplication, so each changed chest is synced once, in the order
        // it first received items.
        Set<BlockPos> changed = new LinkedHashSet<>();
        int moved = 0;
        Inventory inventory = player.getInventory();
        // inventory.items is the main inventory, hotbar included; armor and offhand are separate
        // lists and are not sorted.
        for (int slot = 0; slot < inventory.items.size(); slot++) {
            ItemStack stack = inventory.items.get(slot);
            if (stack.isEmpty() || filters.isFiltered(player.getUUID(), BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
                continue;
            }
            Map<BlockPos, Integer> priorities = new HashMap<>();
            for (BlockPos pos : nearby) {
                // getConfig is never null here, because every position in nearby came from the
                // config map's keys.
                int priority = configs.getConfig(pos).getSortPriority(stack.getItem(), customCategories);
                if (priority != ChestConfigData.NOT_TAKEN) {
                    priorities.put(pos, priority);
                }
            }
            // All Unsorted chests only get items that no chest takes otherwise
            boolean taken = priorities.values().stream().anyMatch(p -> p != ChestConfigData.SORT_UNSORTED);
            // Stream sorting is stable, so chests with equal priority keep the nearest-first order
            // of nearby. An override chest 6 blocks away still fills before a category chest 2
            // blocks away.
            List<BlockPos> targets = nearby.stream()
                    .filter(pos -> priorities.containsKey(pos) && (priorities.get(pos) != ChestConfigData.SORT_UNSORTED) == taken)
                    .sorted(Comparator.comparing(priorities::get))
                    .toList();
            for (BlockPos pos : targets) {
                // insert shrinks the same stack object that sits in the slot. The cast holds
                // because nearby only kept chest block entities.
                int count = insert((ChestBlockEntity) level.getBlockEntity(pos), stack);
                if (count > 0) {
                    moved += count;
                    changed.add(pos);
                }
                if (stack.isEmpty()) {
                    // A partly moved stack stays in the slot with its reduced count; only a
                    // drained stack is replaced with EMPTY.
                    inventory.items.set(slot, ItemStack.EMPTY);
                    break;
                }
            }
        }

        for (BlockPos pos : changed) {
            ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
            // Copies of the non-empty stacks are sent, so later changes to the chest do not alter
            // the packet's list.
            List<ItemStack> contents = new ArrayList<>();
            for (int i = 0; i < chest.getContainerSize(); i++) {
                if (!chest.getItem(i).isEmpty()) {
                    contents.add(chest.getItem(i).copy());
                }
            }
            PacketDistributor.sendToPlayer(player, new SyncChestTrackerPacket(pos));
            PacketDistributor.sendToPlayer(player, new SyncChestTrackerItemsPacket(pos, contents));
        }
        // moved counts single items, not stacks; the § codes colour the message yellow or green.
        String message = moved == 0 ? "§eNothing was sorted."
                : "§aSorted " + moved + " items into " + changed.size() + " chests.";
        source.sendSuccess(() -> Component.literal(message), false);
        // The command result is the number of items moved, so it is 0 when nothing was sorted.
        return moved;
    }

    /**
     * Puts what fits of the stack into the chest, filling stacks of the same item before empty
     * slots. Returns the number of items moved; the stack keeps the rest.
     */
    private static int insert(ChestBlockEntity chest, ItemStack stack) {
        int before = stack.getCount();
        // First pass tops up matching stacks. Example: an existing 60/64 stack and 10 incoming
        // gives min(10, 4) = 4 moved, leaving 6.
        for (int i = 0; i < chest.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack existing = chest.getItem(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int count = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (count > 0) {
                    existing.grow(count);
                    stack.shrink(count);
                }
            }
        }
        // Second pass puts copies into empty slots. Example: the 6 left over go whole into the
        // first empty slot.
        for (int i = 0; i < chest.getContainerSize() && !stack.isEmpty(); i++) {
            if (chest.getItem(i).isEmpty()) {
                int count = Math.min(stack.getCount(), stack.getMaxStackSize());
                chest.setItem(i, stack.copyWithCount(count));
                stack.shrink(count);
            }
        }
        // Called even when nothing moved.
        chest.setChanged();
        return before - stack.getCount();
    }

    private static double distanceSq(ServerPlayer player, BlockPos pos) {
        // The +0.5 offsets measure to the block's centre rather than its corner.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }
}
