package net.valreren.bettermonuments;

import java.util.Locale;

import net.valreren.bettermonuments.gen.Monument;
import net.valreren.tonistructures.api.BlockSet;
import net.valreren.tonistructures.api.Model;
import net.valreren.tonistructures.api.Palette;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.Start;
import net.valreren.tonistructures.api.StructureDef;
import net.valreren.tonistructures.api.TONIStructures;
import net.valreren.tonistructures.api.Terrain;
import net.valreren.tonistructures.api.Vanilla;
import net.valreren.tonistructures.api.World;

/**
 * Ocean monument definition: {@link #plan} picks the position and variant from the
 * {@link Start}, {@link #build} turns the generator's output into a {@link Model}.
 */
public final class MonumentDef extends StructureDef {
    /** Blocks of the vanilla monument that are cleared from its footprint. */
    private static final BlockSet VANILLA = BlockSet.of(new String[]{
            "minecraft:prismarine", "minecraft:prismarine_bricks",
            "minecraft:dark_prismarine", "minecraft:sea_lantern",
            "minecraft:gold_block", "minecraft:sponge", "minecraft:wet_sponge"});

    /** Coral type to the terracotta colour that stands in for its coral block before 1.13. */
    private static final String[][] CORAL_CLAY = {
            {"tube", "blue"}, {"brain", "pink"}, {"bubble", "magenta"},
            {"fire", "red"}, {"horn", "yellow"},
    };

    MonumentDef() {
        super(BetterMonuments.MOD_ID + ":monument");
    }

    @Override public String replaces() { return "minecraft:monument"; }

    @Override public int reach() { return 40; }

    @Override protected int cacheSize() { return 6; }

    @Override public Plan plan(Start start, Terrain terrain) {
        int sea = terrain.seaLevel();
        int atX, atZ;
        boolean frozen;

        // Vanilla starts are not biome-checked; frozen means any biome id containing "frozen" at
        // sea level.
        if (start.vanilla) {
            atX = start.blockX(0); atZ = start.blockZ(0);
            frozen = terrain.biome(atX, sea, atZ).toLowerCase(Locale.ROOT).contains("frozen");
        } else {
            // every sample on an 8-block grid around the centre must be a monument-surrounding biome
            atX = start.blockX(9); atZ = start.blockZ(9);
            // This is 9 by 9 samples, 81 in all, spanning 64 blocks; a single miss rejects the
            // start.
            for (int dx = -32; dx <= 32; dx += 8)
                for (int dz = -32; dz <= 32; dz += 8)
                    if (!terrain.biomeIs(atX + dx, sea, atZ + dz, "#minecraft:required_ocean_monument_surrounding"))
                        return null;
            // frozen is decided by the biome below the surface
            frozen = terrain.biomeIs(atX, sea - 8, atZ, "minecraft:deep_frozen_ocean")
                    || terrain.biomeIs(atX, sea - 8, atZ, "minecraft:frozen_ocean");
        }

        // The seed depends only on position, so the same spot always yields the same variant and
        // layout.
        long seed = start.seedAt(atX, atZ);
        // the 73x30x73 box is centered at sea-32
        return Plan.centered(atX, sea - Monument.DEPTH, atZ, Monument.W, Monument.H, Monument.W, seed,
                Monument.Variant.pick(seed, frozen ? "frozen" : "ocean").id());
    }

