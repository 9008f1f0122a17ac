// Stand-in of Minecraft's StringTag (not the real class).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public byte getId() {
        return TAG_STRING;
    }

    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Quotes without escaping, unlike Minecraft's StringTag.
        return "\"" + value + "\"";
    }
}
