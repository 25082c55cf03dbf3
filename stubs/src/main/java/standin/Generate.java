// Example start: does the host's part (the game with its mod loader and the structure library,
// none of which can run here) from the command line, with the mod's real classes and the stand-ins.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.valreren.bettermonuments.BetterMonuments;
import net.valreren.bettermonuments.fabric.FabricMod;
import net.valreren.bettermonuments.neoforge.NeoForgeMod;
import net.valreren.tonistructures.api.Model;
import net.valreren.tonistructures.api.Palette;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.Start;
import net.valreren.tonistructures.api.StructureDef;
import net.valreren.tonistructures.api.TONIStructures;

/**
 * Runs the host's part from the command line. It checks six arguments and exits with status 2 on a
 * bad one or an unparsable game version. It then starts the mod as the chosen loader would,
 * fetches the registered monument, and fills a world spanning its reach around the start chunk.
 * Next it plans and builds the model, printing its six commonest states, chests, mobs and
 * foundation. At a vanilla start it also wipes the replaced structure, counting changed blocks and
 * removed entities.
 */
public final class Generate {
    private static final int SEA_LEVEL = 63;

    public static void main(String[] args) {
        long seed;
        int chunkX, chunkZ;
        try {
            if (args.length != 6 || !args[0].matches("fabric|neoforge") || !args[5].matches("vanilla|own"))
                throw new IllegalArgumentException();
            seed = Long.parseLong(args[1]);
            chunkX = Integer.parseInt(args[2]);
            chunkZ = Integer.parseInt(args[3]);
            TONIStructures.isAtLeast("1");   // the game version setting must be a version
        } catch (IllegalArgumentException e) {
            System.err.println("usage: Generate fabric|neoforge <world seed> <chunk x> <chunk z> <biome id> vanilla|own"
                    + " (game version: -D" + TONIStructures.VERSION_PROPERTY + "=1.21.1)");
            System.exit(2);
            return;
        }

        // the loader starts the mod
        if (args[0].equals("fabric")) new FabricMod().onInitialize();
        else new NeoForgeMod();
        StructureDef def = TONIStructures.get(BetterMonuments.MOD_ID + ":monument");
        System.out.printf("registered %s, replacing %s, reach %d%n", def.id, def.replaces(), def.reach());

        Start start = new Start(seed, chunkX, chunkZ, args[5].equals("vanilla"));
        int x = start.blockX(0), z = start.blockZ(0), r = def.reach();
        StandInWorld world = new StandInWorld(x - r, z - r, x + r, z + r, -64, SEA_LEVEL - 34, SEA_LEVEL, args[4]);
        if (start.vanilla) {
            // the game's own monument at a vanilla start, plainly: a floor of its blocks on four legs
            int bricks = Palette.id("minecraft:prismarine_bricks");
            for (int bx = x - 29; bx <= x + 28; bx++)
                for (int bz = z - 29; bz <= z + 28; bz++) world.setBlock(bx, SEA_LEVEL - 24, bz, bricks);
            for (int leg = 0; leg < 4; leg++)
                for (int y = SEA_LEVEL - 33; y < SEA_LEVEL - 24; y++)
                    world.setBlock(leg < 2 ? x - 29 : x + 28, y, leg % 2 == 0 ? z - 29 : z + 28, bricks);
            world.entities.add(new StandInWorld.Entity("minecraft:elder_guardian", x, SEA_LEVEL - 20, z));
        }

        Plan plan = def.plan(start, world);
        if (plan == null) {
            System.out.println("no monument here: " + args[4] + " does not surround a monument");
            return;
        }
        System.out.printf("plan: box from %d %d %d, %d x %d x %d, seed %d, variant %s%n", plan.minX, plan.minY,
                plan.minZ, plan.sizeX, plan.sizeY, plan.sizeZ, plan.seed, plan.variant);

        Model model = def.build(plan);
        Map<String, Integer> states = new HashMap<>();
        int set = 0;
        for (int id : model.blocks)
            if (id != 0) { set++; states.merge(Palette.state(id), 1, Integer::sum); }
        System.out.println("model: " + set + " blocks set, the most common:");
        states.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(6)
                .forEach(e -> System.out.printf("  %6d %s%n", e.getValue(), e.getKey()));
        System.out.println("chests: " + count(model.chests));
        System.out.println("mobs: " + count(model.mobs));
        System.out.printf("foundation: %s, %d deep%n", Palette.state(model.foundation), model.foundationDepth);

        if (start.vanilla && def.replaces() != null) {
            int[] before = world.blocks.clone();
            int entities = world.entities.size(), changed = 0;
            def.wipeVanilla(start, plan, world);
            for (int i = 0; i < before.length; i++) if (before[i] != world.blocks[i]) changed++;
            System.out.printf("wiped %s: %d blocks replaced, %d entities removed%n", def.replaces(), changed,
                    entities - world.entities.size());
        }
    }

    private static Map<String, Integer> count(List<Model.Spot> spots) {
        Map<String, Integer> n = new TreeMap<>();
        for (Model.Spot s : spots) n.merge(s.what, 1, Integer::sum);
        return n;
    }
}
