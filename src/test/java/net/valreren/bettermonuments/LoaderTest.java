/*
 * Starts each loader's entry point, Fabric's onInitialize and NeoForge's constructor, and checks
 * that it registers a new MonumentDef under bettermonuments:monument that replaces
 * minecraft:monument.
 */
package net.valreren.bettermonuments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import net.valreren.bettermonuments.fabric.FabricMod;
import net.valreren.bettermonuments.neoforge.NeoForgeMod;
import net.valreren.tonistructures.api.StructureDef;
import net.valreren.tonistructures.api.TONIStructures;
import org.junit.jupiter.api.Test;

class LoaderTest {
    private static final String ID = "bettermonuments:monument";

    private static void assertRegisteredAnew(StructureDef before) {
        StructureDef def = TONIStructures.get(ID);
        // The registry is static and keeps whatever earlier tests registered, so each test reads
        // it first and then asserts that the entry point put a different object there.
        assertNotSame(before, def);
        assertInstanceOf(MonumentDef.class, def);
        assertEquals(ID, def.id);
        assertEquals("minecraft:monument", def.replaces());
    }

    @Test
    void fabricInitializerRegistersTheMonument() {
        StructureDef before = TONIStructures.get(ID);
        new FabricMod().onInitialize();
        assertRegisteredAnew(before);
    }

    @Test
    void neoForgeConstructionRegistersTheMonument() {
        StructureDef before = TONIStructures.get(ID);
        new NeoForgeMod();
        assertRegisteredAnew(before);
    }
}
