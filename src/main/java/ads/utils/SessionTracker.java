/*
 * Counts app launches in private SharedPreferences and reports the first fifteen as analytics
 * events to both GameAnalytics and Firebase Analytics. For each of those launches it also starts a
 * per-minute timer on the main looper that reports time spent at minutes three, four and five,
 * then stops. The timer state lives in static fields guarded by LOCK. onAppStart sets appContext,
 * which the Firebase event needs.
 */
package ads.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class SessionTracker {

    private static final String PREF = "session_tracker_v1";
    private static final String KEY_COUNT = "session_count";

    private SessionTracker() {}

    /**
     * Each call increments, stores and returns the count, even past the limit; apply writes it
     * asynchronously. Example: the 16th call returns 16 but sends nothing and starts no timer.
     */
    public static int onAppStart(Context ctx) {
        appContext = ctx.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        int n = sp.getInt(KEY_COUNT, 0) + 1;
        sp.edit().putInt(KEY_COUNT, n).apply();
        if (n <= MAX_SESSIONS) {
            send("session_started_" + n);
            startTimeSpentTimer();
        }
        return n;
    }

    /* ---------- TIME SPENT (3..5 minuta jednom) ---------- */
    private static final int MAX_SESSIONS = 15;
    private static final int MAX_MINUTES  = 15;

    private static final Handler H = new Handler(Looper.getMainLooper());
    /**
     * Runs once a minute. Ticks 1 and 2 only advance the counter, ticks 3 to 5 send
     * time_spent_3min through time_spent_5min, and tick 6 clears timerStarted and stops
     * rescheduling. The event is sent outside the lock.
     */
    private static final Runnable TICK = new Runnable() {
        @Override public void run() {
            int toSend = -1;
            synchronized (LOCK) {
                if (!timerStarted) return;
                int next = lastSentMinute + 1;
                if (next > MAX_MINUTES) { timerStarted = false; return; }
                if (next >= 3 && next <= 5) { lastSentMinute = next; toSend = next; }
                else if (next < 3)          { lastSentMinute = next; }
                else                         { timerStarted = false; return; }
            }
            if (toSend != -1) send("time_spent_" + toSend + "min");
            H.postDelayed(this, 60_000);
        }
    };

    private static final Object LOCK = new Object();
    private static boolean timerStarted = false;
    private static int lastSentMinute = 0;
    private static void startTimeSpentTimer() {

        synchronized (LOCK) {
            // A start while the timer is already running is ignored, so only one TICK chain exists
            // at a time.
            if (timerStarted) return;
            timerStarted = true;
            lastSentMinute = 0;
        }
        H.postDelayed(TICK, 60_000); // prvi tick za ~1 min
    }


    private static volatile Context appContext = null;
    private static void send(String name) {
        // Each sink is wrapped separately, so a failure in one still lets the other and the log
        // line run; Firebase is skipped while appContext is null.
        try { GameAnalytics.addDesignEvent(name); } catch (Throwable ignore) {}
        try {
            Context ctx = appContext;
            if (ctx != null) {
                FirebaseAnalytics.getInstance(ctx).logEvent(name, new Bundle());
            }
        } catch (Throwable ignore) {}
        Log.e("sessionTracker", name);
    }
}
