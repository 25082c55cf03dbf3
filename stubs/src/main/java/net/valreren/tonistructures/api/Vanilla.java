// Stand-in for the structure library's clearing of vanilla structures (not served here).
package net.valreren.tonistructures.api;

public final class Vanilla {
    private Vanilla() {}

    /**
     * In the footprint, clamped to the world's bounds, each block of the set from top down to
     * bottom becomes {@code with}. Below {@code until} a column is followed down only while it
     * stays in the set.
     */
    public static void replace(World world, int x0, int z0, int x1, int z1, int top, int bottom,
                               BlockSet blocks, int with, int until) {
        for (int x = Math.max(x0, world.minX()); x <= Math.min(x1, world.maxX()); x++)
            for (int z = Math.max(z0, world.minZ()); z <= Math.min(z1, world.maxZ()); z++)
                for (int y = top; y >= bottom; y--) {
                    if (blocks.contains(world.block(x, y, z))) world.setBlock(x, y, z, with);
                    else if (y < until) break;
                }
    }
}
