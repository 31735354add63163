package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * GeoGate
 * ----------------------------------------------------
 * Geo-gating used for ad eligibility.
 *
 * Provides a small verdict object:
 *  {
 *    boolean allowAds;   // Final eligibility decision (no ads if false)
 *    String  reason;     // Diagnostic code (OK, BLOCKED_COUNTRY, VPN_FAIL_CLOSED)
 *    String  ipIso;      // 2-letter IP geolocation country (uppercase) from ipwho.is
 *    String  simIso;     // SIM country (TelephonyManager)
 *    String  netIso;     // Network-reported country (carrier / cell info)
 *    boolean vpn;        // VPN transport detected
 *    long    timestampMs;// When verdict was computed
 *  }
 *
 * Decision policy (current):
 *  - If any known country (IP/SIM/NET) is in BLOCKED (RU, BY)  -> allowAds=false, reason=BLOCKED_COUNTRY
 *  - If VPN is active and ALL country signals are unknown/blank -> allowAds=false, reason=VPN_FAIL_CLOSED
 *  - Otherwise allowAds=true
 *
 * Threading / usage:
 *  - Call resolveAsync(ctx) early (e.g. onCreate) to populate SharedPreferences "geo_gate".
 *  - In time-critical code call allowAdsFast(ctx) / isVpnDetectedFast(ctx).
 *  - For synchronous (blocking) need use resolveBlocking(ctx, timeoutMs).
 *
 * Storage schema ("geo_gate" SharedPreferences):
 *  allow (bool), reason (String), ip_iso (String), sim_iso (String), net_iso (String), vpn (bool), time (long)
 *
 * Caching: Verdicts (in memory or persisted) are valid for 24h (VERDICT_TTL_MS).
 * A cached verdict whose VPN state differs from the current one is not used.
 *
 * Network:
 *  - Uses ipwho.is endpoint (HTTPS) for IP geolocation.
 *  - Failure yields empty ipIso; evaluation may rely solely on SIM/NET in that case.
 */
public final class GeoGate {

    /** Decision snapshot. */
    public static final class Verdict {
        /**
         * allowAds and reason are always set together by evaluateAllow; reason stays null until
         * then.
         */
        public boolean allowAds;
        public String  reason;       // e.g. OK, BLOCKED_COUNTRY, VPN_FAIL_CLOSED
        public String  ipIso;        // Uppercase ISO 3166-1 alpha-2 (or "")
        public String  simIso;       // Uppercase 2-letter or ""
        public String  netIso;       // Uppercase 2-letter or ""
        public boolean vpn;          // VPN transport detected (best-effort)
        public long    timestampMs;  // Verdict creation time
    }

    private static final String TAG = "GeoGate";
    private static final String PREFS = "geo_gate";

    // Preference keys
    private static final String K_ALLOW = "allow";
    private static final String K_REASON = "reason";
    private static final String K_IP_ISO = "ip_iso";
    private static final String K_SIM_ISO = "sim_iso";
    private static final String K_NET_ISO = "net_iso";
    private static final String K_VPN = "vpn";
    private static final String K_TIME = "time";

    // Cache TTL
    private static final long VERDICT_TTL_MS = TimeUnit.HOURS.toMillis(24);

    // Blocked ISO-2 country codes (strictly uppercase)
    private static final Set<String> BLOCKED;
    static {
        // Deny-list: simple, explicit, easily auditable.
        Set<String> s = new HashSet<>();
        // Entries must be uppercase: isBlockedIso uppercases its input before lookup but matches
        // these strings as written.
        s.addAll(Arrays.asList("RU", "BY"));
        BLOCKED = s;
    }

    // Networking params for ipwho.is lookup
    private static final String IP_ENDPOINT = "https://ipwho.is/";
    /**
     * Used as both connect and read timeout, so a single lookup can take well over 5 s before
     * fetchIpIso gives up.
     */
    private static final int HTTP_TIMEOUT_MS = 5000;

    // ---- Cached verdict (process-local) ----
    private static volatile Verdict sVerdict = null;

    private GeoGate() {}

    /* =======================================================================================
     * Public API
     * ======================================================================================= */

    /**
     * Launches a background thread to compute + persist the latest verdict (non-blocking).
     * Safe to call from any thread (e.g. Application.onCreate / MainActivity.onCreate).
     */
    public static void resolveAsync(Context ctx) {
        // Use WeakReference to avoid holding an Activity if caller mistakenly passes one.
        final WeakReference<Context> weak = new WeakReference<>(ctx.getApplicationContext());
        // Each call starts its own thread; overlapping calls run separate lookups, and the last
        // one to finish sets sVerdict and the stored values.
        Thread t = new Thread(() -> {
            try {
                Context c = weak.get();
                if (c == null) return;
                Verdict v = computeVerdict(c);
                // Persisted before being published in memory; the write is asynchronous, so a
                // restart right after may still find the older snapshot.
                save(c, v);
                sVerdict = v;
                Log.d(TAG, "Resolved: allow=" + v.allowAds + " reason=" + v.reason + " ip=" + v.ipIso + " vpn=" + v.vpn);
            } catch (Throwable th) {
                // On any failure the previous in-memory and stored verdicts are left as they were.
                Log.w(TAG, "resolveAsync failed: " + th.getMessage());
            }
        }, "GeoGate-Resolve");
        t.start();
    }

