// Test-only hooks of the Play Core update stand-in: the installed and offered versions, a failing query.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;

import java.util.List;

public final class UpdateStoreForTests {
    public static void reset() throws ReflectiveOperationException {
        AppUpdateManager.storeVersionCode = 0;
        AppUpdateManager.infoFailure = null;
        AppUpdateManager.installedVersionCode = 0;
        AppUpdateManager.status = InstallStatus.UNKNOWN;
        // Listeners of helpers other tests left registered (the list is private to the stand-in).
        var f = AppUpdateManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
    }

    public static void versions(long installed, long offered) {
        AppUpdateManager.installedVersionCode = installed;
        AppUpdateManager.storeVersionCode = offered;
    }

    public static void fail(Exception e) { AppUpdateManager.infoFailure = e; }
}
