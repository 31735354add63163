// Test-only hooks of the Play Core update stand-in: the installed and offered versions, a failing query.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;

public final class UpdateStoreForTests {
    public static void reset() {
        AppUpdateManager.storeVersionCode = 0;
        AppUpdateManager.infoFailure = null;
        AppUpdateManager.installedVersionCode = 0;
        AppUpdateManager.status = InstallStatus.UNKNOWN;
        AppUpdateManager.listeners.clear(); // listeners of helpers that other tests left registered
    }

    public static void versions(long installed, long offered) {
        AppUpdateManager.installedVersionCode = installed;
        AppUpdateManager.storeVersionCode = offered;
    }

    public static void fail(Exception e) { AppUpdateManager.infoFailure = e; }
}