    /**
     * Immediate (non-blocking) decision: returns cached or persisted verdict when still valid.
     * Returns false when no verdict is available and recomputation is required – caller should
     * then perform a synchronous fallback (or rely on VPN check) per product policy.
     */
    public static boolean allowAdsFast(Context ctx) {
        // No usable verdict reads as not allowed, so ads stay off until one exists and again
        // whenever the VPN state differs from the cached one.
        Verdict v = getFreshOrCached(ctx);
        return v != null && v.allowAds;
    }

    /**
     * Cheap VPN probe (no IP geolocation). Returns cached verdict's VPN flag if still fresh;
     * otherwise performs a light connectivity transport check. Use for fast policy branches.
     */
    public static boolean isVpnDetectedFast(Context ctx) {
        Verdict v = getFreshOrCached(ctx);
        // Without a matching verdict the live transport check is returned, so this never reports
        // null or unknown.
        return v != null ? v.vpn : isVpnActive(ctx);
    }

    /** Returns the last known IP country ISO (fresh cache or persisted) or empty string. */
    public static String getIpIsoFast(Context ctx) {
        Verdict v = getFreshOrCached(ctx);
        return v != null && v.ipIso != null && !v.ipIso.isEmpty() ? v.ipIso : "";
    }

    /** Returns the freshest available verdict snapshot (may be null if none yet). */
    public static Verdict getVerdictFast(Context ctx) {
        return getFreshOrCached(ctx);
    }

    /** Returns in-memory verdict if still within TTL, else attempts persisted copy (if in sync). */
    private static Verdict getFreshOrCached(Context ctx) {
        Verdict v = sVerdict;
        long now = System.currentTimeMillis();
        // Probed on every fast call, so turning a VPN on or off makes both caches unusable until a
        // new verdict with the same VPN state is computed.
        boolean vpnNow = isVpnActive(ctx);

        // TTL check: a verdict 23 h old is used, one 24 h old is not. If the clock moves back, the
        // difference is negative and the verdict still counts as fresh.
        if (v != null && (now - v.timestampMs) < VERDICT_TTL_MS && v.vpn == vpnNow) return v;

        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long savedTime = sp.getLong(K_TIME, 0L);
        // savedTime 0 means nothing was ever saved, because save always writes K_TIME from a real
        // clock reading.
        if (savedTime > 0 && (now - savedTime) < VERDICT_TTL_MS) {
            boolean cachedVpn = sp.getBoolean(K_VPN, false);
            if (cachedVpn == vpnNow) {
                Verdict pv = new Verdict();
                // These defaults apply only if K_TIME exists without the other keys; save writes
                // every key in the same batch.
                pv.allowAds = sp.getBoolean(K_ALLOW, true);
                pv.reason = sp.getString(K_REASON, "OK");
                pv.ipIso = sp.getString(K_IP_ISO, "");
                pv.simIso = sp.getString(K_SIM_ISO, "");
                pv.netIso = sp.getString(K_NET_ISO, "");
                pv.vpn = cachedVpn;
                pv.timestampMs = savedTime;
                // Promoted to memory so the next fast call skips the prefs read.
                sVerdict = pv;
                return pv;
            }
        }
        // Returned both when nothing is stored or expired and when the stored VPN state differs
        // from the current one.
        return null;
    }

    /**
     * Blocking variant with timeout. Use only for rare synchronous scenarios.
     * Returns the computed & persisted verdict, or null on timeout or failure.
     */
    public static Verdict resolveBlocking(Context ctx, long timeoutMs) {
        final WeakReference<Context> weak = new WeakReference<>(ctx.getApplicationContext());
        // Counted down in finally, so the waiter wakes on success, on a null context and on an
        // exception alike.
        final CountDownLatch latch = new CountDownLatch(1);
        // One-slot array because the lambda can capture only effectively final locals but must
        // hand back a result.
        final Verdict[] holder = new Verdict[1];
        Thread t = new Thread(() -> {
            try {
                Context c = weak.get();
                if (c != null) {
                    Verdict v = computeVerdict(c);
                    save(c, v);
                    sVerdict = v;
                    holder[0] = v;
                }
            } catch (Throwable ignored) {
            } finally {
                latch.countDown();
            }
        }, "GeoGate-ResolveBlocking");
        t.start();
        try {
            // Returns after timeoutMs even if the worker is still running; that worker still saves
            // and caches its verdict later. An interrupt also ends the wait early.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        return holder[0]; // might be null if timed out; caller may treat as fallback
    }

    /* =======================================================================================
     * Core: compute + persist
     * ======================================================================================= */

    // Persist verdict snapshot into PREFS for restart continuity.
    private static void save(Context ctx, Verdict v) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // All fields go in one editor batch, so a reader sees a whole snapshot; K_TIME above 0
        // marks that the set exists.
        sp.edit()
          .putBoolean(K_ALLOW, v.allowAds)
          .putString(K_REASON, v.reason)
          .putString(K_IP_ISO, nullToEmpty(v.ipIso))
          .putString(K_SIM_ISO, nullToEmpty(v.simIso))
          .putString(K_NET_ISO, nullToEmpty(v.netIso))
          .putBoolean(K_VPN, v.vpn)
          .putLong(K_TIME, v.timestampMs)
          .apply();
    }

