/*
 * Builds ordered lists of interstitial steps, either by parsing a text pattern or by choosing a
 * fixed plan from a placement name, and edits such lists in place by step type. The parser turns
 * each `TYPE:index` token into a step. The fixed plans always end with a CROSS_PROMO step. The two
 * mutators add or strip steps in the caller's own list, and both do nothing when handed null.
 */
package ads.interstitial;

import ads.model.InterstitialType;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses patterns like "LEVELPLAY:*,NATIVE:1,STANDARD:3".
 * Separators: comma/newline/semicolon/pipe. Parameter "*" (or a missing/invalid one) means any index.
 */
public final class InterstitialPattern {
    private InterstitialPattern() {}

    /** Parse a pattern string into a list of steps. */
    public static List<InterstitialManager.InterstitialStep> parse(String pattern) {
        // The result is always a new, non-null list; a null pattern gives an empty one.
        List<InterstitialManager.InterstitialStep> out = new ArrayList<>();
        if (pattern == null) return out;
        // Newline, semicolon and pipe are first rewritten to commas, so one split on comma handles
        // all four separators. For example, "NATIVE:1|STANDARD:3" becomes the tokens "NATIVE:1"
        // and "STANDARD:3".
        String[] parts = pattern.replace("\n", ",")
                                .replace(";", ",")
                                .replace("|", ",")
                                .split(",");
        for (String raw : parts) {
            String token = raw == null ? "" : raw.trim();
            if (token.isEmpty()) continue;
            // Only the first two pieces are read, so "NATIVE:1:9" is taken as NATIVE with index 1.
            // A token with no colon, such as "LEVELPLAY", gets "*" and matches any index.
            String[] kv = token.split(":");
            String typeName = kv[0].trim();
            String param = (kv.length > 1) ? kv[1].trim() : "*";

            InterstitialType type;
            // valueOf is case-sensitive. An unknown or lowercase name such as "native" or "FOO"
            // drops only that token, and parsing goes on with the rest.
            try { type = InterstitialType.valueOf(typeName); }
            catch (Throwable t) { continue; }

            // Both "TYPE:*" and "TYPE:" (empty after trimming) produce an any-index step.
            if ("*".equals(param) || param.isEmpty()) {
                out.add(InterstitialManager.InterstitialStep.any(type));
            } else {
                try {
                    // Any text that parses as an int is used as is, negatives included. A
                    // non-numeric parameter such as "NATIVE:x" falls back to an any-index step
                    // rather than being dropped.
                    int idx = Integer.parseInt(param);
                    out.add(InterstitialManager.InterstitialStep.of(type, idx));
                } catch (Throwable t) {
                    out.add(InterstitialManager.InterstitialStep.any(type));
                }
            }
        }
        return out;
    }

    /**
     * Default pattern for the given placement; the specific placements
     * hal, inna, lily2, tommy, bob and lily1 share one pattern.
     */
    public static List<InterstitialManager.InterstitialStep> fallbackForSpecific(String placement) {
        // A null placement becomes an empty string, so it gets the default plan below. Matching is
        // exact after trimming, so "Hal" is not one of the named placements.
        String who = placement == null ? "" : placement.trim();
        List<InterstitialManager.InterstitialStep> out = new ArrayList<>();

        if (who.equals("hal")
                || who.equals("inna")
                || who.equals("lily2")
                || who.equals("tommy")
                || who.equals("bob")
                || who.equals("lily1")) {
            // For the named placements, LevelPlay indexes 0 to 3 come first, followed by NATIVE
            // and STANDARD alternating over indexes 0 to 2.
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.LEVELPLAY, 0));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.LEVELPLAY, 1));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.LEVELPLAY, 2));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.LEVELPLAY, 3));

            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.NATIVE, 0));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 0));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.NATIVE, 1));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 1));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.NATIVE, 2));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 2));
        } else {
            // Default pattern for other placements (LevelPlay, then STANDARD variety)
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.LEVELPLAY, 0));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.LEVELPLAY, 1));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.LEVELPLAY, 2));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 4));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 5));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 0));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 1));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 2));
            out.add(InterstitialManager.InterstitialStep.of(InterstitialType.STANDARD, 3));
        }

        // Cross Promo is added as the fallback tail.
        out.add(InterstitialManager.InterstitialStep.any(InterstitialType.CROSS_PROMO));
        // The named list has 11 steps and the default list has 10, both counting the CROSS_PROMO
        // tail.
        return out;
    }

    /**
     * Utility to enforce the CROSS_PROMO tail.
     * If includeCrossPromo == true: ensure it is present (appended if missing).
     * If includeCrossPromo == false: ensure it is removed.
     */
    public static void enforceTailConstraints(List<InterstitialManager.InterstitialStep> steps,
                                              boolean includeCrossPromo) {
        if (steps == null) return;
        if (includeCrossPromo) {
            // When a CROSS_PROMO step already exists anywhere, the list is left as is, even if
            // that step is not last. Otherwise a single any-index CROSS_PROMO step is appended at
            // the end.
            if (!containsType(steps, InterstitialType.CROSS_PROMO)) {
                steps.add(InterstitialManager.InterstitialStep.any(InterstitialType.CROSS_PROMO));
            }
        } else {
            // This removes every CROSS_PROMO step, not only a trailing one.
            removeType(steps, InterstitialType.CROSS_PROMO);
        }
    }

    /** Remove all AdMob-dependent steps (Native + Standard) from the plan. */
    public static void removeAdmobSteps(List<InterstitialManager.InterstitialStep> steps) {
        if (steps == null) return;
        // Two passes remove all NATIVE steps and then all STANDARD steps. LEVELPLAY and
        // CROSS_PROMO steps keep their relative order.
        removeType(steps, InterstitialType.NATIVE);
        removeType(steps, InterstitialType.STANDARD);
    }

    private static boolean containsType(List<InterstitialManager.InterstitialStep> steps, InterstitialType wanted) {
        if (steps == null || wanted == null) return false;
        for (InterstitialManager.InterstitialStep s : steps) {
            // Null entries are skipped rather than matched.
            if (s != null && s.type == wanted) return true;
        }
        return false;
    }

    private static void removeType(List<InterstitialManager.InterstitialStep> steps, InterstitialType toRemove) {
        if (steps == null || toRemove == null) return;
        // The loop walks backwards, so removing index i never shifts an element that is still to
        // be visited. On the list [A, B, B], this removes both Bs.
        for (int i = steps.size() - 1; i >= 0; i--) {
            InterstitialManager.InterstitialStep s = steps.get(i);
            if (s != null && s.type == toRemove) {
                steps.remove(i);
            }
        }
    }
}
