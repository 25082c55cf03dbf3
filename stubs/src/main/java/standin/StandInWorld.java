// Stand-in for the game's world, which can't run here: an in-memory ocean region with one biome
// everywhere, its blocks as palette ids and a list of entities, so that the mod runs on it.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.valreren.tonistructures.api.Palette;
import net.valreren.tonistructures.api.Terrain;
import net.valreren.tonistructures.api.World;

public final class StandInWorld implements World, Terrain {
    /** The biomes of the tag #minecraft:required_ocean_monument_surrounding: oceans and rivers. */
    private static final Set<String> MONUMENT_SURROUNDING = Set.of(
            "minecraft:ocean", "minecraft:deep_ocean", "minecraft:cold_ocean", "minecraft:deep_cold_ocean",
            "minecraft:lukewarm_ocean", "minecraft:deep_lukewarm_ocean", "minecraft:warm_ocean",
            "minecraft:frozen_ocean", "minecraft:deep_frozen_ocean", "minecraft:river", "minecraft:frozen_river");

    public static final class Entity {
        public final String type;
        public final int x, y, z;

        public Entity(String type, int x, int y, int z) { this.type = type; this.x = x; this.y = y; this.z = z; }
    }

    private final int minX, minZ, maxX, maxZ, minY, seaLevel, sizeX, sizeY, sizeZ;
    private final String biome;
    public final int[] blocks;
    public final List<Entity> entities = new ArrayList<>();

    /** Bedrock at minY, stone up to floor, water up to sea level and one layer of air above. */
    public StandInWorld(int minX, int minZ, int maxX, int maxZ, int minY, int floor, int seaLevel, String biome) {
        this.minX = minX; this.minZ = minZ; this.maxX = maxX; this.maxZ = maxZ;
        this.minY = minY; this.seaLevel = seaLevel; this.biome = biome;
        sizeX = maxX - minX + 1; sizeY = seaLevel + 2 - minY; sizeZ = maxZ - minZ + 1;
        blocks = new int[sizeX * sizeY * sizeZ];
        int bedrock = Palette.id("minecraft:bedrock"), stone = Palette.id("minecraft:stone");
        int air = Palette.id("minecraft:air");
        for (int y = minY; y <= seaLevel + 1; y++)
            for (int z = minZ; z <= maxZ; z++)
                for (int x = minX; x <= maxX; x++)
                    setBlock(x, y, z, y == minY ? bedrock : y <= floor ? stone : y <= seaLevel ? Palette.WATER : air);
    }

    private int index(int x, int y, int z) {
        return (Objects.checkIndex(y - minY, sizeY) * sizeZ + Objects.checkIndex(z - minZ, sizeZ)) * sizeX
                + Objects.checkIndex(x - minX, sizeX);
    }

    @Override public int seaLevel() { return seaLevel; }
    @Override public int minY() { return minY; }
    @Override public int minX() { return minX; }
    @Override public int minZ() { return minZ; }
    @Override public int maxX() { return maxX; }
    @Override public int maxZ() { return maxZ; }
    @Override public int block(int x, int y, int z) { return blocks[index(x, y, z)]; }
    @Override public void setBlock(int x, int y, int z, int id) { blocks[index(x, y, z)] = id; }

    @Override public void removeEntities(int x0, int z0, int x1, int z1, String[] types) {
        Set<String> remove = Set.of(types);
        entities.removeIf(e -> remove.contains(e.type) && e.x >= x0 && e.x <= x1 && e.z >= z0 && e.z <= z1);
    }

    @Override public String biome(int x, int y, int z) { return biome; }

    /**
     * Only the monument-surrounding tag is resolved here; any other '#' tag is compared with the
     * biome id as a plain string, unlike the Terrain contract, under which a biome in the named
     * tag gives true.
     */
    @Override public boolean biomeIs(int x, int y, int z, String idOrTag) {
        return idOrTag.equals("#minecraft:required_ocean_monument_surrounding")
                ? MONUMENT_SURROUNDING.contains(biome) : idOrTag.equals(biome);
    }
}
