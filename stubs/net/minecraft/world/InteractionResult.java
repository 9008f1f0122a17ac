// Stand-in of Minecraft's InteractionResult (not the real enum).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
