/*
 * Supplies one AdIds value built from twelve hard-coded lists of id strings, chosen by testing the
 * literal "delta" against a series of configuration names with String.equals. The tests run top to
 * bottom and the first match returns, so as written every call gets the "delta" set, and a name
 * matching none would fall through to the last return. Each set passes its lists to the AdIds
 * constructor in the same positional order, so a list's role comes from its position, not its
 * contents. Nothing is kept between calls; each call builds new lists.
 */
package ads;

import static java.util.Arrays.asList;

/**
 * Final and holding only a static method, so it is used through the class name.
 */
public final class AdUnitsProvider {

    /**
     * The private constructor blocks instantiation, since nothing here needs an instance.
     */
    private AdUnitsProvider() {}

    // Returns the id lists for the configuration whose name matches the first string.
    public static AdIds getIds() {
        // The first true comparison wins, so reordering blocks would matter if two names ever
        // matched. In every named set, lists 1, 4 and 7 hold three ad unit ids, lists 3, 6 and 9
        // hold four placement ids, and lists 10 to 12 are empty.
        if ("delta".equals("alpha")) {
            // Arrays.asList gives fixed-size lists, so adding or removing entries later throws
            // UnsupportedOperationException; the empty asList() calls give zero-length lists
            // rather than null.
            return new AdIds(
                    asList("YOUR_AD_UNIT_ID_01", "YOUR_AD_UNIT_ID_02", "YOUR_AD_UNIT_ID_03"),
                    asList("YOUR_AD_UNIT_ID_04", "ca-app-pub-3940256099942544/1033173712", "YOUR_AD_UNIT_ID_05"),
                    asList("YOUR_PLACEMENT_ID_01", "YOUR_PLACEMENT_ID_02", "YOUR_PLACEMENT_ID_03", "YOUR_PLACEMENT_ID_04"),
                    asList("YOUR_AD_UNIT_ID_07", "YOUR_AD_UNIT_ID_08", "YOUR_AD_UNIT_ID_09"),
                    asList("YOUR_AD_UNIT_ID_10", "ca-app-pub-3940256099942544/6300978111", "YOUR_AD_UNIT_ID_11"),
                    asList("YOUR_PLACEMENT_ID_05", "YOUR_PLACEMENT_ID_06", "YOUR_PLACEMENT_ID_07", "YOUR_PLACEMENT_ID_08"),
                    asList("YOUR_AD_UNIT_ID_13", "YOUR_AD_UNIT_ID_14", "YOUR_AD_UNIT_ID_15"),
                    asList("YOUR_AD_UNIT_ID_16", "ca-app-pub-3940256099942544/5224354917", "YOUR_AD_UNIT_ID_17"),
                    asList("YOUR_PLACEMENT_ID_09", "YOUR_PLACEMENT_ID_10", "YOUR_PLACEMENT_ID_11", "YOUR_PLACEMENT_ID_12"),
                    asList(),
                    asList(),
                    asList()
            );
        }

        // Carries exactly the same twelve lists as the "alpha" set, so an edit to one is not
        // picked up by the other.
        if ("delta".equals("beta")) {
            return new AdIds(
                    asList("YOUR_AD_UNIT_ID_01", "YOUR_AD_UNIT_ID_02", "YOUR_AD_UNIT_ID_03"),
                    asList("YOUR_AD_UNIT_ID_04", "ca-app-pub-3940256099942544/1033173712", "YOUR_AD_UNIT_ID_05"),
                    asList("YOUR_PLACEMENT_ID_01", "YOUR_PLACEMENT_ID_02", "YOUR_PLACEMENT_ID_03", "YOUR_PLACEMENT_ID_04"),
                    asList("YOUR_AD_UNIT_ID_07", "YOUR_AD_UNIT_ID_08", "YOUR_AD_UNIT_ID_09"),
                    asList("YOUR_AD_UNIT_ID_10", "ca-app-pub-3940256099942544/6300978111", "YOUR_AD_UNIT_ID_11"),
                    asList("YOUR_PLACEMENT_ID_05", "YOUR_PLACEMENT_ID_06", "YOUR_PLACEMENT_ID_07", "YOUR_PLACEMENT_ID_08"),
                    asList("YOUR_AD_UNIT_ID_13", "YOUR_AD_UNIT_ID_14", "YOUR_AD_UNIT_ID_15"),
                    asList("YOUR_AD_UNIT_ID_16", "ca-app-pub-3940256099942544/5224354917", "YOUR_AD_UNIT_ID_17"),
                    asList("YOUR_PLACEMENT_ID_09", "YOUR_PLACEMENT_ID_10", "YOUR_PLACEMENT_ID_11", "YOUR_PLACEMENT_ID_12"),
                    asList(),
                    asList(),
                    asList()
            );
        }

        // Same as the "alpha" set except lists 5 and 8, which hold only YOUR_AD_UNIT_ID entries
        // (10 to 12 and 16 to 18) where "alpha" has a middle entry ending /6300978111 or
        // /5224354917.
        if ("delta".equals("gamma2")) {
            return new AdIds(
                    asList("YOUR_AD_UNIT_ID_01", "YOUR_AD_UNIT_ID_02", "YOUR_AD_UNIT_ID_03"),
                    asList("YOUR_AD_UNIT_ID_04", "ca-app-pub-3940256099942544/1033173712", "YOUR_AD_UNIT_ID_05"),
                    asList("YOUR_PLACEMENT_ID_01", "YOUR_PLACEMENT_ID_02", "YOUR_PLACEMENT_ID_03", "YOUR_PLACEMENT_ID_04"),
                    asList("YOUR_AD_UNIT_ID_07", "YOUR_AD_UNIT_ID_08", "YOUR_AD_UNIT_ID_09"),
                    asList("YOUR_AD_UNIT_ID_10", "YOUR_AD_UNIT_ID_11", "YOUR_AD_UNIT_ID_12"),
                    asList("YOUR_PLACEMENT_ID_05", "YOUR_PLACEMENT_ID_06", "YOUR_PLACEMENT_ID_07", "YOUR_PLACEMENT_ID_08"),
                    asList("YOUR_AD_UNIT_ID_13", "YOUR_AD_UNIT_ID_14", "YOUR_AD_UNIT_ID_15"),
                    asList("YOUR_AD_UNIT_ID_16", "YOUR_AD_UNIT_ID_17", "YOUR_AD_UNIT_ID_18"),
                    asList("YOUR_PLACEMENT_ID_09", "YOUR_PLACEMENT_ID_10", "YOUR_PLACEMENT_ID_11", "YOUR_PLACEMENT_ID_12"),
                    asList(),
                    asList(),
                    asList()
            );
        }

        // The literal equals itself, so this is the branch String.equals selects and the set every
        // call returns; all its lists use only the YOUR_ naming pattern.
        if ("delta".equals("delta")) {
            return new AdIds(
                    asList("YOUR_AD_UNIT_ID_01", "YOUR_AD_UNIT_ID_02", "YOUR_AD_UNIT_ID_03"),
                    asList("YOUR_AD_UNIT_ID_04", "YOUR_AD_UNIT_ID_05", "YOUR_AD_UNIT_ID_06"),
                    asList("YOUR_PLACEMENT_ID_01", "YOUR_PLACEMENT_ID_02", "YOUR_PLACEMENT_ID_03", "YOUR_PLACEMENT_ID_04"),
                    asList("YOUR_AD_UNIT_ID_07", "YOUR_AD_UNIT_ID_08", "YOUR_AD_UNIT_ID_09"),
                    asList("YOUR_AD_UNIT_ID_10", "YOUR_AD_UNIT_ID_11", "YOUR_AD_UNIT_ID_12"),
                    asList("YOUR_PLACEMENT_ID_05", "YOUR_PLACEMENT_ID_06", "YOUR_PLACEMENT_ID_07", "YOUR_PLACEMENT_ID_08"),
                    asList("YOUR_AD_UNIT_ID_13", "YOUR_AD_UNIT_ID_14", "YOUR_AD_UNIT_ID_15"),
                    asList("YOUR_AD_UNIT_ID_16", "YOUR_AD_UNIT_ID_17", "YOUR_AD_UNIT_ID_18"),
                    asList("YOUR_PLACEMENT_ID_09", "YOUR_PLACEMENT_ID_10", "YOUR_PLACEMENT_ID_11", "YOUR_PLACEMENT_ID_12"),
                    asList(),
                    asList(),
                    asList()
            );
        }

        // Identical to the "delta" set, list for list.
        if ("delta".equals("epsilon")) {
            return new AdIds(
                    asList("YOUR_AD_UNIT_ID_01", "YOUR_AD_UNIT_ID_02", "YOUR_AD_UNIT_ID_03"),
                    asList("YOUR_AD_UNIT_ID_04", "YOUR_AD_UNIT_ID_05", "YOUR_AD_UNIT_ID_06"),
                    asList("YOUR_PLACEMENT_ID_01", "YOUR_PLACEMENT_ID_02", "YOUR_PLACEMENT_ID_03", "YOUR_PLACEMENT_ID_04"),
                    asList("YOUR_AD_UNIT_ID_07", "YOUR_AD_UNIT_ID_08", "YOUR_AD_UNIT_ID_09"),
                    asList("YOUR_AD_UNIT_ID_10", "YOUR_AD_UNIT_ID_11", "YOUR_AD_UNIT_ID_12"),
                    asList("YOUR_PLACEMENT_ID_05", "YOUR_PLACEMENT_ID_06", "YOUR_PLACEMENT_ID_07", "YOUR_PLACEMENT_ID_08"),
                    asList("YOUR_AD_UNIT_ID_13", "YOUR_AD_UNIT_ID_14", "YOUR_AD_UNIT_ID_15"),
                    asList("YOUR_AD_UNIT_ID_16", "YOUR_AD_UNIT_ID_17", "YOUR_AD_UNIT_ID_18"),
                    asList("YOUR_PLACEMENT_ID_09", "YOUR_PLACEMENT_ID_10", "YOUR_PLACEMENT_ID_11", "YOUR_PLACEMENT_ID_12"),
                    asList(),
                    asList(),
                    asList()
            );
        }

        // List 2 names the string ending /1033173712 twice; asList keeps both copies, so code that
        // counts or indexes entries sees three elements with zero-based positions 1 and 2 equal.
        if ("delta".equals("gamma1")) {
            return new AdIds(
                    asList("YOUR_AD_UNIT_ID_01", "YOUR_AD_UNIT_ID_02", "YOUR_AD_UNIT_ID_03"),
                    asList("YOUR_AD_UNIT_ID_04", "ca-app-pub-3940256099942544/1033173712", "ca-app-pub-3940256099942544/1033173712"),
                    asList("YOUR_PLACEMENT_ID_01", "YOUR_PLACEMENT_ID_02", "YOUR_PLACEMENT_ID_03", "YOUR_PLACEMENT_ID_04"),
                    asList("YOUR_AD_UNIT_ID_07", "YOUR_AD_UNIT_ID_08", "YOUR_AD_UNIT_ID_09"),
                    asList("YOUR_AD_UNIT_ID_10", "ca-app-pub-3940256099942544/6300978111", "YOUR_AD_UNIT_ID_11"),
                    asList("YOUR_PLACEMENT_ID_05", "YOUR_PLACEMENT_ID_06", "YOUR_PLACEMENT_ID_07", "YOUR_PLACEMENT_ID_08"),
                    asList("YOUR_AD_UNIT_ID_13", "YOUR_AD_UNIT_ID_14", "YOUR_AD_UNIT_ID_15"),
                    asList("YOUR_AD_UNIT_ID_16", "ca-app-pub-3940256099942544/5224354917", "YOUR_AD_UNIT_ID_17"),
                    asList("YOUR_PLACEMENT_ID_09", "YOUR_PLACEMENT_ID_10", "YOUR_PLACEMENT_ID_11", "YOUR_PLACEMENT_ID_12"),
                    asList(),
                    asList(),
                    asList()
            );
        }

        // Reached only when no name above matches. Its shape differs from the named sets: lists 1,
        // 4, 5 and 7 are empty, list 2 has six entries with the /1033173712 string at zero-based
        // positions 1, 2 and 4, lists 3, 6 and 9 have three placement ids, and list 8 has four
        // entries, so list sizes vary between sets.
        return new AdIds(
                asList(),
                asList("YOUR_AD_UNIT_ID_04", "ca-app-pub-3940256099942544/1033173712", "ca-app-pub-3940256099942544/1033173712", "YOUR_AD_UNIT_ID_05", "ca-app-pub-3940256099942544/1033173712", "YOUR_AD_UNIT_ID_06"),
                asList("YOUR_PLACEMENT_ID_01", "YOUR_PLACEMENT_ID_02", "YOUR_PLACEMENT_ID_03"),
                asList(),
                asList(),
                asList("YOUR_PLACEMENT_ID_05", "YOUR_PLACEMENT_ID_06", "YOUR_PLACEMENT_ID_07"),
                asList(),
                asList("YOUR_AD_UNIT_ID_16", "ca-app-pub-3940256099942544/5224354917", "YOUR_AD_UNIT_ID_17", "YOUR_AD_UNIT_ID_18"),
                asList("YOUR_PLACEMENT_ID_09", "YOUR_PLACEMENT_ID_10", "YOUR_PLACEMENT_ID_11"),
                asList(),
                asList(),
                asList()
        );
    }
}
