package net.valreren.bettermonuments.gen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * A voxel model of an ocean monument: a plaza plus four stacked tiers
 * (8x8 / 6x6 / 4x4 / 2x2 cells of 8 blocks) whose cells are joined by doors
 * that form a maze, with shafts between tiers, merged halls and a roof spire.
 *
 * <p>Coordinates are local; y=0 is the plaza floor.
 *
 * <p>This class only builds geometry and records where chests and mobs go.
 */
public final class Monument {

    /**
     * Tier 0 spans x = 4..68, and its ribs reach 69, inside W - 1 = 72. HALF is the centre column.
     */
    public static final int W = 73, H = 30, HALF = 36, DEPTH = 32;

    public enum Variant { PRISTINE, RUINED, FROZEN;

        /** Lowercase id of the variant. */
        public String id() { return name().toLowerCase(Locale.ROOT); }

        /**
         * Unknown ids fall back to PRISTINE.
         */
        public static Variant byId(String id) {
            for (Variant v : values()) if (v.id().equals(id)) return v;
            return PRISTINE;
        }

        /** Frozen when the hint says so; otherwise 30% ruined, decided by the seed. */
        public static Variant pick(long seed, String frozenHint) {
            // frozenHint must not be null. Any hint containing "frozen" wins over the seed roll.
            if (frozenHint.contains("frozen")) return FROZEN;
            // A separate Random keeps the variant roll apart from the layout stream, so picking a
            // variant never shifts the layout rolls. nextInt(100) < 30 gives a 30% chance of
            // RUINED.
            return new Random(seed ^ 0x5DEECE66DL).nextInt(100) < 30 ? RUINED : PRISTINE;
        }
    }

    /** A position plus a loot table or entity id. */
    public static final class Spot {
        public final int x, y, z;
        public final String what;
        Spot(int x, int y, int z, String what) { this.x = x; this.y = y; this.z = z; this.what = what; }
    }

    // ---- palette -----------------------------------------------------------------------

    private static final List<String> PALETTE = new ArrayList<>();
    /**
     * These lists are declared above the palette id constants on purpose. Static initialisers run
     * in text order, so the id() calls that set WATER, BRICKS and the rest would find null lists if
     * these came later. The static block must also run first so that "" takes index 0.
     */
    private static final Map<String, Short> IDS = new HashMap<>();
    static {
        // index 0 is the empty state
        PALETTE.add("");
    }

    /**
     * Ids are handed out in first-use order and shared by every Monument. The same state string
     * always maps to the same id within one run. Calls from furnishing (stairs, corals, pickles)
     * can grow the palette while a monument is built.
     */
    public static synchronized short id(String s) {
        Short e = IDS.get(s);
        if (e == null) { e = (short) PALETTE.size(); PALETTE.add(s); IDS.put(s, e); }
        return e;
    }

    public static synchronized String state(int id) { return PALETTE.get(id); }

    public static synchronized int paletteSize() { return PALETTE.size(); }

    /**
     * Index is (y * W + z) * W + x, with x fastest. An unset voxel holds 0, the empty state.
     */
    public final short[] vox = new short[W * H * W];

    /** Chests with their loot tables. */
    public final List<Spot> chests = new ArrayList<>();
    /** Intended mob spawns. */
    public final List<Spot> mobs = new ArrayList<>();

    // ---- generation state --------------------------------------------------------------

    private final Random rnd;
    private final Variant variant;
    // [tier][cell] = merged kind (0 none, 1 vault, 2 elder hall, 3 hall, 4 throne)
    private final int[][] special = new int[4][64];
    // [tier][cell] = leave this cell unfurnished
    private final boolean[][] bare = new boolean[4][64];
    // [tier][cell] = a shaft opens the ceiling above this cell
    private final boolean[][] holeUp = new boolean[4][64];
    // [tier][cell] = number of doors; dead ends get the upper room layouts
    private final int[][] degree = new int[4][64];

    public Monument(long seed, Variant variant) {
        this.rnd = new Random(seed);
        this.variant = variant;
        fill(0, 1, 0, W - 1, H - 1, W - 1, WATER);      // fill the box with ocean
        plaza();
        for (int t = 0; t < 4; t++) shell(t);
        // Kinds are written before doors() and shafts(), which read them. Furnishing follows so it
        // sees bare, holeUp and degree. weather() runs last so it acts on the furnished model.
        for (int[] m : MERGED) {
            // Cells are indexed cx + cz * n. For example, {0, 3, 3, VAULT} marks cells 27, 28, 35
            // and 36.
            int n = GRID_SIZES[m[0]];
            for (int a = 0; a < 4; a++)
                special[m[0]][m[1] + (a & 1) + (m[2] + (a >> 1)) * n] = m[3];
            // Clear the inner walls so the four cells form one hall.
            int x = origin(m[0]) + 8 * m[1], z = origin(m[0]) + 8 * m[2], y = 6 * m[0];
            // A 2x2 block spans 16 blocks, so x and x + 16 are the kept outer walls. Only the
            // interior layers y + 1..y + 5 are cleared. For the tier 0 vault, x = 4 + 24 = 28, so
            // blocks 29..43 are cleared.
            fill(x + 1, y + 1, z + 1, x + 15, y + 5, z + 15, WATER);
        }
        spire();
        for (int t = 0; t < 4; t++) doors(t);
        shafts();
        for (int t = 0; t < 4; t++) furnish(t);
        weather();
    }

    /** World-local x/z of grid cell 0 on tier {@code t}. */
    private static int origin(int t) { return 4 + 8 * t; }

