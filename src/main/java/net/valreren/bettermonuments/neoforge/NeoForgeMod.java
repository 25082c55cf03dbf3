package net.valreren.bettermonuments.neoforge;

import net.neoforged.fml.common.Mod;
import net.valreren.bettermonuments.BetterMonuments;

/** Thin NeoForge entry point — all logic lives in the shared {@link BetterMonuments}. */
@Mod(BetterMonuments.MOD_ID)
public final class NeoForgeMod {
    /**
     * NeoForge constructs this class at mod loading, which runs registration.
     */
    public NeoForgeMod() { BetterMonuments.register(); }
}
