/*
 * Builds and edits ordered lists of RewardedManager.RewardedStep entries, each pairing a
 * RewardedType with either a specific index or any index. parse turns a text pattern into such a
 * list, fallbackForSpecific supplies a fixed list chosen by a key, and enforceTailConstraints and
 * removeAdmobSteps then change a given list in place. The editing methods call add and remove on
 * the list they receive, so callers must pass a mutable list; both builders here return an
 * ArrayList, which qualifies.
 */
package ads.rewarded;

import ads.model.RewardedType;

import java.util.ArrayList;
import java.util.List;

public final class RewardedPattern {

    private RewardedPattern() {}

    /**
     * Accepts comma, semicolon, pipe or newline as separators, with entries written as TYPE,
     * TYPE:* or TYPE:number. An entry whose type is not an exact RewardedType constant name is
     * dropped, and an index that is not an int becomes an any-index step. Example: "LEVELPLAY:0;
     * VIDEO:x|NATIVE\nFOO:1" gives LEVELPLAY at 0, VIDEO any and NATIVE any, with nothing for FOO.
     * A null input gives an empty list.
     */
    public static List<RewardedManager.RewardedStep> parse(String raw) {
        List<RewardedManager.RewardedStep> out = new ArrayList<>();
        if (raw == null) return out;
        // All separators are folded to commas so one split handles mixed delimiters; blank pieces
        // left by doubled separators are skipped below.
        String s = raw.replace("\n", ",").replace(";", ",").replace("|", ",");
        for (String part : s.split(",")) {
            part = (part == null) ? "" : part.trim();
            if (part.isEmpty()) continue;
            // Only the first two colon-separated pieces are used, so "VIDEO:1:2" reads index 1.
            String[] kv = part.split(":");
            String typeStr = kv[0].trim();
            String idxStr  = kv.length > 1 ? kv[1].trim() : "*";
            RewardedType type;
            // valueOf is case-sensitive, so "video" is skipped just like an unknown name.
            try { type = RewardedType.valueOf(typeStr); } catch (Throwable t) { continue; }
            if ("*".equals(idxStr) || idxStr.isEmpty()) {
                out.add(RewardedManager.RewardedStep.any(type));
            } else {
                try {
                    // Negative numbers parse and are passed to of unchanged.
                    int idx = Integer.parseInt(idxStr);
                    out.add(RewardedManager.RewardedStep.of(type, idx));
                } catch (Throwable t) {
                    out.add(RewardedManager.RewardedStep.any(type));
                }
            }
        }
        return out;
    }

    /**
     * Picks a hard-coded sequence by exact, case-sensitive match of the trimmed key against six
     * known keys. Null, empty or any other key takes the final branch: three LEVELPLAY steps
     * followed by four VIDEO steps. Four of the keys yield the same sequence, which is LEVELPLAY 0
     * to 3, then NATIVE 0 to 2, then VIDEO 0 to 2.
     */
    public static List<RewardedManager.RewardedStep> fallbackForSpecific(String specificKey) {
        String mode = specificKey == null ? "" : specificKey.trim();
        List<RewardedManager.RewardedStep> s = new ArrayList<>();
        if (mode.equals("tommy")) {
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 3));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     2));
        } else if (mode.equals("bob")) {
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    2));
        } else if (mode.equals("lily1")) {
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 3));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     2));
        } else if (mode.equals("lily2")) {
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 3));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     2));
        } else if (mode.equals("hal")) {
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 3));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     2));
        } else if (mode.equals("inna")) {
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 3));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.NATIVE,    2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     2));
        } else {
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.LEVELPLAY, 2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     0));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     1));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     2));
            s.add(RewardedManager.RewardedStep.of(RewardedType.VIDEO,     3));
        }
        // Every branch, including the default, ends with one any-index CROSS_PROMO step, so the
        // default list has eight entries.
        s.add(RewardedManager.RewardedStep.any(RewardedType.CROSS_PROMO));
        return s;
    }

    /**
     * When cross promo is allowed, an any-index CROSS_PROMO step is appended only if none is
     * present; an existing one keeps its position even if it is not last. When it is not allowed,
     * every CROSS_PROMO step is removed. An unmodifiable list makes the add or remove call throw.
     */
    public static void enforceTailConstraints(List<RewardedManager.RewardedStep> steps, boolean xpromoAllowedNow) {
        if (steps == null) return;
        if (xpromoAllowedNow) {
            if (!containsType(steps, RewardedType.CROSS_PROMO)) {
                steps.add(RewardedManager.RewardedStep.any(RewardedType.CROSS_PROMO));
            }
        } else {
            removeType(steps, RewardedType.CROSS_PROMO);
        }
    }

    /**
     * Removes every NATIVE and VIDEO step, leaving LEVELPLAY, CROSS_PROMO and any other types in
     * their original order.
     */
    public static void removeAdmobSteps(List<RewardedManager.RewardedStep> steps) {
        if (steps == null) return;
        removeType(steps, RewardedType.NATIVE);
        removeType(steps, RewardedType.VIDEO);
    }

    private static boolean containsType(List<RewardedManager.RewardedStep> steps, RewardedType t) {
        if (steps == null || t == null) return false;
        for (RewardedManager.RewardedStep s : steps) {
            // Null entries in the list are passed over rather than causing an exception.
            if (s != null && s.type == t) return true;
        }
        return false;
    }

    private static void removeType(List<RewardedManager.RewardedStep> steps, RewardedType t) {
        if (steps == null || t == null) return;
        // Walks from the end so that removing index i does not shift entries that have not yet
        // been checked; a forward loop would skip the element after each removal.
        for (int i = steps.size() - 1; i >= 0; i--) {
            RewardedManager.RewardedStep s = steps.get(i);
            if (s != null && s.type == t) steps.remove(i);
        }
    }
}
