/*
 * Reports connectivity changes to a listener. start registers a ConnectivityReceiver for the
 * connectivity broadcast on the application context, and stop unregisters it. isOnline reads the
 * active network on demand.
 */
package util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes (android.net.conn.CONNECTIVITY_CHANGE) between start and stop and
 * tells the listener once per transition. The starting state is not reported: callers read
 * isOnline() after start.
 */
public final class NetworkMonitor {
    public interface Listener {
        void onNetworkAvailable();
        void onNetworkLost();
    }

    private final Context context;
    /**
     * Package-private, so the receiver, which is given this monitor, can call the listener.
     */
    final Listener listener;
    private ConnectivityReceiver receiver;

    public NetworkMonitor(Context context, Listener listener) {
        // Keeps the application context, so the monitor does not hold on to the caller's activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        // A second start without a stop in between does nothing.
        if (receiver != null) return;
        receiver = new ConnectivityReceiver(this);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        if (receiver == null) return;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that is ignored here.
        try { context.unregisterReceiver(receiver); } catch (IllegalArgumentException ignored) {}
        receiver = null;
    }

    @SuppressWarnings("deprecation")
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // With no active network, info is null and this counts as offline.
        return info != null && info.isConnected();
    }
}