    @Override public Model build(Plan plan) {
        Monument gen = new Monument(plan.seed, Monument.Variant.byId(plan.variant));
        Model m = new Model(Monument.W, Monument.H, Monument.W);

        // per-palette cache: each generator palette slot is resolved to a world id once;
        // palette slot 0 is skipped, only the other cells are set.
        int[] ids = new int[Monument.paletteSize()];
        for (int y = 0; y < Monument.H; y++)
            for (int z = 0; z < Monument.W; z++)
                for (int x = 0; x < Monument.W; x++) {
                    short pal = gen.get(x, y, z);
                    // Slot 0 cells are left unset in the model.
                    if (pal == 0) continue;
                    // A zero entry means the slot has not been resolved yet.
                    if (ids[pal] == 0) ids[pal] = Palette.id(forVersion(Monument.state(pal)));
                    m.set(x, y, z, ids[pal]);
                }

        // loot and mobs; stronghold_library -> monument_library before 1.9, drowned -> guardian before 1.13
        boolean atLeast113 = TONIStructures.isAtLeast("1.13");
        for (Monument.Spot c : gen.chests) {
            // Only the stronghold library table is renamed; all other loot passes through.
            m.loot(c.x, c.y, c.z, c.what.equals(Monument.LOOT_LIBRARY) && !TONIStructures.isAtLeast("1.9")
                    ? BetterMonuments.MOD_ID + ":chests/monument_library" : c.what);
        }
        for (Monument.Spot s : gen.mobs)
            m.mob(s.x, s.y, s.z, (!atLeast113 && s.what.equals("minecraft:drowned"))
                    ? "minecraft:guardian" : s.what);

        m.foundation(Palette.id(Monument.state(Monument.BRICKS)), 48, true, false);
        return m;
    }

    /**
     * Uses the same start offset as the vanilla branch of plan, so the footprint is centred on the
     * same block.
     */
    @Override public void wipeVanilla(Start start, Plan plan, World world) {
        int x = start.blockX(0), z = start.blockZ(0);
        int sea = world.seaLevel();
        // replace the vanilla monument's blocks in its footprint with water
        Vanilla.replace(world, x - 29, z - 29, x + 28, z + 28, sea, world.minY() + 1,
                VANILLA, Palette.WATER, sea - 26);
        // the vanilla elder guardians are removed along with their monument
        world.removeEntities(Math.max(x - 29, world.minX()), Math.max(z - 29, world.minZ()),
                Math.min(x + 28, world.maxX()), Math.min(z + 28, world.maxZ()),
                new String[]{"minecraft:elder_guardian"});
    }

    /**
     * Downgrades one palette state for the running version. No-op from 1.21 on.
     *
     * - Before 1.21, oxidized copper grate becomes cyan stained glass.
     * - Before 1.13, coral blocks become terracotta; coral, coral fans, seagrass and sea pickles
     *   become water; prismarine brick stairs become prismarine bricks and dark prismarine slabs
     *   become bottom stone brick slabs.
     */
    static String forVersion(String state) {
        // Checked before the 1.13 return so the grate is replaced in every version before 1.21,
        // pre-1.13 included.
        if (!TONIStructures.isAtLeast("1.21") && state.startsWith("minecraft:oxidized_copper_grate"))
            return "minecraft:cyan_stained_glass";
        if (TONIStructures.isAtLeast("1.13")) return state;
        // Block state properties are stripped for matching, and every replacement drops them.
        int cut = state.indexOf('[');
        String base = cut < 0 ? state : state.substring(0, cut);
        // Coral blocks not listed in CORAL_CLAY fall through and are returned unchanged.
        if (base.endsWith("_coral_block")) {
            for (String[] cc : CORAL_CLAY)
                if (base.equals("minecraft:" + cc[0] + "_coral_block"))
                    return "minecraft:" + cc[1] + "_terracotta";
        }
        // This also catches dead coral and dead coral fans.
        if (base.endsWith("_coral") || base.endsWith("_coral_fan")
                || base.equals("minecraft:seagrass") || base.equals("minecraft:sea_pickle"))
            return "minecraft:water";
        if (base.equals("minecraft:prismarine_brick_stairs"))
            return "minecraft:prismarine_bricks";
        // A dark prismarine slab becomes a bottom stone brick slab whatever its original type.
        if (base.equals("minecraft:dark_prismarine_slab"))
            return "minecraft:stone_brick_slab[type=bottom]";
        return state;
    }
}
