// Stand-in for Play Core's AppUpdateManager: the store offers no update unless test code sets one.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play Core, a flexible update reports DOWNLOADING and then DOWNLOADED at once, without
 * waiting for the user to accept. completeUpdate does not restart the app; it records the store
 * version as installed, publishes INSTALLING and INSTALLED, and then returns to UNKNOWN.
 */
public class AppUpdateManager {
    /** Test hook: the versionCode the store offers; 0 means none. */
    static long storeVersionCode;
    /** Test hook: when set, getAppUpdateInfo fails with it. */
    static Exception infoFailure;
    /** versionCode installed by completeUpdate; 0 means the package's own. */
    static long installedVersionCode;
    static int status = InstallStatus.UNKNOWN;
    static final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    AppUpdateManager(Context context) { this.context = context; }

    public void registerListener(InstallStateUpdatedListener l) { listeners.add(l); }
    public void unregisterListener(InstallStateUpdatedListener l) { listeners.remove(l); }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        if (infoFailure != null) return Tasks.forException(infoFailure);
        try {
            long installed = installedVersionCode != 0 ? installedVersionCode
                    : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            int availability = storeVersionCode > installed
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
            return Tasks.forResult(new AppUpdateInfo(availability, status));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Opens the store's update screen for a result; a flexible download then runs in the background. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(type)) return false;
        activity.startActivityForResult(new Intent("com.google.android.play.core.UPDATE").putExtra("type", type), requestCode);
        if (type == AppUpdateType.FLEXIBLE) {
            main.post(() -> publish(InstallStatus.DOWNLOADING));
            main.post(() -> publish(InstallStatus.DOWNLOADED));
        }
        return true;
    }

    public Task<Void> completeUpdate() {
        if (status != InstallStatus.DOWNLOADED) return Tasks.forException(new IllegalStateException("No downloaded update"));
        installedVersionCode = storeVersionCode;
        main.post(() -> {
            publish(InstallStatus.INSTALLING);
            publish(InstallStatus.INSTALLED);
            status = InstallStatus.UNKNOWN;
        });
        return Tasks.forResult(null);
    }

    private static void publish(int s) {
        status = s;
        for (InstallStateUpdatedListener l : new ArrayList<>(listeners)) l.onStateUpdate(new InstallState(s));
    }
}