    private static Verdict computeVerdict(Context ctx) {
        Verdict v = new Verdict();
        // Timestamp taken before the HTTP call, so the TTL counts from the start of resolution,
        // not its end.
        v.timestampMs = System.currentTimeMillis();

        // Collect lightweight signals (non-blocking except IP call inside fetchIpIso()).
        v.vpn   = isVpnActive(ctx);
        v.simIso = getSimIso(ctx);
        v.netIso = getNetworkIso(ctx);
        // Done last as it is the only step that blocks, up to the HTTP timeouts.
        v.ipIso  = fetchIpIso(); // HTTP call (may return "")

        // Policy evaluation (deny-list + fail-closed rules for VPN)
        v.allowAds = evaluateAllow(v);

        return v;
    }

    private static boolean evaluateAllow(Verdict v) {
        // Deny if ANY known country is in blocked set.
        if (isBlockedIso(v.ipIso) || isBlockedIso(v.simIso) || isBlockedIso(v.netIso)) {
            v.reason = "BLOCKED_COUNTRY";
            return false;
        }

        // VPN fail-closed policy. If VPN active and we have no country signals whatsoever
        // (all blank), deny ads.
        if (v.vpn) {
            // Under VPN one known, unblocked country is enough to allow: ip "", sim "DE", net ""
            // gives OK.
            boolean anyKnown = !(isEmptyIso(v.ipIso) && isEmptyIso(v.simIso) && isEmptyIso(v.netIso));
            if (!anyKnown) {
                v.reason = "VPN_FAIL_CLOSED";
                return false;
            }
        }

        v.reason = "OK";
        return true;
    }

    /* =======================================================================================
     * Signals / helpers
     * ======================================================================================= */

    /** Case-insensitive deny-list membership check for an ISO‑2 code. */
    private static boolean isBlockedIso(String code) {
        // Null and empty never count as blocked; input case does not matter because it is
        // uppercased here.
        return code != null && !code.isEmpty() && BLOCKED.contains(code.toUpperCase(Locale.US));
    }

    private static boolean isEmptyIso(String s) {
        return s == null || s.isEmpty();
    }

    /** Lightweight VPN transport detection (best-effort, may miss some configurations). */
    private static boolean isVpnActive(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network is checked; a missing service, network or capabilities, or
            // any exception, counts as no VPN.
            if (cm == null) return false;
            Network active = cm.getActiveNetwork();
            if (active == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(active);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Throwable ignore) {
            return false;
        }
    }

    /** SIM country ISO (two-letter) or empty string if unavailable. */
    private static String getSimIso(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm != null ? tm.getSimCountryIso() : null;
            // Trimmed and uppercased to match BLOCKED and the stored form.
            return iso == null ? "" : iso.trim().toUpperCase(Locale.US);
        } catch (Throwable ignore) {
            return "";
        }
    }

    /** Current network (registered) country ISO or empty if unavailable. */
    private static String getNetworkIso(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm != null ? tm.getNetworkCountryIso() : null;
            // Normalized the same way as the SIM country so both compare against BLOCKED alike.
            return iso == null ? "" : iso.trim().toUpperCase(Locale.US);
        } catch (Throwable ignore) {
            return "";
        }
    }

    /**
     * IP geolocation lookup against ipwho.is.
     * Expected minimal JSON shape: {"country_code":"US","success":true}
     * Tolerant: returns "" on any error (network off, timeouts, success=false, missing key, parse error).
     */
    private static String fetchIpIso() {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            URL url = new URL(IP_ENDPOINT);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);
            // getResponseCode sends the request; any status but 200 gives an empty country.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "IP lookup HTTP " + code);
                return "";
            }
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder(256);
            String line;
            while ((line = br.readLine()) != null) sb.append(line);
            JSONObject root = new JSONObject(sb.toString());
            // Only an explicit success=false is rejected; a body without the key is treated as a
            // success.
            if (root.has("success") && !root.optBoolean("success", true)) return "";
            String iso = root.optString("country_code", "");
            // Trimmed and uppercased so it matches BLOCKED and the other country signals.
            return iso == null ? "" : iso.trim().toUpperCase(Locale.US);
        } catch (Throwable e) {
            Log.w(TAG, "fetchIpIso() failed: " + e.getMessage());
            return "";
        } finally {
            try { if (br != null) br.close(); } catch (Throwable ignore) {}
            // Runs on every path, including the early return for a non-200 status.
            if (conn != null) conn.disconnect();
        }
    }

    private static String nullToEmpty(String s) { return s == null ? "" : s; }

}
