// Stand-in of Minecraft's Player (not the real class): position, UUID, name, inventory and open menu.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * containerMenu is null here while no other menu is open. In Minecraft it then holds the player's
 * own inventoryMenu and is never null.
 */
public abstract class Player {
    private final UUID uuid;
    private final String name;
    private final Inventory inventory = new Inventory();
    private double x, y, z;
    private boolean shiftKeyDown;
    /** The open menu, null while only the player's own inventory is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public abstract Level level();

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }

    public abstract void sendSystemMessage(Component message);

    public abstract void closeContainer();
}
