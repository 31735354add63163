/*
 * Builds and edits ordered lists of banner steps, each a BannerType with an optional slot index,
 * where a null index means no fixed index. A list comes either from parse, which reads a delimited
 * text pattern, or from fallbackForSpecific, which returns a hard-coded order chosen by key; both
 * return a new ArrayList. The editing methods then change a list in place: enforceTailConstraints
 * adds or strips the CROSS_PROMO step, and removeAdmobSteps drops every NATIVE and STANDARD step,
 * so the list they get must allow add and remove.
 */
package ads.banner;

import ads.model.BannerType;

import java.util.ArrayList;
import java.util.List;

public final class BannerPattern {
    private BannerPattern() {}

    /**
     * Turns a text pattern into steps in input order, keeping duplicates; for example
     * "LEVELPLAY:1;NATIVE|STANDARD:x" becomes (LEVELPLAY,1), (NATIVE,null), (STANDARD,null).
     */
    public static List<BannerManager.BannerStep> parse(String rawPattern) {
        List<BannerManager.BannerStep> steps = new ArrayList<>();
        if (rawPattern == null) {
            return steps;
        }
        // Newlines, semicolons and pipes all count as commas; a trailing "\r" from CRLF input is
        // removed later by trim.
        String normalized = rawPattern.replace("\n", ",").replace(";", ",").replace("|", ",");
        String[] tokens = normalized.split(",");
        for (String token : tokens) {
            String trimmed = token == null ? "" : token.trim();
            // Empty tokens from ",," or a trailing delimiter are dropped.
            if (trimmed.isEmpty()) continue;
            // A token with no colon gets the "*" index; text after a second colon is ignored, so
            // "NATIVE:1:2" yields index 1.
            String[] parts = trimmed.split(":");
            String typeName = parts[0].trim();
            String index = parts.length > 1 ? parts[1].trim() : "*";
            BannerType type;
            try {
                // valueOf is exact and case-sensitive, so "native" or an empty name (a token like
                // ":3") throws and the token is dropped entirely.
                type = BannerType.valueOf(typeName);
            } catch (Throwable ignored) {
                // unknown banner type, skip
                continue;
            }
            if ("*".equals(index) || index.isEmpty()) {
                steps.add(new BannerManager.BannerStep(type, null));
            } else {
                try {
                    // Negative values are kept as given, with no range check; a value past int
                    // range such as "99999999999" throws and falls to the null-index step below.
                    int idx = Integer.parseInt(index);
                    steps.add(new BannerManager.BannerStep(type, idx));
                } catch (Throwable ignored) {
                    // unparsable index, use the step without a fixed index
                    steps.add(new BannerManager.BannerStep(type, null));
                }
            }
        }
        // Null input, or input with no valid token, yields an empty list, never null.
        return steps;
    }

    /**
     * The key is trimmed and matched exactly and case-sensitively; null becomes "" and takes the
     * default branch. Each recognised key yields 11 steps and the default yields 8, all ending in
     * CROSS_PROMO.
     */
    public static List<BannerManager.BannerStep> fallbackForSpecific(String specificKey) {
        String key = specificKey == null ? "" : specificKey.trim();
        List<BannerManager.BannerStep> steps = new ArrayList<>();
        if ("hal".equals(key)) {
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 0));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 1));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 2));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 3));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 0));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 1));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 2));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 0));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 1));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 2));
        } else if ("inna".equals(key)) {
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 0));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 1));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 2));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 3));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 0));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 1));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 2));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 0));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 1));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 2));
        } else if ("lily2".equals(key)) {
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 0));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 1));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 2));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 3));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 0));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 1));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 2));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 0));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 1));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 2));
        } else if ("tommy".equals(key)) {
            // This key and the next keep the same ten steps as the others but alternate NATIVE and
            // STANDARD by index after the LEVELPLAY steps.
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 0));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 1));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 2));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 3));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 0));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 0));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 1));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 1));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 2));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 2));
        } else if ("bob".equals(key)) {
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 0));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 1));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 2));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 3));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 0));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 0));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 1));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 1));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 2));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 2));
        } else if ("lily1".equals(key)) {
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 0));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 1));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 2));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 3));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 0));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 1));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 2));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 0));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 1));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 2));
        } else {
            // Unrecognised keys get a shorter list: LEVELPLAY 0 to 2, NATIVE 0 to 1, STANDARD 0 to
            // 1.
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 0));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 1));
            steps.add(new BannerManager.BannerStep(BannerType.LEVELPLAY, 2));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 0));
            steps.add(new BannerManager.BannerStep(BannerType.NATIVE, 1));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 0));
            steps.add(new BannerManager.BannerStep(BannerType.STANDARD, 1));
        }
        // Every branch ends with one CROSS_PROMO step without a fixed index.
        steps.add(new BannerManager.BannerStep(BannerType.CROSS_PROMO, null));
        return steps;
    }

    /**
     * When cross promo is off, every CROSS_PROMO step is removed; when on, the list is made to
     * hold at least one.
     */
    public static void enforceTailConstraints(List<BannerManager.BannerStep> pattern, boolean crossPromoEnabled) {
        if (pattern == null) {
            return;
        }
        if (!crossPromoEnabled) {
            removeType(pattern, BannerType.CROSS_PROMO);
            return;
        }
        // An existing CROSS_PROMO step anywhere in the list counts, so it stays where it is and no
        // second one is added; only when none exists is one appended at the end.
        if (!containsType(pattern, BannerType.CROSS_PROMO)) {
            pattern.add(new BannerManager.BannerStep(BannerType.CROSS_PROMO, null));
        }
    }

    /**
     * Leaves LEVELPLAY and CROSS_PROMO steps in their order; the 8-step default fallback becomes
     * LEVELPLAY 0, 1, 2 and CROSS_PROMO.
     */
    public static void removeAdmobSteps(List<BannerManager.BannerStep> pattern) {
        if (pattern == null) {
            return;
        }
        removeType(pattern, BannerType.NATIVE);
        removeType(pattern, BannerType.STANDARD);
    }

    /**
     * Null entries are skipped; enum constants can be compared by identity.
     */
    private static boolean containsType(List<BannerManager.BannerStep> pattern, BannerType type) {
        if (pattern == null || type == null) {
            return false;
        }
        for (BannerManager.BannerStep step : pattern) {
            if (step != null && step.type == type) {
                return true;
            }
        }
        return false;
    }

    private static void removeType(List<BannerManager.BannerStep> pattern, BannerType type) {
        if (pattern == null || type == null) {
            return;
        }
        // Walking from the end means a removal only shifts entries already checked; a forward loop
        // would skip the element right after each removed one.
        for (int i = pattern.size() - 1; i >= 0; i--) {
            BannerManager.BannerStep step = pattern.get(i);
            if (step != null && step.type == type) {
                // Since i is an int, this calls remove(int), removing by position rather than by
                // equality.
                pattern.remove(i);
            }
        }
    }
}
