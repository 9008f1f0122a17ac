// Stand-in of Minecraft's CompoundTag (not the real class): named tags that store and read back.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void putUUID(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type
                || type == TAG_ANY_NUMERIC && (tag instanceof IntTag || tag instanceof ByteTag));
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    public int getInt(String key) {
        Tag tag = tags.get(key);
        return tag instanceof IntTag i ? i.value() : tag instanceof ByteTag b ? b.value() : 0;
    }

    public boolean getBoolean(String key) {
        return getInt(key) != 0;
    }

    /**
     * A missing or malformed entry does not throw here, while Minecraft's getUUID throws for it.
     */
    public UUID getUUID(String key) {
        int[] v = tags.get(key) instanceof IntArrayTag a && a.value().length == 4 ? a.value() : new int[4];
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key when its elements are of that type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.size() == 0 || l.getElementType() == type)) {
            return l;
        }
        return new ListTag();
    }

    /**
     * Reads with none of the size or depth limits that Minecraft's NbtAccounter applies.
     */
    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != TAG_END) {
            String key = in.readUTF();
            tag.put(key, Tag.read(type, in));
        }
        return tag;
    }

    public byte getId() {
        return TAG_COMPOUND;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    /**
     * Prints Java map syntax, {key=value}, not the SNBT form {key:value} that Minecraft prints.
     */
    @Override
    public String toString() {
        return tags.toString();
    }
}
