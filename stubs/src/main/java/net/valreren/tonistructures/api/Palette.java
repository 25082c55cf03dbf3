// Stand-in for the structure library's palette (not served here): hands out the game's block state
// ids. The stand-in game has every block.
package net.valreren.tonistructures.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Palette {
    private static final List<String> STATES = new ArrayList<>(List.of(""));   // 0 is no state
    private static final Map<String, Integer> IDS = new HashMap<>();

    public static final int WATER = id("minecraft:water");

    private Palette() {}

    /** The id of a state; of "a|b", the first alternative that the running game has. */
    public static synchronized int id(String state) {
        return IDS.computeIfAbsent(state.split("\\|")[0], s -> { STATES.add(s); return STATES.size() - 1; });
    }

    public static synchronized String state(int id) { return STATES.get(id); }
}
