/*
 * Exercises MonumentDef on in-memory worlds and terrains. The tests cover where plan puts the 73
 * by 30 by 73 box and which variant it picks, and that build copies the generator's voxels, chests
 * and mobs. They also cover how forVersion and build swap blocks, loot tables and mobs for older
 * game versions, and what wipeVanilla clears. The game version is a JVM-wide system property that
 * tests set and an @AfterEach hook clears.
 */
package net.valreren.bettermonuments;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.valreren.bettermonuments.gen.Monument;
import net.valreren.tonistructures.api.Model;
import net.valreren.tonistructures.api.Palette;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.Start;
import net.valreren.tonistructures.api.TONIStructures;
import net.valreren.tonistructures.api.Terrain;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.StandInWorld;

class MonumentDefTest {
    private static final int SEA = 63;
    private final MonumentDef def = new MonumentDef();

    /**
     * The property is shared by the whole JVM, so a test that sets 1.12.2 would otherwise leave
     * old-version remapping on for every later test; once it is cleared, isAtLeast takes the
     * version as 1.21.1.
     */
    @AfterEach
    void runningVersionBack() { System.clearProperty(TONIStructures.VERSION_PROPERTY); }

    /**
     * An 81 by 81 region centred on (x, z), with stone up to 29 and water from 30 to 63; the tests
     * pass the start chunk's first block so the region surrounds the start.
     */
    private static StandInWorld world(int x, int z, String biome) {
        return new StandInWorld(x - 40, z - 40, x + 40, z + 40, -64, SEA - 34, SEA, biome);
    }

    /** A terrain with one biome at sea level, another 8 below it, and one sample that is not ocean. */
    private static Terrain terrain(String surface, String below, int missX, int missZ) {
        return new Terrain() {
            @Override public int seaLevel() { return SEA; }
            @Override public String biome(int x, int y, int z) {
                // The miss check comes first, so that column is plains at every height; elsewhere
                // only y 55, eight below sea level, gives the lower biome.
                return x == missX && z == missZ ? "minecraft:plains" : y == SEA - 8 ? below : surface;
            }
            @Override public boolean biomeIs(int x, int y, int z, String idOrTag) {
                String b = biome(x, y, z);
                // Any tag matches a biome id ending in ocean, so the plains miss column fails the
                // monument's tag check.
                return idOrTag.startsWith("#") ? b.endsWith("ocean") : b.equals(idOrTag);
            }
        };
    }

    @Test
    void planAtVanillaStartSitsOnTheStartBlockWithoutBiomeCheck() {
        // Chunk (10, -3) begins at block 160, -48. A vanilla start centres the box there, so 73 /
        // 2 = 36 gives minX 124 and minZ -84, and the frozen_peaks world shows that no ocean check
        // is made.
        Start start = new Start(42, 10, -3, true);
        Plan frozen = def.plan(start, world(160, -48, "minecraft:frozen_peaks"));
        assertEquals(List.of(160 - 36, SEA - 32, -48 - 36, 73, 30, 73),
                List.of(frozen.minX, frozen.minY, frozen.minZ, frozen.sizeX, frozen.sizeY, frozen.sizeZ));
        assertEquals(start.seedAt(160, -48), frozen.seed);
        assertEquals("frozen", frozen.variant);
        // In another biome the seed is unchanged, since it depends only on world seed and
        // position, but the variant falls to one of the two others.
        Plan plain = def.plan(start, world(160, -48, "minecraft:plains"));
        assertEquals(frozen.seed, plain.seed);
        assertTrue(Set.of("pristine", "ruined").contains(plain.variant));
    }

    @Test
    void planAtOwnStartNeedsEverySampleInTheTagAndReadsFrozenBelowTheSurface() {
        // An own start is centred on the chunk's first block plus 9: 160 + 9 = 169 and -48 + 9 =
        // -39, giving minX 133 and minZ -75.
        Start start = new Start(42, 10, -3, false);
        int x = 169, z = -39;   // offset 9
        Plan plan = def.plan(start, terrain("minecraft:ocean", "minecraft:ocean", 0, 0));
        assertEquals(x - 36, plan.minX);
        assertEquals(z - 36, plan.minZ);
        assertEquals(start.seedAt(x, z), plan.seed);
        assertNotEquals("frozen", plan.variant);
        // A single plains column at offset (+32, -8) from the centre makes plan return null, so
        // that position is one of the biome samples and every sample must match.
        assertNull(def.plan(start, terrain("minecraft:ocean", "minecraft:ocean", x + 32, z - 8)));
        // Frozen is read eight below sea level: a frozen biome there gives frozen, while
        // frozen_ocean only at the surface does not.
        assertEquals("frozen", def.plan(start, terrain("minecraft:ocean", "minecraft:deep_frozen_ocean", 0, 0)).variant);
        assertEquals("frozen", def.plan(start, terrain("minecraft:ocean", "minecraft:frozen_ocean", 0, 0)).variant);
        assertNotEquals("frozen", def.plan(start, terrain("minecraft:frozen_ocean", "minecraft:ocean", 0, 0)).variant);
    }

