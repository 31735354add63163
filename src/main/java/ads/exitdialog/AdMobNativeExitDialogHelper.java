/*
 * Drives one full-screen native exit view found in the Activity layout: it binds that view once,
 * loads a native ad from a rotating list of ad unit ids, and shows or hides it on request. Every
 * state change goes through runOnUi, so the id list, current index and flags are only touched on
 * the main thread. The view reports back through a listener installed in bindView: a load sets
 * loaded, a failure advances to the next id and loads again, and a close may trigger reloadNext.
 * Call setNativeIds before LoadAllInterstititalsOnStart, because loading with an empty list only
 * logs and returns.
 */
package ads.exitdialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper để quản lý Native Fullscreen Exit cho AdMob (màn Exit).
 * - Bind vào AdMobNativeExitDialog trong layout Exit.
 * - CHỈ hỗ trợ NATIVE (không interstitial, không open, không tự gọi CallInterstitial ở onStart).
 * - Cho phép gọi lúc nào cũng được (tự đảm bảo chạy trên UI thread).
 */
public class AdMobNativeExitDialogHelper {

    private static final String TAG = "NativeExitHelper";

    /**
     * Callbacks passed on to the owner; ImageUseInterstitialFinished is fired when a load fails,
     * not when an ad finishes showing.
     */
    public interface InterstitialHelperInterface {
        void OnNativeLoaded();
        void ImageUseInterstitialFinished();
        void InterstitialClosed();
        void OnNativeOpened();
    }

    /**
     * Main-thread handler that runOnUi posts to when a caller is on another thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Weak so the helper does not keep a finished Activity alive; onDestroy sets it to null, after
     * which reloadNext and tryNextAfterFail do nothing.
     */
    private WeakReference<Activity> activityRef;
    private InterstitialHelperInterface callbacks;
    private AdMobNativeExitDialog nativeExitView;

    // ====== NATIVE ids ======
    private final List<String> nativeIds = new ArrayList<>();
    /**
     * Position in nativeIds of the id being loaded; it is reset to 0 whenever the list is replaced
     * and wraps with modulo when advanced.
     */
    private int currentIdx = 0;

    // ====== trạng thái ======
    private volatile boolean isLoading = false;
    /**
     * showed is written on open and close but never read here; isShowed asks the view for its
     * visibility instead.
     */
    private volatile boolean showed = false;
    private volatile boolean loaded = false;

    /**
     * When true, closing the ad starts loading the next id so a fresh ad is ready for the next
     * show.
     */
    private boolean autoReloadOnClose = false;

    public AdMobNativeExitDialogHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /** Có auto-load ID tiếp theo khi user đóng màn không. (mặc định false cho Exit) */
    public void setAutoReloadOnClose(boolean autoReload) { this.autoReloadOnClose = autoReload; }

    /** Gán danh sách native id cho Exit. */
    public void setNativeIds(List<String> ids) {
        // Replacing the list and resetting the index in one UI-thread block keeps currentIdx
        // inside the bounds of the new list.
        runOnUi(() -> {
            nativeIds.clear();
            if (ids != null) nativeIds.addAll(ids);
            currentIdx = 0;
        });
    }

    public boolean hasAnyNativeId() {
        return !nativeIds.isEmpty();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interfaceCallbacks) {
        this.callbacks = interfaceCallbacks;
    }

    /** Gọi sau setNativeIds(...) để bind view & preload native. */
    public void LoadAllInterstititalsOnStart() {
        runOnUi(this::loadOrBindViewAndStart);
    }

    /**
     * Hiển thị ngay nếu đã loaded; nếu chưa, bắt đầu preload rồi trả false.
     * CHỈ dùng trên Exit; sẽ tự chuyển về UI thread nếu cần.
     */
    public boolean CallInterstitial(Activity activity, String unused) {
        // Decided on the calling thread, so the answer matches what the block does even when it
        // is only posted from another thread.
        final boolean show = loaded;
        runOnUi(() -> {
            if (nativeExitView == null) bindView(activity);
            // Shows only after a successful load; otherwise it starts loading the current id and
            // reports false so the caller can fall back.
            if (show && loaded) {
                nativeExitView.showInterstitial();
                showed = true;
            } else if (!show) {
                // Chưa sẵn sàng -> preload rồi báo false
                startLoadCurrent(activity);
            }
        });
        return show;
    }

    /** Load ID kế tiếp (xoay vòng). */
    public void reloadNext() {
        runOnUi(() -> {
            if (nativeIds.isEmpty()) return;
            // Wraps around, e.g. with 3 ids and currentIdx 2 the next index is (2+1)%3 = 0.
            currentIdx = (currentIdx + 1) % nativeIds.size();
            Activity a = activityRef != null ? activityRef.get() : null;
            if (a != null && !a.isFinishing()) startLoadCurrent(a);
        });
    }

