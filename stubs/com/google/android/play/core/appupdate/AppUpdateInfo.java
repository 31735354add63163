// Stand-in for Play Core's AppUpdateInfo.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {
    private final int availability, status;

    AppUpdateInfo(int availability, int status) { this.availability = availability; this.status = status; }

    public int updateAvailability() { return availability; }
    public int installStatus() { return status; }

    /** Either type may start while an update is available and no download is under way. */
    public boolean isUpdateTypeAllowed(int type) {
        return availability == UpdateAvailability.UPDATE_AVAILABLE && status == InstallStatus.UNKNOWN;
    }
}
