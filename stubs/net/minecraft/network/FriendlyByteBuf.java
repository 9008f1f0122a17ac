// Stand-in of Minecraft's FriendlyByteBuf (not the real class): a netty heap buffer with the game's helpers.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        BlockPos.STREAM_CODEC.encode(this, pos);
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.STREAM_CODEC.decode(this);
    }

    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        // No type byte precedes the entries here; Minecraft's writeNbt writes the tag's type id
        // first.
        ByteBufCodecs.COMPOUND_TAG.encode(this, tag);
        return this;
    }

    public CompoundTag readNbt() {
        return ByteBufCodecs.COMPOUND_TAG.decode(this);
    }
}
