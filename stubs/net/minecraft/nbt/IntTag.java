// Stand-in of Minecraft's IntTag (not the real class).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * New tag each call; Minecraft caches small values.
 */
public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public byte getId() {
        return TAG_INT;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
