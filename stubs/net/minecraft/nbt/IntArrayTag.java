// Stand-in of Minecraft's IntArrayTag (not the real class): UUIDs are stored as four ints.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Record equality compares array identity here; Minecraft's IntArrayTag compares the ints.
 */
public record IntArrayTag(int[] value) implements Tag {
    static IntArrayTag read(DataInput in) throws IOException {
        int[] v = new int[in.readInt()];
        for (int i = 0; i < v.length; i++) {
            v[i] = in.readInt();
        }
        return new IntArrayTag(v);
    }

    public byte getId() {
        return TAG_INT_ARRAY;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) {
            out.writeInt(v);
        }
    }

    public Tag copy() {
        return new IntArrayTag(value.clone());
    }
}
