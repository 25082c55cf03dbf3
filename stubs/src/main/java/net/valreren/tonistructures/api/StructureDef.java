// Stand-in for the structure library's structure definition (not served here): the members that
// the mod calls or overrides.
package net.valreren.tonistructures.api;

public abstract class StructureDef {
    /** The structure id, namespace:path. */
    public final String id;

    protected StructureDef(String id) { this.id = id; }

    /** Id of the vanilla structure this one replaces. */
    public abstract String replaces();

    /** How far, in blocks, the structure reaches from its start. */
    public abstract int reach();

    /** How many built models the host keeps. */
    protected abstract int cacheSize();

    /** Where and what to build at a start, or null for none. */
    public abstract Plan plan(Start start, Terrain terrain);

    public abstract Model build(Plan plan);

    /** Clears the vanilla structure this one replaces. */
    public abstract void wipeVanilla(Start start, Plan plan, World world);
}
