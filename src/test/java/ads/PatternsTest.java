/*
 * Checks parse, enforceTailConstraints and fallbackForSpecific of the banner, interstitial and
 * rewarded pattern classes. The same raw string must parse to the same text in all three. Fallback
 * keys are grouped by the list each must produce.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ads.banner.BannerPattern;
import ads.interstitial.InterstitialPattern;
import ads.rewarded.RewardedPattern;

import org.junit.Test;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** The three step patterns: parse, per-placement fallbacks, the CROSS_PROMO tail. */
public class PatternsTest {
    /**
     * Every fallback list starts with these three LevelPlay steps.
     */
    private static final String LP = "LEVELPLAY:0, LEVELPLAY:1, LEVELPLAY:2, ";

    @Test
    public void parseSkipsWhatItCannotReadInAllThree() {
        // ';', '|', newline and ',' all separate entries, and BOGUS is dropped. CROSS_PROMO:x and
        // an index past int range become '*', while LEVELPLAY:-2 keeps its negative index.
        String raw = "LEVELPLAY:0; NATIVE|CROSS_PROMO:x\nnative:1,NATIVE:,,LEVELPLAY:-2, BOGUS:3,NATIVE:1:2,LEVELPLAY:99999999999";
        String parsed = "[LEVELPLAY:0, NATIVE:*, CROSS_PROMO:*, NATIVE:*, LEVELPLAY:-2, NATIVE:1, LEVELPLAY:*]";
        for (Function<String, List<?>> parse : List.<Function<String, List<?>>>of(
                BannerPattern::parse, InterstitialPattern::parse, RewardedPattern::parse)) {
            // A single expected string serves all three parsers, since all three step enums share
            // these type names.
            assertEquals(parsed, parse.apply(raw).toString());
            assertTrue(parse.apply(null).isEmpty());
        }
    }

    @Test
    public void crossPromoTailIsAddedOnceOrRemovedInAllThree() {
        tail(BannerPattern::parse, BannerPattern::enforceTailConstraints);
        tail(InterstitialPattern::parse, InterstitialPattern::enforceTailConstraints);
        tail(RewardedPattern::parse, RewardedPattern::enforceTailConstraints);
    }

    /**
     * With cross mode on, existing CROSS_PROMO steps stay put, even at the head and twice. Off
     * removes all of them. On again appends exactly one at the end.
     */
    private static <T> void tail(Function<String, List<T>> parse, BiConsumer<List<T>, Boolean> enforce) {
        List<T> p = parse.apply("CROSS_PROMO,NATIVE:0,CROSS_PROMO");
        enforce.accept(p, true); // present: left where it is
        assertEquals("[CROSS_PROMO:*, NATIVE:0, CROSS_PROMO:*]", p.toString());
        enforce.accept(p, false);
        assertEquals("[NATIVE:0]", p.toString());
        enforce.accept(p, true);
        assertEquals("[NATIVE:0, CROSS_PROMO:*]", p.toString());
    }

    @Test
    public void bannerFallbacks() {
        Function<String, List<?>> f = BannerPattern::fallbackForSpecific;
        // A key with spaces around it (" hal ") gets the same list as the bare key. "Tommy" falls
        // to the default list with null and "", so keys are matched case-sensitively.
        same(f, "[" + LP + "LEVELPLAY:3, NATIVE:0, NATIVE:1, NATIVE:2, STANDARD:0, STANDARD:1, STANDARD:2, CROSS_PROMO:*]",
                " hal ", "inna", "lily1", "lily2");
        same(f, "[" + LP + "LEVELPLAY:3, NATIVE:0, STANDARD:0, NATIVE:1, STANDARD:1, NATIVE:2, STANDARD:2, CROSS_PROMO:*]",
                "tommy", "bob");
        same(f, "[" + LP + "NATIVE:0, NATIVE:1, STANDARD:0, STANDARD:1, CROSS_PROMO:*]", null, "", "Tommy");
    }

    @Test
    public void interstitialFallbacks() {
        Function<String, List<?>> f = InterstitialPattern::fallbackForSpecific;
        same(f, "[" + LP + "LEVELPLAY:3, NATIVE:0, STANDARD:0, NATIVE:1, STANDARD:1, NATIVE:2, STANDARD:2, CROSS_PROMO:*]",
                " hal ", "inna", "lily1", "lily2", "tommy", "bob");
        // The interstitial default puts STANDARD:4 and STANDARD:5 before STANDARD:0 to STANDARD:3.
        same(f, "[" + LP + "STANDARD:4, STANDARD:5, STANDARD:0, STANDARD:1, STANDARD:2, STANDARD:3, CROSS_PROMO:*]",
                null, "", "Bob");
    }

    @Test
    public void rewardedFallbacks() {
        Function<String, List<?>> f = RewardedPattern::fallbackForSpecific;
        same(f, "[" + LP + "LEVELPLAY:3, NATIVE:0, NATIVE:1, NATIVE:2, VIDEO:0, VIDEO:1, VIDEO:2, CROSS_PROMO:*]",
                " hal ", "inna", "lily1", "lily2");
        same(f, "[" + LP + "LEVELPLAY:3, NATIVE:0, VIDEO:0, NATIVE:1, VIDEO:1, NATIVE:2, VIDEO:2, CROSS_PROMO:*]", "tommy");
        // Same interleaving as "tommy", but without LEVELPLAY:3 and VIDEO:2.
        same(f, "[" + LP + "NATIVE:0, VIDEO:0, NATIVE:1, VIDEO:1, NATIVE:2, CROSS_PROMO:*]", "bob");
        same(f, "[" + LP + "VIDEO:0, VIDEO:1, VIDEO:2, VIDEO:3, CROSS_PROMO:*]", null, "", "HAL");
    }

    /**
     * The key is the assertion message, so a failure names the key that broke.
     */
    private static void same(Function<String, List<?>> fallback, String expected, String... keys) {
        for (String k : keys) assertEquals(k, expected, fallback.apply(k).toString());
    }
}
