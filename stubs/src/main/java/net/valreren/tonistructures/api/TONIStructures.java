// Stand-in for the structure library's registry and version check (not served here): written from
// the mod's calls, it keeps the registered definitions where the host looks them up.
package net.valreren.tonistructures.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TONIStructures {
    /** System property holding the running game version. */
    public static final String VERSION_PROPERTY = "game.version";

    private static final Map<String, StructureDef> REGISTRY = new ConcurrentHashMap<>();

    private TONIStructures() {}

    /** Keeps the definition under its id; a later one with the same id replaces it. */
    public static void register(StructureDef def) { REGISTRY.put(def.id, def); }

    /** The definition registered under the id, or null. */
    public static StructureDef get(String id) { return REGISTRY.get(id); }

    /** True when the running game version is {@code version} or later, compared part by part. */
    public static boolean isAtLeast(String version) {
        String[] have = System.getProperty(VERSION_PROPERTY, "1.21.1").split("\\.");
        String[] want = version.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int w = i < want.length ? Integer.parseInt(want[i]) : 0;
            if (h != w) return h > w;
        }
        return true;
    }
}
