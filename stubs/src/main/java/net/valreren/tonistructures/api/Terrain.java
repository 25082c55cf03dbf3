// Stand-in for the structure library's view of the terrain at a start (not served here).
package net.valreren.tonistructures.api;

public interface Terrain {
    int seaLevel();

    /** The biome id at a position. */
    String biome(int x, int y, int z);

    /** True when the biome is the id, or is in the tag when it starts with '#'. */
    boolean biomeIs(int x, int y, int z, String idOrTag);
}
