package util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.ref.WeakReference;

/**
 * InAppUpdateHelper
 * ----------------------------------------------------------------------------
 * Thin wrapper around Google Play's in‑app update APIs (Play Core).
 *
 * Hosts (Activities) create an instance with a Callback and forward lifecycle + activity result
 * events. The class intentionally stays minimal: it does not pick update priority, UI grace periods,
 * or messaging (that is left to the caller through the callback interface).
 *
 * Supported flows:
 *  IMMEDIATE — full blocking flow; install occurs automatically after Play completes download.
 *  FLEXIBLE   — background download; if available we start the flow.
 *               If the download already completed in background we invoke onFlexibleDownloaded().
 *
 * Lifecycle expectations:
 *  - Call checkAndStartImmediate() / checkAndStartFlexible() when conditions are right (e.g. onStart / onResume / menu prompt).
 *  - Call onResume() to catch the case where a flexible download finished in background and we missed the state callback.
 *  - Call dispose() in onStop()/onDestroy() to unregister the listener.
 */
public final class InAppUpdateHelper {

    /** Callback surface implemented by the hosting Activity / coordinator. */
    public interface Callback {
        /** Flexible update download finished (install awaits completeUpdate()). */
        void onFlexibleDownloaded();
        /** No update currently available OR install already satisfied. */
        void onNoUpdate();
        /** Any error (network, API, missing activity). */
        void onError(Throwable t);
    }

    private static final String TAG = "InAppUpdateUnity";

    /** Request code for startUpdateFlowForResult(). */
    public static final int REQ_CODE_UPDATE = 9007;

    /**
     * Weak so the helper does not keep a finished Activity alive; startFlow reports an error if it
     * has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private final Callback callback;
    private AppUpdateManager appUpdateManager;

    // Install progress listener (FLEXIBLE): fires once the background download completes.
    private final InstallStateUpdatedListener stateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            // Every state change arrives here but only DOWNLOADED is acted on. onResume and
            // checkAndStartFlexible can report the same download, so the callback must tolerate
            // repeats.
            if (state.installStatus() == InstallStatus.DOWNLOADED && callback != null) {
                // User can now complete install — surface callback.
                callback.onFlexibleDownloaded();
            }
        }
    };

    /**
     * @param activity Hosting activity (weak ref retained to avoid leaks).
     * @param callback Callback implementation.
     */
    public InAppUpdateHelper(Activity activity, Callback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;

        // Application context, so the manager itself holds no reference to the Activity.
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        // Registered once per instance; dispose must be called to unregister it, or the listener
        // and its callback stay attached to the manager.
        appUpdateManager.registerListener(stateListener);
    }

    /* =========================================================================================
     * Public flow entry points
     * ========================================================================================= */

    /** Start an IMMEDIATE (blocking) update flow if offered; else triggers no-update callback. */
    public void checkAndStartImmediate() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener((AppUpdateInfo info) -> {
                    // Any availability other than UPDATE_AVAILABLE, including an update already in
                    // progress, ends in onNoUpdate.
                    if (isImmediateAllowed(info)) startFlow(info, AppUpdateType.IMMEDIATE);
                    else safeNoUpdate();
                })
                .addOnFailureListener(this::safeError);
    }

    /**
     * Start a FLEXIBLE (background) update flow if offered. Otherwise reports an already
     * downloaded update, or no update.
     */
    public void checkAndStartFlexible() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener((AppUpdateInfo info) -> {
                    // When a flexible flow cannot start, a download that already finished in the
                    // background is still reported here.
                    if (isFlexibleAllowed(info)) startFlow(info, AppUpdateType.FLEXIBLE);
                    else maybeCompleteIfAlreadyDownloaded(info);
                })
                .addOnFailureListener(this::safeError);
    }

    /**
     * onResume() — safety net for the case where the app returned from background after the
     * download finished without the listener firing. Safe to call repeatedly.
     */
    public void onResume() {
        if (appUpdateManager == null) return;
        // Each call runs a fresh asynchronous query, so its result may arrive after callbacks from
        // other checks.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::maybeCompleteIfAlreadyDownloaded)
                .addOnFailureListener(this::safeError);
    }

    /** Unregister listener; call from onStop()/onDestroy() to avoid leaks. */
    public void dispose() {
        if (appUpdateManager != null) {
            // Errors are ignored so teardown never throws.
            try { appUpdateManager.unregisterListener(stateListener); } catch (Throwable ignored) {}
        }
    }

    /* =========================================================================================
     * Activity result bridging
     * ========================================================================================= */

    /**
     * Bridge for Activity.onActivityResult (only REQ_CODE_UPDATE handled). Non-OK results are
     * treated as cancellations / failures and logged; a retry is left to the caller UX layer.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_UPDATE) {
            // Results are only logged; no callback fires for a cancel or failure, so the caller
            // sees nothing unless it checks again.
            if (resultCode != Activity.RESULT_OK) {
                Log.w(TAG, "Update canceled/failed: " + resultCode);
            } else {
                Log.d(TAG, "Update flow accepted");
            }
        }
    }

    /**
     * Complete a FLEXIBLE update after download.
     * Safe no-op if manager not initialized.
     */
    public void completeFlexibleUpdate() {
        if (appUpdateManager == null) return;
        // completeUpdate installs the downloaded update and restarts the app; only a failure is
        // reported back.
        appUpdateManager.completeUpdate().addOnFailureListener(this::safeError);
    }

    /* =========================================================================================
     * Internals
     * ========================================================================================= */

    /** IMMEDIATE eligibility check. */
    private boolean isImmediateAllowed(AppUpdateInfo info) {
        // Both are required: an available update and Play allowing this update type for it.
        return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
    }

    /** FLEXIBLE eligibility check. */
    private boolean isFlexibleAllowed(AppUpdateInfo info) {
        return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);
    }

    /**
     * If a FLEXIBLE download has already completed, surface it (or call onNoUpdate() when nothing
     * is pending).
     */
    private void maybeCompleteIfAlreadyDownloaded(AppUpdateInfo info) {
        // Reported even when this instance never started the flow, so a download from an earlier
        // session still surfaces.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            if (callback != null) callback.onFlexibleDownloaded();
        } else if (info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            // A download under way or an update on offer is not "no update".
            safeNoUpdate();
        }
    }

    /**
     * Launch the Play update flow (IMMEDIATE or FLEXIBLE). Response arrives in Activity.onActivityResult
     * → forwarded to handleActivityResult().
     */
    private void startFlow(AppUpdateInfo info, int type) {
        Activity activity = activityRef.get();
        if (activity == null) {
            // Reported as an error rather than thrown, keeping the Task success listener free of
            // exceptions.
            safeError(new IllegalStateException("Activity is null"));
            return;
        }
        try {
            // The outcome comes through the host's onActivityResult with REQ_CODE_UPDATE, which
            // must be forwarded to handleActivityResult.
            appUpdateManager.startUpdateFlowForResult(info, type, activity, REQ_CODE_UPDATE);
        } catch (Exception e) {
            // Covers failures to launch the Play intent, such as IntentSender.SendIntentException.
            safeError(e);
        }
    }

    /* =========================================================================================
     * Callback guards
     * ========================================================================================= */
    private void safeNoUpdate() { if (callback != null) callback.onNoUpdate(); }
    private void safeError(Throwable t) {
        // Logged even when no callback is set, so errors are never fully silent.
        Log.e(TAG, "In-app update error", t);
        if (callback != null) callback.onError(t);
    }
}
