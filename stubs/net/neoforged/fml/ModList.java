// Stand-in of FML's ModList (not the real class): which mod ids the host has loaded.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loaded = Set.of("chestorganiser");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Set by the host when it loads the mods. */
    public void setLoaded(Set<String> modIds) {
        loaded = Set.copyOf(modIds);
    }
}
