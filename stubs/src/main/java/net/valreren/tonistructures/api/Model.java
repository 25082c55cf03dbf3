// Stand-in for the structure library's model (not served here): what a structure builds, kept where
// the host reads it back to place it.
package net.valreren.tonistructures.api;

import java.util.ArrayList;
import java.util.List;

public final class Model {
    /** A position with a loot table or an entity type. */
    public static final class Spot {
        public final int x, y, z;
        public final String what;

        Spot(int x, int y, int z, String what) { this.x = x; this.y = y; this.z = z; this.what = what; }
    }

    public final int sizeX, sizeY, sizeZ;
    /** Palette ids, index (y * sizeZ + z) * sizeX + x; 0 is unset and leaves the world's block. */
    public final int[] blocks;
    public final List<Spot> chests = new ArrayList<>();
    public final List<Spot> mobs = new ArrayList<>();
    /** The block filled down under the model, how deep at most, and through what. */
    public int foundation, foundationDepth;
    public boolean foundationThroughWater, foundationThroughAir;

    public Model(int sizeX, int sizeY, int sizeZ) {
        this.sizeX = sizeX; this.sizeY = sizeY; this.sizeZ = sizeZ;
        blocks = new int[sizeX * sizeY * sizeZ];
    }

    public void set(int x, int y, int z, int id) { blocks[(y * sizeZ + z) * sizeX + x] = id; }

    public void loot(int x, int y, int z, String table) { chests.add(new Spot(x, y, z, table)); }

    public void mob(int x, int y, int z, String type) { mobs.add(new Spot(x, y, z, type)); }

    public void foundation(int id, int depth, boolean throughWater, boolean throughAir) {
        foundation = id; foundationDepth = depth;
        foundationThroughWater = throughWater; foundationThroughAir = throughAir;
    }
}
