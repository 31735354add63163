// Stand-in for Firebase Remote Config: XML defaults, values fetched from a "server" that test code fills.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class FirebaseRemoteConfig {
    /** Test hook: the server's parameter values, activated by fetchAndActivate. */
    static final Map<String, String> serverValues = new HashMap<>();
    /** Test hook: set to null to start over with a fresh instance. */
    static FirebaseRemoteConfig instance;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) { this.app = app; }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(FirebaseApp.getInstance());
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) { return Tasks.forResult(null); }

    /**
     * Reads a {@code <defaultsMap><entry><key/><value/></entry>...</defaultsMap>} XML resource. As
     * the real call does in the background, the defaults are stored later (on the main looper).
     */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        TaskCompletionSource<Void> stored = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> storeDefaults(xmlResId, stored));
        return stored.getTask();
    }

    private void storeDefaults(int xmlResId, TaskCompletionSource<Void> stored) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser p = app.getApplicationContext().getResources().getXml(xmlResId)) {
            String tag = null, key = null, value = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    tag = p.getName();
                    if ("value".equals(tag)) value = "";
                } else if (e == XmlPullParser.END_TAG) {
                    if ("entry".equals(p.getName())) {
                        if (key != null && value != null) parsed.put(key, value);
                        key = value = null;
                    }
                    tag = null;
                } else if (e == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = p.getText();
                    else if ("value".equals(tag)) value = p.getText();
                }
            }
        } catch (Exception ex) {
            stored.setException(ex);
            return;
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        stored.setResult(null);
    }

    /** Result is true when the fetched values differ from the active ones (and were activated). */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        synchronized (serverValues) { fetched = new HashMap<>(serverValues); }
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String v = active.get(key);
        if (v == null) v = defaults.get(key);
        return v != null ? v : "";
    }

    public synchronized long getLong(String key) {
        for (String v : sources(key)) {
            if (v == null) continue;
            try { return Long.parseLong(v.trim()); } catch (NumberFormatException ignored) {}
        }
        return 0L;
    }

    public synchronized boolean getBoolean(String key) {
        for (String v : sources(key)) {
            if (v == null) continue;
            if (TRUE.matcher(v.trim()).matches()) return true;
            if (FALSE.matcher(v.trim()).matches()) return false;
        }
        return false;
    }

    /** The active value, then the default; a source whose value does not parse falls through to the next. */
    private String[] sources(String key) { return new String[] {active.get(key), defaults.get(key)}; }
}
