// Stand-in of Minecraft's ListTag (not the real class): a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public boolean add(Tag tag) {
        if (type != TAG_END && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public byte getElementType() {
        return type;
    }

    /**
     * Only the upper bound is checked, so a negative index throws here and in getCompound;
     * Minecraft's ListTag returns the empty default for it.
     */
    public String getString(int i) {
        return i < list.size() && list.get(i) instanceof StringTag s ? s.value() : "";
    }

    public CompoundTag getCompound(int i) {
        return i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    static ListTag read(DataInput in) throws IOException {
        ListTag tag = new ListTag();
        byte elementType = in.readByte();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            tag.add(Tag.read(elementType, in));
        }
        return tag;
    }

    public byte getId() {
        return TAG_LIST;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) {
            t.write(out);
        }
    }

    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(t -> copy.add(t.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
