// Stand-in of NeoForge's Dist (not the real enum).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
