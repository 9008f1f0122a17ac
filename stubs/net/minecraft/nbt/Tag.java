// Stand-in of Minecraft's NBT Tag (not the real interface): type ids and the binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    void write(DataOutput out) throws IOException;

    Tag copy();

    static Tag read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.read(in);
            case TAG_COMPOUND -> CompoundTag.read(in);
            case TAG_INT_ARRAY -> IntArrayTag.read(in);
            // Short, long, float, double, byte-array and long-array tags, which Minecraft reads,
            // throw here as unknown.
            default -> throw new IOException("Unknown tag type " + type);
        };
    }
}
