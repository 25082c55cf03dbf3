package net.valreren.bettermonuments;

import net.valreren.tonistructures.api.TONIStructures;

/**
 * BetterMonuments: a replacement for the vanilla ocean monument.
 * Registers the monument definition with TONIStructures.
 */
public final class BetterMonuments {
    /**
     * Also the namespace of the structure id and the remapped loot table.
     */
    public static final String MOD_ID = "bettermonuments";

    private BetterMonuments() {}

    public static void register() {
        // Each call registers a new MonumentDef instance.
        TONIStructures.register(new MonumentDef());
    }
}
