// Stand-in of Minecraft's RegistryFriendlyByteBuf (not the real class): the registry-aware buffer.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
