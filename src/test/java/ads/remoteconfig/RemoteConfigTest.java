/*
 * Checks the three static remote config holders and the Remote Config logger against values set
 * with RcServer.serve. Each config's init stores its XML defaults and then fetches. Both steps run
 * on the main looper, and each raises the version by one and calls the listener, so idle() is what
 * lets them happen. Because inited and version are static, a reset before and after each test
 * serves an empty map, lets one full init run and then clears both fields by reflection. Every
 * test therefore starts from the defaults and can call init again.
 */
package ads.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.interstitial.InterstitialPattern;
import ads.rewarded.RewardedPattern;
import ads.utils.RcLogger;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.RcServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * The default blocked-country list: the interstitial listener sees it before the fetch, and
     * the rewarded config keeps it when the server's list is blank.
     */
    private static final List<String> BLOCKED = List.of("GB", "CY", "SI", "UK");
    private final Application app = RuntimeEnvironment.getApplication();

    /** The configs keep static state shared by every test in the sandbox: XML defaults, not yet inited. */
    @Before @After
    public void defaults() throws Exception {
        // With an empty map served, the fetch below leaves every value at its XML default.
        RcServer.serve(Map.of());
        // Cleared first because init does nothing while inited is still set by an earlier test.
        notInited();
        RemoteInterstitialConfig.init(app, null, null);
        RemoteRewardedConfig.init(app, null, null);
        RemoteBannerConfig.init(app, null, null);
        idle();
        // Cleared again so the next test's init is not ignored and its version count starts at 0.
        notInited();
    }

    /**
     * Resets each config's flag and counter in place, through the AtomicBoolean and AtomicLong
     * objects its static fields hold.
     */
    private static void notInited() throws Exception {
        for (Class<?> c : List.of(RemoteInterstitialConfig.class, RemoteRewardedConfig.class, RemoteBannerConfig.class)) {
            ((AtomicBoolean) field(c, "inited")).set(false);
            ((AtomicLong) field(c, "version")).set(0);
        }
    }

    /**
     * Reads the field with a null instance, so it works only for static fields.
     */
    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Runs every task already posted to the main looper, which is where storing the defaults and
     * finishing the fetch are delivered.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void interstitialTakesTheXmlDefaultsThenTheServerValuesOnce() {
        // A mix of usable and unusable values: each unusable one must leave its default, and the
        // list and the pattern must be normalised, as the assertions below show.
        RcServer.serve(Map.of("INT_WARMUP_MS", "500", "INT_COOLDOWN_FIRST_SESSION_MS", "soon",
                "INT_CROSS_PROMO_BLOCKED_COUNTRIES", " de,, at ", "INT_CROSS_MAX_SHOWS", "-5",
                "INT_ALLOW_LEVELPLAY", "false", "INT_ALLOW_STANDARD", "off", "INT_CROSS_MODE_ENABLED", "false",
                "INT_PATTERN", "STANDARD:1;bogus|LEVELPLAY:x\nCROSS_PROMO"));
        // A one-element array so the lambdas can change the count; if either +100 listener ran,
        // the count would be far above 2.
        int[] calls = {0};
        List<String> told = new ArrayList<>();
        RemoteInterstitialConfig.init(null, "", () -> calls[0] += 100); // no context: ignored
        // The placement name is passed with spaces, yet the first callback's pattern equals the
        // fallback for "hal", so the name is trimmed.
        RemoteInterstitialConfig.init(app, " hal ", () -> {
            calls[0]++;
            // Records what the getters return at the first callback, which comes after the
            // defaults are stored and before the fetch lands.
            told.add(RemoteInterstitialConfig.getWarmupMs() + " " + RemoteInterstitialConfig.getCrossMaxShows()
                    + " " + RemoteInterstitialConfig.getCrossBlockedCountries() + " " + RemoteInterstitialConfig.getPattern());
        });
        RemoteInterstitialConfig.init(app, "", () -> calls[0] += 100); // only the first init counts
        assertEquals(0, RemoteInterstitialConfig.getVersion()); // the XML defaults are still being stored

        idle(); // the defaults, then the fetch
        // One version step for the defaults and one for the fetched values, with the listener run
        // once for each.
        assertEquals(2, RemoteInterstitialConfig.getVersion());
        assertEquals(2, calls[0]);
        // The first callback saw only XML defaults: warmup 3000, max shows 99, the default list
        // and the fallback pattern.
        assertEquals("3000 99 " + BLOCKED + " " + InterstitialPattern.fallbackForSpecific("hal"), told.get(0));
        assertEquals(500, RemoteInterstitialConfig.getWarmupMs());
        assertEquals(20_000, RemoteInterstitialConfig.getCooldownFirstMs()); // unreadable: the default
        // " de,, at " is split on commas, trimmed and upper-cased, and its empty entries are
        // dropped.
        assertEquals(List.of("DE", "AT"), RemoteInterstitialConfig.getCrossBlockedCountries());
        // -5 is raised to 0 rather than kept or rejected.
        assertEquals(0, RemoteInterstitialConfig.getCrossMaxShows());
        assertTrue(RemoteInterstitialConfig.isAllowLevelPlayRemote()); // INT_ALLOW_APPLOVIN still true
        // "off" reads as false.
        assertFalse(RemoteInterstitialConfig.isAllowStandardRemote());
        // From "STANDARD:1;bogus|LEVELPLAY:x\nCROSS_PROMO": ';', '|' and a newline all split
        // steps, "bogus" is dropped, the unreadable index x becomes *, and CROSS_PROMO is absent
        // with INT_CROSS_MODE_ENABLED false.
        assertEquals("[STANDARD:1, LEVELPLAY:*]", RemoteInterstitialConfig.getPattern().toString());
    }

    @Test
    public void rewardedWrapsTheCapAndFallsBackOnBlankListAndPattern() {
        RcServer.serve(Map.of("REW_ENABLED", "no", "REW_CROSS_MAX_SHOWS", "4294967295",
                "REW_CROSS_PROMO_BLOCKED_COUNTRIES", " , ", "REW_PATTERN", "video,native:1"));
        // A null listener is accepted; the placement " bob " is trimmed before the fallback
        // pattern is chosen.
        RemoteRewardedConfig.init(app, " bob ", null);
        idle();
        // With REW_ENABLED set to "no", isAllowNative turns false while isAllowAdmob stays true.
        assertFalse(RemoteRewardedConfig.isAllowNative());
        assertTrue(RemoteRewardedConfig.isAllowAdmob());
        assertEquals(0, RemoteRewardedConfig.getCrossMaxShows()); // wraps to -1, clamped
        // " , " holds no country once trimmed, so the default list stays.
        assertEquals(BLOCKED, RemoteRewardedConfig.getCrossBlockedCountries());
        // "video,native:1" yields no usable pattern, so the fallback for "bob" is used.
        assertEquals(RewardedPattern.fallbackForSpecific("bob").toString(), RemoteRewardedConfig.getPattern().toString());
    }

    @Test
    public void bannerBlankLevelPlayKeyFallsToAppLovinAndCrossTailIsAdded() {
        // The LevelPlay key is blank, so its allowance is taken from BAN_ALLOW_APPLOVIN instead.
        RcServer.serve(Map.of("BAN_ALLOW_LEVELPLAY", " ", "BAN_ALLOW_APPLOVIN", "false",
                "BAN_REFRESH_AFTER_MS", "30000", "BAN_PATTERN", "NATIVE:0"));
        List<Long> refresh = new ArrayList<>();
        RemoteBannerConfig.init(app, null, () -> refresh.add(RemoteBannerConfig.getRefreshAfterMs()));
        // Before the looper runs, nothing served has been applied and the default allows
        // LevelPlay.
        assertTrue(RemoteBannerConfig.isAllowLevelPlayRemote());
        idle();
        assertEquals(List.of(60_000L, 30_000L), refresh); // the XML default, then the server's
        assertFalse(RemoteBannerConfig.isAllowLevelPlayRemote());
        assertEquals(30_000, RemoteBannerConfig.getRefreshAfterMs());
        // Not served, so the XML default stays.
        assertEquals(15_000, RemoteBannerConfig.getFirstShowMaxWaitMs());
        // A CROSS_PROMO:* tail is appended to the served pattern.
        assertEquals("[NATIVE:0, CROSS_PROMO:*]", RemoteBannerConfig.getPattern().toString());
    }

    @Test
    public void rcLoggerLogsTheFetchedValuesAndWhetherTheyWereNew() {
        // The logger goes through FirebaseApp, which must be initialised before its first use.
        FirebaseApp.initializeApp(app);
        // These lower-case keys are not the ones the config classes read; they are the ones the
        // logger prints.
        RcServer.serve(Map.of("interstitial_warmup_ms", "1234", "interstitial_pattern_steps", "NATIVE:0"));
        RcLogger.fetchActivateAndLog();
        idle();
        RcLogger.fetchActivateAndLog(); // the same values: nothing new activated
        idle();
        List<String> log = ShadowLog.getLogsForTag("RCLogovi").stream().map(l -> l.msg).toList();
        // Two fetches of eight lines each, a status line and then seven values. The second fetch's
        // status is therefore at index 8, and pattern_steps closes the first block at index 7.
        assertEquals(16, log.size());
        assertEquals("fetchAndActivate ok=true", log.get(0));
        assertEquals("warmup_ms=1234", log.get(1));
        assertEquals("pattern_steps=NATIVE:0", log.get(7));
        assertEquals("fetchAndActivate ok=false", log.get(8));
    }
}