    // ---- voxel + shape primitives ------------------------------------------------------

    public short get(int x, int y, int z) { return vox[(y * W + z) * W + x]; }

    /**
     * Out-of-range writes are dropped, so ribs at o - 1 and rings at the box edge may overhang.
     */
    private void set(int x, int y, int z, short id) {
        if (x < 0 || x >= W || z < 0 || z >= W || y < 0 || y >= H) return;
        vox[(y * W + z) * W + x] = id;
    }

    private void fill(int x0, int y0, int z0, int x1, int y1, int z1, short id) {
        for (int y = y0; y <= y1; y++)
            for (int z = z0; z <= z1; z++)
                for (int x = x0; x <= x1; x++) set(x, y, z, id);
    }

    private void column(int x, int y0, int y1, int z, short id) { fill(x, y0, z, x, y1, z, id); }

    /**
     * Called with the running coordinate i across lo..hi, this traces the square outline, one
     * point on each side per call.
     */
    private void ring(int lo, int hi, int i, int y, short id) {
        set(i, y, lo, id); set(i, y, hi, id); set(lo, y, i, id); set(hi, y, i, id);
    }

    /** Four lanterns on the diagonals, {@code off} blocks out from the centre. */
    private void corners(int x, int y, int z, int off) {
        set(x - off, y, z - off, LANTERN); set(x + off, y, z - off, LANTERN);
        set(x - off, y, z + off, LANTERN); set(x + off, y, z + off, LANTERN);
    }

    // ---- palette ids -------------------------------------------------------------------

    private static final short WATER = id("minecraft:water");
    private static final short PRISMARINE = id("minecraft:prismarine");
    public static final short BRICKS = id("minecraft:prismarine_bricks");
    private static final short DARK = id("minecraft:dark_prismarine");
    private static final short LANTERN = id("minecraft:sea_lantern");
    private static final short GOLD = id("minecraft:gold_block");
    private static final short SPONGE = id("minecraft:wet_sponge");
    private static final short GRATE = id("minecraft:oxidized_copper_grate[waterlogged=true]");
    private static final short SAND = id("minecraft:sand");
    private static final short MAGMA = id("minecraft:magma_block");
    private static final short SHELF = id("minecraft:bookshelf");
    private static final short LECTERN = id("minecraft:lectern[facing=south]");
    private static final short CHEST = id("minecraft:chest[facing=south,waterlogged=true]");
    private static final short LID = id("minecraft:dark_prismarine_slab[type=bottom,waterlogged=true]");
    private static final short GRASS = id("minecraft:seagrass");
    private static final short MOSSY = id("minecraft:mossy_stone_bricks");
    private static final short PICKLE = id("minecraft:sea_pickle[pickles=4,waterlogged=true]");
    private static final short PACKED = id("minecraft:packed_ice");
    private static final short BLUE = id("minecraft:blue_ice");
    private static final short KELP = id("minecraft:kelp_plant|minecraft:water");
    private static final short KELP_TOP = id("minecraft:kelp[age=25]|minecraft:water");
    private static final short PEW = id("minecraft:prismarine_brick_slab[type=bottom,waterlogged=true]"
            + "|minecraft:dark_prismarine_slab[type=bottom,waterlogged=true]");

    /** Cells per side on each tier. */
    private static final int[] GRID_SIZES = {8, 6, 4, 2};
    private static final int VAULT = 1;
    private static final int ELDER = 2;
    private static final int HALL = 3;
    private static final int THRONE = 4;
    /** {tier, cell x, cell z, kind}: each merges the 2x2 cells starting at that cell. */
    private static final int[][] MERGED = {{0, 3, 3, VAULT}, {1, 0, 2, ELDER}, {1, 4, 2, ELDER}, {2, 1, 1, HALL},
            {3, 0, 0, THRONE}};

    // ---- geometry ----------------------------------------------------------------------

    private void plaza() {
        fill(0, 0, 0, W - 1, 0, W - 1, BRICKS);
        for (int i = 0; i < W; i++) {
            ring(0, W - 1, i, 0, DARK);
            if (i % 8 == 0 && i > 0 && i < W - 1) ring(2, W - 3, i, 0, LANTERN);
        }
        // Lit posts at the four corners.
        for (int i = 0; i < 4; i++) {
            int x = (i & 1) == 0 ? 2 : W - 3, z = i < 2 ? 2 : W - 3;
            column(x, 1, 4, z, DARK); set(x, 5, z, LANTERN);
        }
        // Markers at the middle of each edge.
        ring(1, W - 2, HALF, 1, DARK); ring(1, W - 2, HALF, 2, DARK); ring(1, W - 2, HALF, 3, LANTERN);
    }

    /** One tier: a brick block hollowed into an n x n grid of 8-block water cells, with
     *  dark rims, ribs on the outer wall at every cell seam and a band on top. */
    private void shell(int t) {
        // end = o + 8n, so walls are shared by neighbouring cells. Tier t's top slab at y + 6 is
        // the floor of tier t + 1.
        int n = GRID_SIZES[t], o = origin(t), end = o + 8 * n, y = 6 * t;
        fill(o, y, o, end, y + 6, end, BRICKS);
        for (int cz = 0; cz < n; cz++)
            for (int cx = 0; cx < n; cx++)
                fill(o + 8 * cx + 1, y + 1, o + 8 * cz + 1, o + 8 * cx + 7, y + 5, o + 8 * cz + 7, WATER);
        for (int i = o; i <= end; i++) {
            ring(o, end, i, y + 1, DARK);
            ring(o, end, i, y + 6, DARK);
            int along = i - o;
            if (along % 8 == 0) {
                // A rib standing out of the wall at each seam, lit in the middle,
                // topped by a dark post and a lantern.
                for (int yy = y + 1; yy <= y + 5; yy++)
                    ring(o - 1, end + 1, i, yy, yy == y + 3 ? LANTERN : DARK);
                ring(o, end, i, y + 7, DARK);
                ring(o, end, i, y + 8, LANTERN);
            } else if (along % 2 == 0) ring(o, end, i, y + 7, BRICKS);
        }
    }

