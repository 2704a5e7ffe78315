/*
 * Holds fixed integer attribute id arrays as public static constants. The class is abstract and
 * declares only static members, so it is never instantiated. themeAttrs is filled by its
 * initializer, and every other array is filled once in the static block when the class loads.
 */
package unnamed;

/**
 * Attribute id arrays used when reading styled attributes.
 */
public abstract class ThemeAttrIds {
    public static final int emptyAttrsA[];
    public static final int emptyAttrsB[];
    public static final int emptyAttrsC[];
    public static final int emptyAttrsD[];
    public static final int emptyAttrsF[];
    public static final int emptyAttrsI[];
    public static final int fiveAttrs[];
    public static final int groupAttrs[];
    public static final int pairAttrs[];
    /**
     * Holds 76 ids in ascending numeric order; inserting one out of order would shift the position
     * of each later entry.
     */
    public static final int themeAttrs[] = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968654, 2130968655, 2130968656, 2130968713, 2130968763, 2130968764, 2130968888,
            2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933,
            2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941,
            2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949,
            2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957,
            2130968958, 2130968959, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966,
            2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968973, 2130968974, 2130968975,
            2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968984, 2130968986,
            2130969008, 2130969011, 2130969028, 2130969029
    };

    static {
        // The six empty arrays have length zero rather than being null, so a caller can loop over
        // them safely.
        emptyAttrsA = new int[0];
        emptyAttrsB = new int[0];
        emptyAttrsC = new int[0];
        emptyAttrsD = new int[0];
        emptyAttrsF = new int[0];
        emptyAttrsI = new int[0];
        fiveAttrs = new int[]{2130968765, 2130969173, 2130969174, 2130969175, 2130969176};
        groupAttrs = new int[]{16842972, 16843551, 2130968960, 2130969104, 2130969333};
        // Its second id, 2130968765, is also the first entry of fiveAttrs.
        pairAttrs = new int[]{16842960, 2130968765};
    }
}
