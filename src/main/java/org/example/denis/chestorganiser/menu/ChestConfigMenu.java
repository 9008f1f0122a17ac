package org.example.denis.chestorganiser.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.example.denis.chestorganiser.ChestOrganiser;
import org.example.denis.chestorganiser.data.ChestConfigData;
import org.example.denis.chestorganiser.network.PacketHandler;

/**
 * Slotless menu behind ChestConfigScreen. It carries the position and config of the chest being
 * configured.
 */
public class ChestConfigMenu extends AbstractContainerMenu {

    private final BlockPos chestPos;
    private final ChestConfigData configData;

    /**
     * Server side: opened for the chest at chestPos with its current config.
     */
    public ChestConfigMenu(int containerId, Inventory playerInventory, BlockPos chestPos, ChestConfigData configData) {
        super(ChestOrganiser.CHEST_CONFIG_MENU.get(), containerId);
        this.chestPos = chestPos;
        this.configData = configData;
    }

    /**
     * Client side: built from the extra data written by writeExtraData when the server opened the menu.
     */
    public ChestConfigMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, extraData.readBlockPos(), ChestConfigData.load(extraData.readNbt()));
    }

    /**
     * Writes the chest position and config for the client constructor.
     */
    public static void writeExtraData(RegistryFriendlyByteBuf buf, BlockPos chestPos, ChestConfigData configData) {
        buf.writeBlockPos(chestPos);
        buf.writeNbt(configData.save());
    }

    public BlockPos getChestPos() {
        return chestPos;
    }

    public ChestConfigData getConfigData() {
        return configData;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Valid while a chest still stands at the position and the player is within 8 blocks of it.
     */
    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockEntity(chestPos) instanceof ChestBlockEntity
                && player.distanceToSqr(chestPos.getX() + 0.5, chestPos.getY() + 0.5, chestPos.getZ() + 0.5)
                <= PacketHandler.MAX_INTERACTION_DISTANCE_SQ;
    }
}
