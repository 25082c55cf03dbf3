/*
 * Fabric entry point whose only job on mod initialization is to call BetterMonuments.register.
 */
package net.valreren.bettermonuments.fabric;

import net.fabricmc.api.ModInitializer;
import net.valreren.bettermonuments.BetterMonuments;

public final class FabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        BetterMonuments.register();
    }
}