    /** The stepped roof over the top tier with a lit cap. */
    private void spire() {
        // 24 is the top slab of tier 3. Opening 30..42 leaves a two-block rim of the 28..44 tier.
        // Step s spans 29 + s..43 - s at y = 24 + s.
        int b = 6 * 4, sx = 30, sz = 30, ex = 42, ez = 42;
        fill(sx, b, sz, ex, b, ez, WATER);
        // Five stepped rings, stairs on the slopes and dark blocks at the corners.
        for (int s = 1; s <= 5; s++) {
            int lo = sx - 2 + s, hi = ex + 2 - s, y = b + s;
            for (int x = lo; x <= hi; x++) {
                boolean edge = x == lo || x == hi;
                set(x, y, lo, edge ? DARK : stair("south"));
                set(x, y, hi, edge ? DARK : stair("north"));
                set(lo, y, x, edge ? DARK : stair("east"));
                set(hi, y, x, edge ? DARK : stair("west"));
                // This draws a brick ring one block inside the stairs, leaving the spire hollow.
                if (x > lo && x < hi) ring(lo + 1, hi - 1, x, y, BRICKS);
            }
        }
        // The cap at y = 29 overwrites the fifth step's ring.
        fill(34, H - 1, 34, 38, H - 1, 38, BRICKS);
        set(HALF, H - 1, HALF, LANTERN);
        ring(sx + 1, ex - 1, sx + 1, b + 2, LANTERN);
        ring(sx + 1, ex - 1, ex - 1, b + 2, LANTERN);
    }

    // ---- hall openings ------------------------------------------------------------------

