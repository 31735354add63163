/*
 * Checks SessionTracker.onAppStart, which counts app starts and reports the count as
 * session_started_<n> to the "sessionTracker", "GameAnalytics" and "FirebaseAnalytics" log tags.
 * It also starts a main-looper timer that sends time_spent events.
 */
package ads.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The timer flag is static and outlives the main looper's queue between tests. */
    @Before @After
    public void timerStopped() throws Exception {
        // Cleared by reflection before and after each test, or a flag left by an earlier test
        // would stop this test's timer from starting.
        Field f = SessionTracker.class.getDeclaredField("timerStarted");
        f.setAccessible(true);
        f.set(null, false);
    }

    private static List<String> sent(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).toList();
    }

    @Test
    public void countsEverySessionAndReportsTheFirstFifteen() {
        // Each call returns the running count, 1 through 16.
        for (int n = 1; n <= 16; n++) assertEquals(n, SessionTracker.onAppStart(app));
        List<String> first15 = IntStream.rangeClosed(1, 15).mapToObj(n -> "session_started_" + n).toList();
        // The 16th start is counted but reported nowhere.
        assertEquals(first15, sent("sessionTracker"));
        assertEquals(first15.stream().map(e -> "addDesignEvent " + e).toList(), sent("GameAnalytics"));
        assertEquals("logEvent session_started_1 Bundle[{}]", sent("FirebaseAnalytics").get(0));
    }

    @Test
    public void timeSpentIsSentAtMinutesThreeToFiveOnce() {
        SessionTracker.onAppStart(app);
        idle(Duration.ofMinutes(2).plusSeconds(30));
        SessionTracker.onAppStart(app); // the running timer is not restarted
        // After an hour only the 3-, 4- and 5-minute events have come, once each, though a second
        // start came 2.5 minutes in.
        idle(Duration.ofHours(1));
        assertEquals(List.of("session_started_1", "session_started_2",
                "time_spent_3min", "time_spent_4min", "time_spent_5min"), sent("sessionTracker"));
    }

    /**
     * Advances the main looper's clock by d, running each task due in that time.
     */
    private static void idle(Duration d) { shadowOf(Looper.getMainLooper()).idleFor(d); }
}
