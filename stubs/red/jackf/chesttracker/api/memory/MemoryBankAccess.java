// Stand-in of ChestTracker's client API (not the real ChestTracker): the memory bank loaded for the current world.
package red.jackf.chesttracker.api.memory;

import java.util.Optional;

public class MemoryBankAccess {
    public static final MemoryBankAccess INSTANCE = new MemoryBankAccess();
    private MemoryBank loaded;

    public Optional<MemoryBank> getLoaded() {
        return Optional.ofNullable(loaded);
    }

    /** Called by the host when the client joins a world with ChestTracker present; null unloads. */
    public void setLoaded(MemoryBank bank) {
        loaded = bank;
    }
}
