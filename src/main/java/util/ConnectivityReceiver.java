/*
 * Turns connectivity broadcasts into change events by re-reading the monitor's online state and
 * calling its listener only when the state differs from the last one seen.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectivityReceiver extends BroadcastReceiver {
    final NetworkMonitor monitor;
    private boolean lastOnline;
    ConnectivityReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
        // Sets the starting state at construction, so a broadcast that matches it reports nothing.
        this.lastOnline = monitor.isOnline();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean nowOnline = monitor.isOnline();
        if (nowOnline != lastOnline) {
            lastOnline = nowOnline;
            if (nowOnline) {
                if (monitor.listener != null) monitor.listener.onNetworkAvailable();
            } else {
                if (monitor.listener != null) monitor.listener.onNetworkLost();
            }
        }
    }
}