    /** Waterlogged prismarine brick stairs facing the given way. */
    private static short stair(String facing) {
        return id("minecraft:prismarine_brick_stairs[facing=" + facing + ",half=bottom,waterlogged=true]");
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i) i = parent[i] = parent[parent[i]];
        return i;
    }

    /** Randomized Kruskal maze over the tier's cells with the odd extra door, then the
     *  openings in the outer walls. */
    private void doors(int t) {
        int n = GRID_SIZES[t], o = origin(t), end = o + 8 * n, y = 6 * t;
        int[] parent = new int[n * n];
        // Hall cells are pre-joined to their first cell, so the maze treats each hall as one node.
        // mergedWith marks which hall a cell belongs to, so seams inside a hall get no doors.
        int[] mergedWith = new int[n * n];
        for (int i = 0; i < n * n; i++) { parent[i] = i; mergedWith[i] = -1; }
        for (int m = 0; m < MERGED.length; m++) {
            if (MERGED[m][0] != t) continue;
            int first = MERGED[m][1] + MERGED[m][2] * n;
            for (int a = 0; a < 4; a++) {
                int ci = first + (a & 1) + (a >> 1) * n;
                mergedWith[ci] = m;
                parent[ci] = first;
            }
        }
        List<int[]> edges = new ArrayList<>();              // {cx, cz, axis}
        for (int cx = 0; cx < n; cx++)
            for (int cz = 0; cz < n; cz++) {
                if (cx + 1 < n) edges.add(new int[]{cx, cz, 0});
                if (cz + 1 < n) edges.add(new int[]{cx, cz, 1});
            }
        Collections.shuffle(edges, rnd);

        for (int[] e : edges) {
            int a = e[0] + e[1] * n, b = e[2] == 0 ? a + 1 : a + n;
            // Equal and not -1 means both cells belong to one merged hall. All of tier 3 is the
            // throne, so every edge there is skipped.
            if (mergedWith[a] >= 0 && mergedWith[a] == mergedWith[b]) continue; // inside one hall
            int ra = find(parent, a), rb = find(parent, b);
            // Extra doors that close a loop are never added beside a vault.
            boolean featured = special[t][a] == VAULT || special[t][b] == VAULT;
            boolean join;
            if (ra != rb) { parent[ra] = rb; join = true; }
            else join = !featured && rnd.nextInt(100) < 18;
            if (!join) continue;
            // degree counts doors per cell, and furnish() treats exactly one door as a dead end.
            degree[t][a]++; degree[t][b]++;
            if (e[2] == 0) {                                // A to the +x side
                // The opening is 3 wide and 3 high on the x seam at the cell's z centre, with a
                // lantern above. For tier 0 cell (0, 0), x = 12 and z runs 7..9.
                int x = o + 8 * (e[0] + 1), z = o + 8 * e[1] + 4;
                fill(x, y + 1, z - 1, x, y + 3, z + 1, WATER);
                set(x, y + 4, z, LANTERN);
            } else {
                // A to the +z side: z is the seam between cz and cz + 1, x the cell's x centre.
                int z = o + 8 * (e[1] + 1), x = o + 8 * e[0] + 4;
                fill(x - 1, y + 1, z, x + 1, y + 3, z, WATER);
                set(x, y + 4, z, LANTERN);
            }
        }
        // Openings in the outer walls, one per cell on each side.
        for (int k = 0; k < n; k++) {
            int c = o + 8 * k + 4;
            // The two middle cells of the bottom tier get real entrances and stay unfurnished.
            boolean entrance = t == 0 && (k == 3 || k == 4);
            if (entrance) {
                // These lines mark the entrance cell on each of the four outer edges.
                bare[0][n - 1 + k * n] = true;
                bare[0][k * n] = true;
                bare[0][k + (n - 1) * n] = true;
                bare[0][k] = true;
            }
            for (int side = 0; side < 4; side++) {
                // Sides 0 and 1 are the z = o and z = end walls, with the opening running along x.
                // Sides 2 and 3 are the x walls.
                int at = side % 2 == 0 ? o : end, axis = side < 2 ? 1 : 0;
                // Either a grate window or a single lantern.
                int gate = rnd.nextInt(100);
                for (int w = -1; w <= 1; w++)
                    for (int yy = y + 1; yy <= y + 4; yy++) {
                        int x = axis != 0 ? c + w : at, z = axis != 0 ? at : c + w;
                        // An entrance is cut 3 wide and 4 high, y + 1..y + 4, through the wall.
                        if (entrance) { set(x, yy, z, WATER); continue; }
                        if (gate < 60) {
                            if (yy == y + 2 || yy == y + 3) set(x, yy, z, GRATE);
                        } else if (w == 0 && yy == y + 3) set(x, yy, z, LANTERN);
                    }
                if (entrance) {
                    set(axis != 0 ? c : at, y + 5, axis != 0 ? at : c, LANTERN);
                }
            }
        }
    }

    /** Shafts from each tier up into the next: three per tier, two into the top tier. */
    private void shafts() {
        for (int t = 0; t < 3; t++) {
            int n = GRID_SIZES[t], n2 = GRID_SIZES[t + 1];
            List<Integer> solid = new ArrayList<>();
            for (int cell = 0; cell < n2 * n2; cell++) {
                // origin(t + 1) is origin(t) + 8, so upper cell (cx, cz) sits over lower cell (cx
                // + 1, cz + 1). For example, tier 1 cell 0 starts at x = 12, the same as tier 0
                // cell 1. Cells above a vault are never offered.
                int lx = 1 + cell % n2, lz = 1 + cell / n2; // the lower-tier cell under it
                if (special[t][lx + lz * n] != VAULT) solid.add(cell);
            }
            Collections.shuffle(solid, rnd);
            // The tier 2 to 3 pass has four candidates and takes two. The other passes keep at
            // least 32 candidates, so solid.get(k) stays in range.
            for (int k = 0; k < (t == 2 ? 2 : 3); k++) {
                int cell = solid.get(k), cx = cell % n2, cz = cell / n2;
                int x = origin(t + 1) + 8 * cx + 4, z = origin(t + 1) + 8 * cz + 4, y = 6 * (t + 1);
                // 3x3 hole in the floor, lanterns around it.
                fill(x - 1, y, z - 1, x + 1, y, z + 1, WATER);
                corners(x, y, z, 2);

                bare[t + 1][cell] = true;
                int down = (cx + 1) + (cz + 1) * n;         // the cell under the hole
                bare[t][down] = true;
                // The lower cell's ceiling lantern would sit at (x + 4, 6t + 6, z + 4), which is
                // exactly this shaft's centre. Marking holeUp keeps furnish() from plugging the
                // hole. Both cells are also left bare so no furniture blocks the shaft.
                holeUp[t][down] = true;
            }
        }
    }

    private void furnish(int t) {
        int n = GRID_SIZES[t], y = 6 * t;
        for (int[] m : MERGED) {
            if (m[0] != t) continue;
            // The centre is the shared corner of the 2x2 block. For the tier 0 vault that is 4 +
            // 24 + 8 = 36, which is HALF.
            int cx = origin(t) + 8 * m[1] + 8, cz = origin(t) + 8 * m[2] + 8;
            furnishHall(m[3], cx, y, cz);
        }
        for (int lx = 0; lx < n; lx++)
            for (int lz = 0; lz < n; lz++) {
                int cell = lx + lz * n;
                if (special[t][cell] != 0) continue;        // merged cells carry their own decor
                int x = origin(t) + 8 * lx, z = origin(t) + 8 * lz;
                // Ceiling lantern, unless a shaft opens the ceiling.
                if (!holeUp[t][cell]) set(x + 4, y + 6, z + 4, LANTERN);
                if (!bare[t][cell]) furnishRoom(t, x, y, z, degree[t][cell] == 1);
            }
    }

    private void furnishHall(int kind, int cx, int y, int cz) {
        // The interior spans cx - 7..cx + 7, so ±6 puts pillars one block off the walls. Vault
        // pillars at ±4 leave room for the chests at ±6.
        int r = kind == VAULT ? 4 : 6;
        // Four lit pillars.
        for (int i = 0; i < 4; i++) {
            int x = cx + ((i & 1) == 0 ? -r : r), z = cz + (i < 2 ? -r : r);
            column(x, y + 1, y + 5, z, kind == ELDER ? DARK : BRICKS);
            set(x, y + 2, z, LANTERN);
            set(x, y + 4, z, LANTERN);
        }
        if (kind == VAULT) {
            // Vault: a gold-cored block on a dark floor, four chests in the corners.
            fill(cx - 2, y + 1, cz - 2, cx + 2, y + 1, cz + 2, DARK);
            // This is a 3x3x3 cube centred at y + 3. Spots with at least two zero offsets (the
            // centre plus six face centres) are gold, giving 7 gold and 20 dark.
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++)
                        set(cx + dx, y + 3 + dy, cz + dz,
                                (dx == 0 ? 1 : 0) + (dy == 0 ? 1 : 0) + (dz == 0 ? 1 : 0) >= 2 ? GOLD : DARK);
            for (int i = 0; i < 4; i++) chest(cx + ((i & 1) == 0 ? -6 : 6), y + 1, cz + (i < 2 ? -6 : 6), LOOT_VAULT);
        } else if (kind == THRONE) {
            // Throne: a stepped dais with two chests and an elder guardian above.
            fill(cx - 2, y + 1, cz - 2, cx + 2, y + 1, cz + 2, DARK);
            fill(cx - 1, y + 2, cz - 1, cx + 1, y + 2, cz + 1, BRICKS);
            set(cx, y + 2, cz, LANTERN);
            chest(cx - 1, y + 3, cz, LOOT_VAULT);
            chest(cx + 1, y + 3, cz, LOOT_VAULT);

            // On tier 3, y + 6 = 24 is the roof layer that spire() opened to water, so this
            // guardian sits in the opening under the spire.
            mobs.add(new Spot(cx, y + 6, cz, "minecraft:elder_guardian"));
        } else {
            // A small lit dais.
            fill(cx - 1, y + 1, cz - 1, cx + 1, y + 1, cz + 1, DARK);
            set(cx, y + 1, cz, LANTERN);
            if (kind == ELDER) {
                mobs.add(new Spot(cx, y + 3, cz, "minecraft:elder_guardian"));
                sponges(cx, y, cz, 2);
            } else {
                chest(cx, y + 2, cz, LOOT_ROOM);
            }
        }
    }

    private void sponges(int cx, int y, int cz, int r) {
        for (int x = cx - r; x <= cx + r; x++)
            for (int z = cz - r; z <= cz + r; z++)
                // Sponge hanging from the ceiling, sometimes two deep.
                if (rnd.nextInt(100) < 55) {
                    set(x, y + 5, z, SPONGE);
                    // The second sponge is only rolled after a first succeeds. r = 2 covers 25
                    // spots.
                    if (rnd.nextInt(100) < 35) set(x, y + 4, z, SPONGE);
                }
    }

    // ---- chest rooms -------------------------------------------------------------------

    public static final String LOOT_ROOM = "bettermonuments:chests/monument_room";
    public static final String LOOT_VAULT = "bettermonuments:chests/monument_vault";
    /** Vanilla stronghold library loot for the book rooms. */
    public static final String LOOT_LIBRARY = "minecraft:chests/stronghold_library";

    private void chest(int x, int y, int z, String loot) {
        set(x, y, z, CHEST);
        chests.add(new Spot(x, y, z, loot));
    }

    /**
     * Builds one of the small room layouts in a cell; dead ends roll only from the
     * upper range of layouts.
     */
    private void furnishRoom(int t, int x, int y, int z, boolean dead) {
        int cx = x + 4, cz = z + 4;
        int v = rnd.nextInt(100);
        // When frozen, the two layouts gated on !frozen fall through to the next branch. So v
        // 34..36 becomes a garden and v 57..59 a pylon.
        boolean frozen = variant == Variant.FROZEN;
        // The first roll is always drawn, even for dead ends. Dead ends reroll into 70..99, which
        // covers only the library, kelp rows, bookshelf, bench, table and last layouts.
        if (dead) v = 70 + rnd.nextInt(30);
        if (v < 10) {
            // Four lit pillars.
            for (int i = 0; i < 4; i++) {
                int px = x + ((i & 1) == 0 ? 2 : 6), pz = z + (i < 2 ? 2 : 6);
                column(px, y + 1, y + 5, pz, BRICKS);
                set(px, y + 1, pz, DARK);
                set(px, y + 3, pz, LANTERN);
                set(px, y + 5, pz, DARK);
            }
        } else if (v < 13) {
            // Lantern pylon inside a ring of slabs, pickles around it.
            for (int px = cx - 2; px <= cx + 2; px++)
                for (int pz = cz - 2; pz <= cz + 2; pz++)
                    if (Math.abs(px - cx) == 2 || Math.abs(pz - cz) == 2) set(px, y + 1, pz, LID);
            column(cx, y + 1, y + 3, cz, PRISMARINE);
            set(cx, y + 4, cz, LANTERN);
            for (int i = 0; i < 4; i++) set(cx + ((i & 1) == 0 ? -1 : 1), y + 1, cz + (i < 2 ? -1 : 1), PICKLE);
            chest(x + 1, y + 1, z + 1, LOOT_ROOM);
        } else if (v < 16) {
            // Sponge stacks along both side walls.
            for (int pz = z + 1; pz <= z + 7; pz++)
                if (Math.abs(pz - cz) > 1) {
                    column(x + 1, y + 1, y + 1 + rnd.nextInt(3), pz, SPONGE);
                    column(x + 7, y + 1, y + 1 + rnd.nextInt(3), pz, SPONGE);
                }
            chest(cx + 2, y + 1, z + 1, LOOT_ROOM);
        } else if (v < 19) {
            // Seagrass and pickles over the floor, paths kept clear.
            for (int px = x + 1; px <= x + 7; px++)
                for (int pz = z + 1; pz <= z + 7; pz++) {
                    if (px == cx || pz == cz) continue;
                    int blade = rnd.nextInt(100);
                    if (blade < 30) set(px, y + 1, pz, PICKLE);
                    else if (blade < 70) set(px, y + 1, pz, GRASS);
                }
            chest(x + 7, y + 1, z + 7, LOOT_ROOM);
        } else if (v < 22) {
            // Gold pile in the corner with a chest on top, watched by a guardian.
            fill(x + 1, y + 1, z + 1, x + 3, y + 1, z + 2, GOLD);
            set(x + 1, y + 2, z + 1, GOLD); set(x + 2, y + 2, z + 1, GOLD);
            chest(x + 1, y + 3, z + 1, LOOT_ROOM);
            set(x + 1, y + 1, z + 3, LANTERN);
            mobs.add(new Spot(cx + 2, y + 2, cz + 2, "minecraft:guardian"));
        } else if (v < 25) {
            // Sponge pads with pickles in the corners.
            for (int i = 0; i < 4; i++) {
                int px = x + ((i & 1) == 0 ? 1 : 6), pz = z + (i < 2 ? 1 : 6);
                fill(px, y + 1, pz, px + 1, y + 1, pz + 1, SPONGE);
                set(px + (i & 1), y + 2, pz + (i < 2 ? 0 : 1), PICKLE);
            }
            chest(cx, y + 1, cz, LOOT_ROOM);
            mobs.add(new Spot(cx + 2, y + 2, cz - 2, "minecraft:guardian"));
            mobs.add(new Spot(cx - 2, y + 2, cz + 2, "minecraft:guardian"));
        } else if (v < 28) {
            sponges(cx, y, cz, 1);
        } else if (v < 31) {
            // Two rows of pews facing a lit altar.
            for (int pz = z + 2; pz <= z + 4; pz += 2)
                for (int px = x + 1; px <= x + 7; px++)
                    if (Math.abs(px - cx) > 1) set(px, y + 1, pz, PEW);
            fill(cx - 1, y + 1, z + 6, cx + 1, y + 1, z + 6, DARK);
            set(cx, y + 2, z + 6, LANTERN);
            chest(x + 7, y + 1, z + 7, LOOT_ROOM);
            mobs.add(new Spot(cx, y + 1, z + 5, "minecraft:drowned"));
        } else if (v < 34) {
            // Kelp beds on sand.
            for (int px = x + 1; px <= x + 7; px++)
                for (int pz = z + 1; pz <= z + 7; pz++)
                    if (Math.abs(px - cx) > 1 && Math.abs(pz - cz) > 1) {
                        set(px, y, pz, SAND);
                        // topY is y + 1..y + 4. When it is y + 1, the kelp column range is empty
                        // and only the top is placed.
                        if (rnd.nextInt(100) < 55) {
                            int topY = y + 1 + rnd.nextInt(4);
                            column(px, y + 1, topY - 1, pz, KELP);
                            set(px, topY, pz, KELP_TOP);
                        }
                    }
            chest(x + 1, y + 1, z + 1, LOOT_ROOM);
        } else if (v < 37 && !frozen) {
            // Dark counter with lanterns and a small gold pile.
            fill(x + 1, y + 1, z + 6, x + 3, y + 2, z + 7, DARK);
            set(x + 2, y + 1, z + 6, LANTERN); set(x + 2, y + 3, z + 7, LANTERN);
            fill(x + 6, y + 1, z + 6, x + 7, y + 1, z + 7, GOLD);
            set(x + 7, y + 2, z + 7, GOLD);
            set(x + 6, y + 1, z + 2, LID);
            chest(x + 7, y + 1, z + 1, LOOT_ROOM);
        } else if (v < 42) {
            garden(t, x, y, z, frozen);
        } else if (v < 46) {
            // Lantern cross in the floor.
            for (int i = -3; i <= 3; i++) { set(cx + i, y, cz, LANTERN); set(cx, y, cz + i, LANTERN); }
            for (int i = 0; i < 4; i++) set(cx + ((i & 1) == 0 ? -2 : 2), y + 1, cz + (i < 2 ? -2 : 2), LID);
            chest(cx + 3, y + 1, cz + 3, LOOT_ROOM);
        } else if (v < 50) {
            // Scattered low stubs of mossy stone and brick.
            for (int i = 10 + rnd.nextInt(6); i > 0; i--) {
                int px = x + 1 + rnd.nextInt(7), pz = z + 1 + rnd.nextInt(7);
                if (px == cx || pz == cz) continue;
                column(px, y + 1, y + 1 + rnd.nextInt(2), pz, rnd.nextBoolean() ? MOSSY : BRICKS);
            }
            set(x + 2, y + 1, z + 2, MOSSY);
            chest(x + 2, y + 2, z + 2, LOOT_ROOM);
        } else if (v < 54) {
            // Slab rows along two walls, guarded by drowned.
            for (int px = x + 1; px <= x + 7; px++)
                if (Math.abs(px - cx) > 1) { set(px, y + 1, z + 1, LID); set(px, y + 1, z + 7, LID); }
            chest(x + 1, y + 1, cz + 2, LOOT_ROOM);
            mobs.add(new Spot(cx + 1, y + 1, cz + 1, "minecraft:drowned"));
            mobs.add(new Spot(cx - 1, y + 1, cz - 1, "minecraft:drowned"));
        } else if (v < 57) {
            // Gold-flanked shrine against the back wall.
            int bx = cx + 2;
            fill(bx - 1, y + 1, z + 6, bx + 1, y + 1, z + 7, DARK);
            set(bx, y + 2, z + 7, DARK); set(bx, y + 3, z + 7, DARK);
            set(bx, y + 2, z + 6, LID);
            set(bx - 1, y + 2, z + 7, GOLD); set(bx + 1, y + 2, z + 7, GOLD);
            set(bx, y + 4, z + 7, LANTERN);

            chest(x + 1, y + 1, z + 7, LOOT_ROOM);
            mobs.add(new Spot(cx - 2, y + 1, cz - 2, "minecraft:guardian"));
        } else if (v < 60 && !frozen) {
            // Lit inlay in the floor.
            fill(cx - 2, y, cz - 2, cx + 2, y, cz + 2, DARK);
            fill(cx - 1, y, cz - 1, cx + 1, y, cz + 1, LANTERN);

        } else if (v < 65) {
            // Gold-studded pylon with a guardian.
            fill(cx - 1, y + 1, cz - 1, cx + 1, y + 1, cz + 1, DARK);
            column(cx, y + 2, y + 4, cz, PRISMARINE);
            set(cx, y + 5, cz, LANTERN);
            for (int i = 0; i < 4; i++) set(cx + ((i & 1) == 0 ? -1 : 1), y + 2, cz + (i < 2 ? -1 : 1), GOLD);
            corners(cx, y + 1, cz, 3);
            mobs.add(new Spot(cx + 2, y + 3, cz + 2, "minecraft:guardian"));
        } else if (v < 70) {
            // Grate cages on both sides with drowned behind them.
            for (int px = x + 1; px <= x + 7; px += 6)
                for (int pz = cz - 2; pz <= cz + 2; pz++)
                    if (pz != cz) column(px + (px == x + 1 ? 1 : -1), y + 1, y + 3, pz, GRATE);
            chest(cx, y + 1, cz, LOOT_ROOM);
            mobs.add(new Spot(x + 1, y + 1, cz, "minecraft:drowned"));
            mobs.add(new Spot(x + 7, y + 1, cz, "minecraft:drowned"));
        } else if (v < 73) {
            // Small library with a lectern.
            fill(x + 1, y + 1, z + 6, x + 3, y + 1, z + 6, DARK);
            set(x + 2, y + 1, z + 7, LECTERN);
            set(x + 1, y + 2, z + 6, LANTERN);
            column(x + 7, y + 1, y + 3, z + 7, SHELF); column(x + 6, y + 1, y + 2, z + 7, SHELF);
            column(x + 7, y + 1, y + 3, z + 1, SHELF);
            chest(x + 1, y + 1, z + 1, LOOT_LIBRARY);
        } else if (v < 76) {
            // Two kelp rows on sand, lit at the ends.
            for (int pz = z + 2; pz <= z + 6; pz += 4) {
                for (int px = x + 2; px <= x + 6; px++)
                    if (px != cx) {
                        set(px, y + 1, pz, SAND);
                        column(px, y + 2, y + 3, pz, KELP); set(px, y + 4, pz, KELP_TOP);
                    }
                set(x + 1, y + 1, pz, LANTERN); set(x + 7, y + 1, pz, LANTERN);
            }
            chest(x + 7, y + 1, z + 7, LOOT_ROOM);
        } else if (v < 80) {
            // Bookshelf walls around a lectern.
            for (int px = x + 1; px <= x + 7; px++)
                if (Math.abs(px - cx) > 1) { column(px, y + 1, y + 3, z + 1, SHELF); column(px, y + 1, y + 3, z + 7, SHELF); }
            set(cx, y + 1, cz, LECTERN);
            chest(x + 2, y + 1, z + 2, LOOT_LIBRARY);
        } else if (v < 84) {
            // A slab-edged bench across the room with drowned beside it.
            for (int px = x + 1; px <= x + 7; px++)
                if (px != cx) { set(px, y + 1, cz + 2, DARK); set(px, y + 1, cz + 1, LID); set(px, y + 1, cz + 3, LID); }
            set(x + 2, y + 2, cz + 2, LANTERN); set(x + 6, y + 2, cz + 2, LANTERN);
            chest(x + 1, y + 1, z + 1, LOOT_ROOM);
            mobs.add(new Spot(x + 2, y + 2, cz + 1, "minecraft:drowned"));
            mobs.add(new Spot(x + 6, y + 2, cz + 3, "minecraft:drowned"));
        } else if (v < 91) {
            // Two low slab-topped tables with drowned.
            for (int px = x + 2; px <= x + 6; px += 4) {
                fill(px, y + 1, cz - 1, px, y + 1, cz + 1, DARK);
                fill(px, y + 2, cz - 1, px, y + 2, cz + 1, LID);
            }
            chest(cx, y + 1, cz, LOOT_ROOM);
            mobs.add(new Spot(cx - 1, y + 1, cz + 2, "minecraft:drowned"));
            mobs.add(new Spot(cx + 1, y + 1, cz - 2, "minecraft:drowned"));
        } else {
            fill(cx - 1, y + 1, cz - 1, cx + 1, y + 1, cz + 1, DARK);
            corners(cx, y + 1, cz, 1);
            chest(cx, y + 2, cz, LOOT_ROOM);
        }
    }

    /** Coral colours used by the gardens. */
    private static final String[] CORALS = {"tube", "brain", "bubble", "fire", "horn"};

    /** Coral garden, or ice spikes in a frozen monument; sand floor on the bottom tier. */
    private void garden(int t, int x, int y, int z, boolean frozen) {
        if (t == 0 && !frozen)
            fill(x + 1, y, z + 1, x + 7, y, z + 7, SAND);
        for (int px = x + 1; px <= x + 7; px++)
            for (int pz = z + 1; pz <= z + 7; pz++) {
                if (px == x + 4 || pz == z + 4) continue;   // the walkable paths
                // Both r and colour are drawn for every tile, even when frozen, so the rnd stream
                // is the same either way.
                int r = rnd.nextInt(100);
                String colour = CORALS[rnd.nextInt(CORALS.length)];
                if (frozen) {
                    if (r < 22)
                        column(px, y + 1, y + 1 + rnd.nextInt(3), pz, rnd.nextBoolean() ? PACKED : BLUE);
                    continue;
                }
                // 12% are coral block stacks 1..2 tall. 12..20 gives a coral, 21..29 a fan, 30..39
                // pickles, 40..57 seagrass, and the rest stays empty.
                if (r < 12) { // coral block stack, sometimes with a coral on top
                    int h = y + 1 + rnd.nextInt(2);
                    column(px, y + 1, h, pz, id("minecraft:" + colour + "_coral_block"));
                    if (rnd.nextBoolean()) set(px, h + 1, pz, id("minecraft:" + colour + "_coral[waterlogged=true]"));
                } else if (r < 30) {
                    set(px, y + 1, pz, id("minecraft:" + colour + (r < 21 ? "_coral" : "_coral_fan") + "[waterlogged=true]"));
                } else if (r < 40) {
                    set(px, y + 1, pz, id("minecraft:sea_pickle[pickles=" + (1 + rnd.nextInt(4)) + ",waterlogged=true]"));
                } else if (r < 58) {
                    set(px, y + 1, pz, GRASS);
                }
            }
    }

    // ---- variants ----------------------------------------------------------------------

    private void weather() {
        boolean ruined = variant == Variant.RUINED, frozen = variant == Variant.FROZEN;
        if (ruined) // ragged spherical holes, sparing chests and gold
            for (int g = 9 + rnd.nextInt(6); g > 0; g--) {
                // There are 9 to 14 holes with centre y 3..29 and radius 3..6. The loop starts at
                // y = 1 so the plaza floor stays.
                int cx = rnd.nextInt(W), cy = 3 + rnd.nextInt(27), cz = rnd.nextInt(W);
                int r = 3 + rnd.nextInt(4);
                for (int x = cx - r; x <= cx + r; x++)
                    for (int y = Math.max(1, cy - r); y <= cy + r; y++)
                        for (int z = cz - r; z <= cz + r; z++) {
                            double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz)) / r;
                            // The bounds test must come before get() below, because get() does not
                            // check its range the way set() does.
                            if (d < 1 && x >= 0 && x < W && z >= 0 && z < W && y < H
                                    && rnd.nextDouble() < (1 - d) * 1.4) {
                                short prev = get(x, y, z);
                                if (prev == CHEST || prev == GOLD) continue;
                                set(x, y, z, WATER);
                            }
                        }
            }
        // This is one rnd draw per voxel, whatever the block: 73 * 30 * 73 = 159,870 draws.
        for (int y = 0; y < H; y++)
            for (int z = 0; z < W; z++)
                for (int x = 0; x < W; x++) {
                    short v = get(x, y, z);
                    int r = rnd.nextInt(100);
                    if (v == BRICKS) {
                        // With FROZEN, r below 16 has already gone to ice, so the r < 5 test never
                        // turns a frozen brick to prismarine. With RUINED, r 0..3 becomes mossy
                        // and 4..15 prismarine, so 12% of bricks become prismarine.
                        if (frozen && r < 16) set(x, y, z, PACKED);
                        else if (ruined && r < 4) set(x, y, z, MOSSY);
                        else if (r < (ruined ? 16 : 5)) set(x, y, z, PRISMARINE);
                    } else if (v == DARK && frozen && r < 20) {
                        set(x, y, z, BLUE);

                        // Ruined: seagrass grows on solid floors.
                    } else if (v == WATER && ruined && r < 4 && y > 0) {
                        short below = get(x, y - 1, z);
                        if (below == BRICKS || below == PRISMARINE || below == DARK || below == MOSSY) set(x, y, z, GRASS);
                    }
                }
        if (frozen) { // ice domes on top of the structure, away from the centre, never on a chest
            for (int i = 0; i < 26; i++) {
                int cx = rnd.nextInt(W), cz = rnd.nextInt(W);
                // Domes skip a cross-shaped band 15 blocks wide through the centre (29..43) on
                // either axis.
                if (Math.abs(cx - HALF) < 8 || Math.abs(cz - HALF) < 8) continue;
                // topY stops at the first non-water block, or at 0 on the plaza.
                int topY = H - 1;
                while (topY > 0 && get(cx, topY, cz) == WATER) topY--;
                // Each dome is a hemisphere of radius 2 or 3 that only replaces water and is never
                // placed above a chest. One block in four is blue ice.
                int r = 2 + rnd.nextInt(2);
                for (int x = cx - r; x <= cx + r; x++)
                    for (int y = topY + 1; y <= topY + r; y++)
                        for (int z = cz - r; z <= cz + r; z++)
                            if ((x - cx) * (x - cx) + (y - topY) * (y - topY) + (z - cz) * (z - cz) <= r * r
                                    && x >= 0 && x < W && z >= 0 && z < W && y < H && get(x, y, z) == WATER
                                    && get(x, y - 1, z) != CHEST) set(x, y, z, rnd.nextInt(4) == 0 ? BLUE : PACKED);
            }
        }

    }

}
