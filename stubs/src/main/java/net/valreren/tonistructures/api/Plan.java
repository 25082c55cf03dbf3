// Stand-in for the structure library's plan (not served here): the box a structure takes, with its
// seed and variant.
package net.valreren.tonistructures.api;

public final class Plan {
    public final int minX, minY, minZ, sizeX, sizeY, sizeZ;
    public final long seed;
    public final String variant;

    private Plan(int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ, long seed, String variant) {
        this.minX = minX; this.minY = minY; this.minZ = minZ;
        this.sizeX = sizeX; this.sizeY = sizeY; this.sizeZ = sizeZ;
        this.seed = seed; this.variant = variant;
    }

    /** The box centred on (x, z), its lowest layer at y. */
    public static Plan centered(int x, int y, int z, int sizeX, int sizeY, int sizeZ, long seed, String variant) {
        return new Plan(x - sizeX / 2, y, z - sizeZ / 2, sizeX, sizeY, sizeZ, seed, variant);
    }
}