    @Test
    void buildModelsTheGeneratorsMonument() {
        Plan plan = def.plan(new Start(7, 3, 5, true), world(48, 80, "minecraft:deep_ocean"));
        Model model = def.build(plan);
        Monument gen = new Monument(plan.seed, Monument.Variant.byId(plan.variant));
        // The model's block array matches the generator's voxel array index for index, with empty
        // voxels kept at 0, which Model treats as leaving the world's block.
        int[] expected = new int[gen.vox.length];
        for (int i = 0; i < expected.length; i++)
            if (gen.vox[i] != 0) expected[i] = Palette.id(Monument.state(gen.vox[i]));
        assertArrayEquals(expected, model.blocks);
        assertEquals(generated(gen.chests), modelled(model.chests));
        assertEquals(generated(gen.mobs), modelled(model.mobs));
        assertEquals(Palette.id("minecraft:prismarine_bricks"), model.foundation);
        assertEquals(48, model.foundationDepth);
    }

    @Test
    void variantsDifferAsTheGeneratorDescribes() {
        long seed = 99;
        // All three builds use one seed, so the counts differ only by variant; plan is skipped and
        // the box is built at the origin.
        Model pristine = def.build(Plan.centered(0, 0, 0, 73, 30, 73, seed, "pristine"));
        Model ruined = def.build(Plan.centered(0, 0, 0, 73, 30, 73, seed, "ruined"));
        Model frozen = def.build(Plan.centered(0, 0, 0, 73, 30, 73, seed, "frozen"));
        // ruined: bricks lost to holes, moss and prismarine; frozen: ice, which the others never have
        assertTrue(count(ruined, "minecraft:prismarine_bricks") < count(pristine, "minecraft:prismarine_bricks"));
        assertTrue(count(ruined, "minecraft:mossy_stone_bricks") > 2 * count(pristine, "minecraft:mossy_stone_bricks"));
        assertEquals(0, count(pristine, "minecraft:packed_ice") + count(ruined, "minecraft:packed_ice"));
        assertTrue(count(frozen, "minecraft:packed_ice") > 0);
    }

    @Test
    void forVersionDowngradesOnlyBeforeTheirVersion() {
        String grate = "minecraft:oxidized_copper_grate[waterlogged=true]";
        // With the property cleared, isAtLeast takes the version as 1.21.1 and the grate passes
        // through unchanged.
        assertEquals(grate, MonumentDef.forVersion(grate));
        // At 1.20.4 the grate becomes glass but tube coral blocks stay; coral turns to blue
        // terracotta only at 1.12.2, so each block has its own cut-off version.
        System.setProperty(TONIStructures.VERSION_PROPERTY, "1.20.4");
        assertEquals("minecraft:cyan_stained_glass", MonumentDef.forVersion(grate));
        assertEquals("minecraft:tube_coral_block", MonumentDef.forVersion("minecraft:tube_coral_block"));
        System.setProperty(TONIStructures.VERSION_PROPERTY, "1.12.2");
        assertEquals("minecraft:cyan_stained_glass", MonumentDef.forVersion(grate));
        assertEquals("minecraft:blue_terracotta", MonumentDef.forVersion("minecraft:tube_coral_block"));
        for (String s : new String[]{"minecraft:fire_coral[waterlogged=true]", "minecraft:brain_coral_fan[waterlogged=true]",
                "minecraft:seagrass", "minecraft:sea_pickle[pickles=4,waterlogged=true]"})
            assertEquals("minecraft:water", MonumentDef.forVersion(s), s);
        // Shapes are flattened: prismarine brick stairs become a full prismarine bricks block, and
        // a top dark prismarine slab becomes a bottom stone brick slab without waterlogging, while
        // plain prismarine is kept.
        assertEquals("minecraft:prismarine_bricks",
                MonumentDef.forVersion("minecraft:prismarine_brick_stairs[facing=north,half=bottom,waterlogged=true]"));
        assertEquals("minecraft:stone_brick_slab[type=bottom]",
                MonumentDef.forVersion("minecraft:dark_prismarine_slab[type=top,waterlogged=true]"));
        assertEquals("minecraft:prismarine", MonumentDef.forVersion("minecraft:prismarine"));
    }

