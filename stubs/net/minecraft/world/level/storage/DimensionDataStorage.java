// Stand-in of Minecraft's DimensionDataStorage (not the real class): loads SavedData from and saves it to <world>/data/NAME.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = dataFolder.resolve(n + ".dat");
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            try {
                return factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
            } catch (IOException e) {
                // A failed read throws here, while Minecraft logs the error and starts from newly
                // constructed data.
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() throws IOException {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue().isDirty()) {
                // The file holds only the data tag, without the DataVersion entry that Minecraft
                // writes beside it.
                CompoundTag root = new CompoundTag();
                root.put("data", e.getValue().save(new CompoundTag(), registries));
                NbtIo.writeCompressed(root, dataFolder.resolve(e.getKey() + ".dat"));
                e.getValue().setDirty(false);
            }
        }
    }
}
