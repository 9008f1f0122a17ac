// Stand-in of Minecraft's ByteTag (not the real class).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * New tag per call; Minecraft returns cached instances.
 */
public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public byte getId() {
        return TAG_BYTE;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