    @Test
    void buildRemapsLootBefore19AndDrownedBefore113() {
        // The plan is made at the default version, so only build's remapping depends on the
        // versions set afterwards.
        Plan plan = def.plan(new Start(7, 3, 5, true), world(48, 80, "minecraft:deep_ocean"));
        System.setProperty(TONIStructures.VERSION_PROPERTY, "1.12.2");
        Model pre113 = def.build(plan);
        Set<String> tables = whats(pre113.chests), mobs = whats(pre113.mobs);
        assertTrue(tables.contains("minecraft:chests/stronghold_library"));
        assertFalse(mobs.contains("minecraft:drowned"));
        assertTrue(mobs.contains("minecraft:guardian"));
        // At 1.8.9 the stronghold table is replaced as well, by the mod's own monument_library and
        // monument_room tables, whose files ResourcesTest checks.
        System.setProperty(TONIStructures.VERSION_PROPERTY, "1.8.9");
        tables = whats(def.build(plan).chests);
        assertFalse(tables.contains("minecraft:chests/stronghold_library"));
        assertTrue(tables.contains("bettermonuments:chests/monument_library"));
        assertTrue(tables.contains("bettermonuments:chests/monument_room"));
    }

    @Test
    void wipeVanillaTurnsTheVanillaMonumentToWaterInItsFootprintOnly() {
        // The footprint 3..60 is the start block 32 minus 29 to plus 28 on each axis.
        Start start = new Start(1, 2, 2, true);   // start block 32, 32
        // the world ends at x = 50, inside the footprint 3..60
        StandInWorld w = new StandInWorld(-10, -10, 50, 70, -64, SEA - 34, SEA, "minecraft:ocean");
        int bricks = Palette.id("minecraft:prismarine_bricks"), lantern = Palette.id("minecraft:sea_lantern");
        int stone = Palette.id("minecraft:stone"), sea = Palette.WATER;
        w.setBlock(32, SEA - 20, 32, lantern);
        w.setBlock(3, SEA - 24, 60, bricks);
        w.setBlock(33, SEA - 20, 32, stone);
        w.setBlock(2, SEA - 20, 32, bricks);                  // outside the footprint
        for (int y = SEA - 30; y <= SEA - 24; y++) w.setBlock(10, y, 10, bricks);   // a leg
        // Water lies between this brick and the monument's lowest layer at 39, whereas the leg's
        // bricks join that layer unbroken.
        w.setBlock(20, SEA - 30, 20, bricks);                 // below the monument, not a leg
        // Only elder guardians inside the footprint should go: the one at x 0 is outside 3..60,
        // and the plain guardian is another type.
        w.entities.add(new StandInWorld.Entity("minecraft:elder_guardian", 30, SEA - 20, 30));
        w.entities.add(new StandInWorld.Entity("minecraft:elder_guardian", 0, SEA - 20, 30));
        w.entities.add(new StandInWorld.Entity("minecraft:guardian", 30, SEA - 20, 30));
        def.wipeVanilla(start, def.plan(start, w), w);
        assertEquals(sea, w.block(32, SEA - 20, 32));
        assertEquals(sea, w.block(3, SEA - 24, 60));
        for (int y = SEA - 30; y <= SEA - 24; y++) assertEquals(sea, w.block(10, y, 10));
        assertEquals(stone, w.block(33, SEA - 20, 32));
        assertEquals(stone, w.block(33, SEA - 34, 32));
        assertEquals(bricks, w.block(2, SEA - 20, 32));
        assertEquals(bricks, w.block(20, SEA - 30, 20));
        assertEquals(List.of("minecraft:elder_guardian 0", "minecraft:guardian 30"),
                w.entities.stream().map(e -> e.type + " " + e.x).collect(Collectors.toList()));
    }

    private static Set<String> whats(List<Model.Spot> spots) {
        return spots.stream().map(s -> s.what).collect(Collectors.toSet());
    }

    private static long count(Model model, String state) {
        int wanted = Palette.id(state);
        return Arrays.stream(model.blocks).filter(id -> id == wanted).count();
    }

    /**
     * Both helpers render a spot as "x y z what", so the generator's and the model's Spot lists,
     * being different types, compare in order.
     */
    private static List<String> generated(List<Monument.Spot> spots) {
        return spots.stream().map(s -> s.x + " " + s.y + " " + s.z + " " + s.what).collect(Collectors.toList());
    }

    private static List<String> modelled(List<Model.Spot> spots) {
        return spots.stream().map(s -> s.x + " " + s.y + " " + s.z + " " + s.what).collect(Collectors.toList());
    }
}
