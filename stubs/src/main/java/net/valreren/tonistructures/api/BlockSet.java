// Stand-in for the structure library's block set (not served here).
package net.valreren.tonistructures.api;

import java.util.Set;

public final class BlockSet {
    private final Set<String> blocks;

    private BlockSet(Set<String> blocks) { this.blocks = blocks; }

    public static BlockSet of(String[] names) { return new BlockSet(Set.of(names)); }

    /** True when the state's block, the state less its [properties], is in the set. */
    public boolean contains(int id) {
        String state = Palette.state(id);
        int cut = state.indexOf('[');
        return blocks.contains(cut < 0 ? state : state.substring(0, cut));
    }
}
