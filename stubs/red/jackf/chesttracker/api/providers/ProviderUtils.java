// Stand-in of ChestTracker's client API (not the real ChestTracker): the key of the level the player is in.
package red.jackf.chesttracker.api.providers;

import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class ProviderUtils {
    public static Optional<ResourceLocation> getPlayersCurrentKey() {
        return Minecraft.getInstance() == null ? Optional.empty()
                : Optional.of(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    }
}
