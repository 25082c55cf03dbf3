// Stand-in for the structure library's structure start (not served here).
package net.valreren.tonistructures.api;

public final class Start {
    public final long worldSeed;
    public final int chunkX, chunkZ;
    /** True for a start that the game's own placement made, which the structure replaces. */
    public final boolean vanilla;

    public Start(long worldSeed, int chunkX, int chunkZ, boolean vanilla) {
        this.worldSeed = worldSeed; this.chunkX = chunkX; this.chunkZ = chunkZ; this.vanilla = vanilla;
    }

    /** The start chunk's first block x plus offset. */
    public int blockX(int offset) { return chunkX * 16 + offset; }

    public int blockZ(int offset) { return chunkZ * 16 + offset; }

    /** A seed mixed from the world seed and the position alone. */
    public long seedAt(int x, int z) {
        long h = worldSeed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        return h ^ (h >>> 29);
    }
}