    /** Đóng full-screen (ẩn root). */
    public void closeAdmobNative() {
        runOnUi(() -> {
            // Checking visibility first means showed is only cleared when something was actually
            // on screen.
            if (nativeExitView != null && nativeExitView.isVisible()) {
                nativeExitView.closeInterstitial();
                showed = false;
            }
        });
    }

    public boolean isShowed() {
        // Reads the live view visibility, so it stays correct even if the view was closed without
        // passing through this helper.
        return nativeExitView != null && nativeExitView.isVisible();
    }

    public boolean isLoading() { return isLoading; }

    public void onDestroy() {
        runOnUi(() -> {
            if (nativeExitView != null) {
                nativeExitView.onDestroy();
                nativeExitView = null;
            }
            // Clearing the Activity and callbacks stops later listener events from reaching the
            // owner or starting new loads.
            activityRef = null;
            callbacks = null;
            isLoading = false;
            showed = false;
            loaded = false;
        });
    }

    /** Helper cho Activity forward onBackPressed() — đóng native nếu đang hiện. */
    public boolean onBackPressed() {
        // The visibility check runs on the calling thread, so true is returned at once even though
        // the close itself may be posted.
        if (nativeExitView != null && nativeExitView.isVisible()) {
            runOnUi(() -> {
                if (nativeExitView != null) nativeExitView.closeInterstitial();
                showed = false;
            });
            return true;
        }
        return false;
    }

    // ====== INTERNAL ======

    private void loadOrBindViewAndStart() {
        Activity a = activityRef != null ? activityRef.get() : null;
        // Skips binding and loading for an Activity that is gone or finishing.
        if (a == null || a.isFinishing()) return;
        bindView(a);
        startLoadCurrent(a);
    }

    private void bindView(Activity a) {
        // Binds only once; later calls reuse the same view and listener.
        if (nativeExitView != null) return;

        // The view must already be in the Activity content layout; if it is missing, every later
        // load or show quietly does nothing.
        nativeExitView = a.findViewById(R.id.native_exit_dialog);
        if (nativeExitView == null) {
            Log.w(TAG, "native_exit_dialog view not found in layout");
            return;
        }

        // Luôn bind bằng Activity
        nativeExitView.bind(a);

        // Listener that keeps the loading and loaded flags in step with the view and forwards
        // events to callbacks.
        nativeExitView.setAdMobNativeFullScreenInterface(new AdMobNativeExitDialog.AdMobNativeFullScreenInterface() {
            @Override public void onInterstitalShown() { /* no-op */ }

            @Override
            public void onInterstitialClosed() {
                showed = false;
                if (callbacks != null) callbacks.InterstitialClosed();
                // Runs only when autoReloadOnClose is set, which ExitAdsManager turns off.
                if (autoReloadOnClose) reloadNext();
            }

            @Override
            public void onInterstitialFailedToLoad() {
                isLoading = false;
                loaded = false;
                if (callbacks != null) callbacks.ImageUseInterstitialFinished();
                // On failure the next id in the list is tried, wrapping back to the first after
                // the last.
                tryNextAfterFail();
            }

            @Override
            public void onInterstitialLoaded() {
                isLoading = false;
                loaded = true;
                if (callbacks != null) callbacks.OnNativeLoaded();
            }

            @Override
            public void onNativeOpened() {
                if (callbacks != null) callbacks.OnNativeOpened();
            }
        });
    }

    private void startLoadCurrent(Activity a) {
        if (nativeExitView == null) bindView(a);
        // A second check is needed because bindView leaves the view null when the layout lacks it.
        if (nativeExitView == null) return;
        if (nativeIds.isEmpty()) {
            Log.d(TAG, "No native IDs configured for Exit.");
            return;
        }
        // loaded is cleared before the request so a show cannot use an ad from an earlier load
        // while the new one is in flight.
        isLoading = true;
        loaded = false;
        String id = nativeIds.get(currentIdx);
        nativeExitView.loadNativeAd(a, id);
    }

    private void tryNextAfterFail() {
        Activity a = activityRef != null ? activityRef.get() : null;
        if (a == null || a.isFinishing() || nativeIds.isEmpty()) return;
        // Same wrap-around step as reloadNext, taken after a failed load.
        currentIdx = (currentIdx + 1) % nativeIds.size();
        startLoadCurrent(a);
    }

    private void runOnUi(Runnable r) {
        // Runs inline on the main thread so results written by the block are visible right away;
        // from other threads the block is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
