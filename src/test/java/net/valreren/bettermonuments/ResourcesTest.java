/*
 * Reads packaged resources from the classpath and checks them against the code: the Fabric id and
 * first main class, and the NeoForge modId against the @Mod value. It also checks that each
 * mod-namespace loot table used by pristine builds at 1.21.1 and 1.8.9 has a JSON file.
 */
package net.valreren.bettermonuments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.neoforged.fml.common.Mod;
import net.valreren.bettermonuments.neoforge.NeoForgeMod;
import net.valreren.tonistructures.api.Model;
import net.valreren.tonistructures.api.Plan;
import net.valreren.tonistructures.api.TONIStructures;
import org.junit.jupiter.api.Test;

class ResourcesTest {
    private static String resource(String path) throws IOException {
        // A missing resource gives a null stream, so assertNotNull fails naming the path instead
        // of a later NullPointerException.
        try (InputStream in = ResourcesTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the first capture group of the first match, failing with the pattern as the message
     * when nothing matches.
     */
    private static String first(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex);
        return m.group(1);
    }

    @Test
    void manifestsNameTheEntryClassesAndLootTablesShip() throws Exception {
        String fabric = resource("fabric.mod.json");
        assertEquals(BetterMonuments.MOD_ID, first("\"id\"\\s*:\\s*\"([^\"]+)\"", fabric));
        String main = first("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"", fabric);
        // Class.forName loads the named class, so a wrong name fails with ClassNotFoundException
        // before the type check is reached.
        assertTrue(ModInitializer.class.isAssignableFrom(Class.forName(main)), main);
        String neoforge = resource("META-INF/neoforge.mods.toml");
        assertEquals(NeoForgeMod.class.getAnnotation(Mod.class).value(), first("modId\\s*=\\s*\"([^\"]+)\"", neoforge));

        // The TreeSet keeps each table once across both builds, sorted for the failure message.
        Set<String> tables = new TreeSet<>();
        MonumentDef def = new MonumentDef();
        for (String version : new String[]{"1.21.1", "1.8.9"}) {
            System.setProperty(TONIStructures.VERSION_PROPERTY, version);
            for (Model.Spot chest : def.build(Plan.centered(0, 0, 0, 73, 30, 73, 11, "pristine")).chests)
                if (chest.what.startsWith(BetterMonuments.MOD_ID + ":")) tables.add(chest.what);
        }
        // Cleared so that later tests see the default version again.
        System.clearProperty(TONIStructures.VERSION_PROPERTY);
        assertEquals(3, tables.size(), tables::toString);
        // The table id's path after the colon gives the file, e.g.
        // bettermonuments:chests/monument_room becomes
        // data/bettermonuments/loot_table/chests/monument_room.json; resource fails when that file
        // is absent.
        for (String table : tables)
            resource("data/bettermonuments/loot_table/" + table.substring(table.indexOf(':') + 1) + ".json");
    }
}
