// Stand-in for the structure library's view of the loaded world (not served here).
package net.valreren.tonistructures.api;

public interface World {
    int seaLevel();

    int minY();

    /** The loaded bounds, inclusive. */
    int minX();

    int minZ();

    int maxX();

    int maxZ();

    /** The palette id of the block at a position. */
    int block(int x, int y, int z);

    void setBlock(int x, int y, int z, int id);

    /** Removes the entities of the given types inside the box, inclusive. */
    void removeEntities(int x0, int z0, int x1, int z1, String[] types);
}
