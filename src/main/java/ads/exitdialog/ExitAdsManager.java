/*
 * Chooses and shows one exit screen per showExit call by walking an ordered pattern of steps
 * (native, banner with an index, or no-ad) and taking the first that can be displayed. Native ads
 * go through an AdMobNativeExitDialogHelper that rotates its own id list. Banners are preloaded as
 * one medium-rectangle AdView per id, kept in parallel lists indexed like bannerExitIds. init must
 * run first: it fills the id lists, starts the native preload and sizes the banner lists before
 * the delayed banner preload. A banner is shown inside a reusable full-screen dialog, and when
 * every step fails, a dialog without an ad is shown. The dialogs offer exit, rate and close
 * buttons.
 */
package ads.exitdialog;

import ads.AdIds;
import ads.model.ExitType;
import ads.utils.Constants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.unity3d.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Exit Ads Manager:
 * - Hỗ trợ LIST Native & LIST Banner (cache theo index).
 * - Chuỗi ưu tiên (ExitStep) có thể nhắm index cụ thể:
 *      NATIVE:0 / NATIVE:1 / BANNER:0 / BANNER:2 ...
 *      (null => theo thứ tự hoặc bất kỳ index khả dụng)
 */
public final class ExitAdsManager {

    private static final String TAG = "ExitAdsManager";

    // ===== Pattern & Cursor =====
    public static final class ExitStep {
        public final ExitType type;     // NATIVE | BANNER | NOAD
        /**
         * For BANNER steps a non-null index picks that slot in bannerExitIds; NATIVE steps ignore
         * it because the helper picks its own id.
         */
        public final Integer index;     // null = theo thứ tự / bất kỳ, hoặc index cụ thể (0..n-1)
        public ExitStep(ExitType type, Integer index) { this.type = type; this.index = index; }
        public static ExitStep any(ExitType t) { return new ExitStep(t, null); }
        public static ExitStep of(ExitType t, int idx) { return new ExitStep(t, idx); }
        @Override public String toString() { return type + (index == null ? ":*" : ":" + index); }
    }

    /**
     * RESTART_EACH_SHOW walks the pattern from step 0 on every call; ROUND_ROBIN resumes after the
     * step that last succeeded.
     */
    public enum CursorMode { RESTART_EACH_SHOW, ROUND_ROBIN }

    private final List<ExitStep> pattern = new ArrayList<>();
    private CursorMode cursorMode = CursorMode.RESTART_EACH_SHOW;
    /**
     * Pattern position to start from next time; only used and updated in ROUND_ROBIN mode and
     * reset by setPattern.
     */
    private int cursor = 0;

    // ===== Core Refs =====
    private final WeakReference<Activity> activityRef;
    private final Handler ui = new Handler(Looper.getMainLooper());

    // ===== Native =====
    private AdMobNativeExitDialogHelper nativeHelper;     // manages index list internally
    /**
     * Set by the helper's OnNativeLoaded callback; tryShowNative skips the native step until it is
     * true.
     */
    private volatile boolean nativeLoaded = false;
    private final List<String> nativeExitIds = new ArrayList<>();

    // ===== Banner (list) =====
    private final List<String> bannerExitIds = new ArrayList<>();
    /**
     * Parallel to bannerExitIds and bannerLoaded: slot i holds the AdView for id i, or null until
     * preloadBannerAt creates it.
     */
    private final List<AdView> bannerViews = new ArrayList<>();
    /**
     * Load state per banner slot, written from the SDK callbacks through runOnUi.
     */
    private final List<Boolean> bannerLoaded = new ArrayList<>();

    // ===== Banner dialog & no-ad dialog =====
    private Dialog bannerDialog;
    private Dialog noAdDialog;

    /**
     * Set before the cleanup is posted so that any work already queued sees it and returns early.
     */
    private volatile boolean destroyed = false;

    // ===== ctor =====
    public ExitAdsManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);

        // Pattern mặc định: Native, Banner, cuối cùng là NOAD
        pattern.add(ExitStep.of(ExitType.NATIVE, 0));
        pattern.add(ExitStep.of(ExitType.NATIVE, 1));
        pattern.add(ExitStep.of(ExitType.BANNER, 0));
        pattern.add(ExitStep.of(ExitType.BANNER, 1));
        // NOAD always counts as enabled and shown, so the default pattern never reaches the
        // fallback after the loop.
        pattern.add(ExitStep.any(ExitType.NOAD));
    }

    // ===== Public config =====
    public void setPattern(List<ExitStep> newPattern) {
        pattern.clear();
        pattern.addAll(newPattern);
        // Resets the cursor so an index from the old pattern is never used against a shorter list.
        cursor = 0;
    }
    /**
     * Returns a copy, so changes to the returned list do not change the pattern.
     */
    public List<ExitStep> getPattern() { return new ArrayList<>(pattern); }
    /**
     * A null mode falls back to the default RESTART_EACH_SHOW.
     */
    public void setCursorMode(CursorMode mode) { cursorMode = (mode == null ? CursorMode.RESTART_EACH_SHOW : mode); }

    // ===== Lifecycle =====

    /** Khởi tạo dịch vụ từ AdIds (đọc nativeExitAds & bannerExitAds). */
    public void init(AdIds ids) {
        runOnUi(() -> {
            Activity a = activityRef.get();
            if (a == null || a.isFinishing() || destroyed) return;

            // Native: setup helper & preload
            nativeLoaded = false;
            nativeExitIds.clear();
            if (ids.nativeExitAds != null) nativeExitIds.addAll(ids.nativeExitAds);

            // The helper is created once, then given the new ids and asked to bind its view and
            // start loading.
            ensureNativeHelper(a);
            nativeHelper.setNativeIds(nativeExitIds);
            nativeHelper.LoadAllInterstititalsOnStart(); // preload cho màn Exit

            // Banner: cấu hình list và preload tất cả (có delay)
            bannerExitIds.clear();
            if (ids.bannerExitAds != null) bannerExitIds.addAll(ids.bannerExitAds);

            // Old AdViews are detached and destroyed before the lists are rebuilt with one
            // null/false slot per id, so preloadBannerAt finds an empty slot for each index.
            destroyAllBanners();
            bannerViews.clear();
            bannerLoaded.clear();
            for (int i = 0; i < bannerExitIds.size(); i++) {
                bannerViews.add(null);
                bannerLoaded.add(false);
            }
            // Banners start loading 1200 ms after the native preload; preloadAllBanners checks the
            // Activity again when it runs.
            ui.postDelayed(this::preloadAllBanners, 1200);
        });
    }

    /** Cập nhật danh sách ID động (Native & Banner); reInit = true thì khởi tạo lại. */
    public void updateIds(AdIds ids, boolean reInit) {
        runOnUi(() -> {
            // Native
            nativeExitIds.clear();
            if (ids.nativeExitAds != null) nativeExitIds.addAll(ids.nativeExitAds);
            if (nativeHelper != null) nativeHelper.setNativeIds(nativeExitIds);

            // Banner
            bannerExitIds.clear();
            if (ids.bannerExitAds != null) bannerExitIds.addAll(ids.bannerExitAds);
            // The parallel lists keep one slot per id, so a pending preload and the steps stay in
            // range; a dropped slot's AdView is detached and destroyed.
            while (bannerViews.size() < bannerExitIds.size()) { bannerViews.add(null); bannerLoaded.add(false); }
            while (bannerViews.size() > bannerExitIds.size()) {
                AdView v = bannerViews.remove(bannerViews.size() - 1);
                bannerLoaded.remove(bannerLoaded.size() - 1);
                if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
                if (v != null) v.destroy();
            }
            // init clears and refills the same lists from ids, so the copies made above are made
            // again.
            if (reInit) init(ids);
        });
    }

    /** Show exit theo pattern & cursor. Chỉ hiện 1 lần cho mỗi lần gọi. */
    public void showExit() {
        runOnUi(() -> {
            Activity a = activityRef.get();
            if (a == null || a.isFinishing() || destroyed) return;

            // An empty pattern has no steps to try, so the dialog without an ad is shown.
            if (pattern.isEmpty()) { showNoAd(); return; }

            // E.g. in ROUND_ROBIN with 5 steps and cursor 3, the loop tries steps 3, 4, 0, 1, 2.
            int start = (cursorMode == CursorMode.ROUND_ROBIN) ? cursor : 0;
            int n = pattern.size();

            for (int i = 0; i < n; i++) {
                // The modulo wraps the walk so every step is tried once per call.
                int idx = (start + i) % n;
                ExitStep step = pattern.get(idx);

                // Steps without ids or with an index out of range are skipped without trying to
                // show anything.
                if (!isStepEnabled(step)) continue;
                if (tryShow(step)) {
                    if (cursorMode == CursorMode.ROUND_ROBIN) {
                        // If step 4 of 5 succeeds, the cursor becomes (4+1)%5 = 0 for the next
                        // call.
                        cursor = (idx + 1) % n; // tiếp tục từ bước kế tiếp lần sau
                    }
                    return;
                }
            }
            // Không quảng cáo nào hiển thị được
            showNoAd();
        });
    }

    /**
     * True if the native ad or any banner slot has finished loading.
     */
    public boolean hasLoadedExitAd() {
        if (nativeLoaded) return true;
        for (int i = 0; i < bannerLoaded.size(); i++) {
            if (Boolean.TRUE.equals(bannerLoaded.get(i))) return true;
        }
        return false;
    }

    /** Giải phóng tài nguyên. */
    public void destroy() {
        // Set at once rather than inside the posted block, so calls made between now and the
        // cleanup already see it.
        destroyed = true;
        runOnUi(() -> {
            if (nativeHelper != null) {
                // Helper errors during teardown are swallowed so that banners and dialogs are
                // still cleaned up.
                try { nativeHelper.onDestroy(); } catch (Throwable ignored) {}
                nativeHelper = null;
            }
            destroyAllBanners();
            safeDismiss(bannerDialog); bannerDialog = null;
            safeDismiss(noAdDialog);   noAdDialog = null;
        });
    }

    // ===== Internal: Native =====

    private void ensureNativeHelper(Activity a) {
        // Creates the helper only once, so repeated init calls keep the same helper and its bound
        // view.
        if (nativeHelper != null) return;
        nativeHelper = new AdMobNativeExitDialogHelper(a);
        nativeHelper.setAutoReloadOnClose(false);
        nativeHelper.setInterstitialHelperInterface(new AdMobNativeExitDialogHelper.InterstitialHelperInterface() {
            @Override public void OnNativeLoaded() {
                // The only place nativeLoaded becomes true; the other callbacks leave it as it is.
                nativeLoaded = true;
                Log.d(TAG, "✅ Native exit loaded");
            }
            @Override public void ImageUseInterstitialFinished() { /* no-op */ }
            @Override public void InterstitialClosed() { /* no-op */ }
            @Override public void OnNativeOpened() { /* no-op */ }
        });
    }

    /** Gọi trong onBackPressed của Activity; true nếu native đang mở và đã xử lý. */
    public boolean onBackPressed() {
        // One-element-array result; the value is filled in only when the block runs inline.
        final boolean[] handled = {false};
        runOnUi(() -> {
            if (nativeHelper != null) handled[0] = nativeHelper.onBackPressed();
        });
        return handled[0];
    }

    public boolean isNativeExitVisible() {
        final boolean[] visible = {false};
        runOnUi(() -> {
            if (nativeHelper != null) visible[0] = nativeHelper.isShowed();
        });
        return visible[0];
    }

    // ===== Internal core show =====

    private boolean isStepEnabled(ExitStep step) {
        switch (step.type) {
            // Needs the helper and at least one native id.
            case NATIVE: return nativeHelper != null && !nativeExitIds.isEmpty();
            case BANNER: {
                if (bannerExitIds.isEmpty()) return false;
                if (step.index == null) return true; // nhắm “bất kỳ”
                // A specific banner index must lie within 0..size-1 of bannerExitIds.
                return step.index >= 0 && step.index < bannerExitIds.size();
            }
            case NOAD:   return true;
        }
        return false;
    }

    private boolean tryShow(ExitStep step) {
        switch (step.type) {
            case NATIVE: return tryShowNative();
            case BANNER: return tryShowBanner(step.index);
            // NOAD always reports success, which ends the pattern walk.
            case NOAD:   showNoAd(); return true;
        }
        return false;
    }

    private boolean tryShowNative() {
        // Declines at once until a native load has been reported, leaving later steps to be tried.
        if (nativeHelper == null || !nativeLoaded) return false;
        Activity a = activityRef.get();
        if (a == null || a.isFinishing() || destroyed) return false;

        final boolean[] shown = {false};
        // The helper result decides whether the walk stops here or moves on to the next step.
        runOnUi(() -> shown[0] = nativeHelper.CallInterstitial(a, "unused"));
        return shown[0];
    }

    // ===== Internal: Banner (LIST) =====

    private void preloadAllBanners() {
        Activity a = activityRef.get();
        if (a == null || a.isFinishing() || destroyed) return;
        for (int i = 0; i < bannerExitIds.size(); i++) {
            preloadBannerAt(a, i, bannerExitIds.get(i));
        }
    }

    private void preloadBannerAt(Activity a, int index, String adId) {
        // A slot that already holds an AdView is not loaded again.
        if (bannerViews.get(index) != null) return;

        AdView av = new AdView(a);
        // The view is stored before loading, so the slot is taken even if the load later fails.
        bannerViews.set(index, av);
        bannerLoaded.set(index, false);

        // Every exit banner is requested at medium-rectangle size.
        BannerAdRequest req = new BannerAdRequest.Builder(adId, AdSize.MEDIUM_RECTANGLE).build();
        av.loadAd(req, new AdLoadCallback<BannerAd>() {
            @Override public void onAdLoaded(BannerAd ad) {
                runOnUi(() -> {
                    // Posted to the UI thread so the list is only written there; index is the slot
                    // captured when the load began.
                    bannerLoaded.set(index, true);
                    Log.d(TAG, "✅ Exit banner #" + index + " loaded");
                });
            }
            @Override public void onAdFailedToLoad(LoadAdError error) {
                runOnUi(() -> {
                    bannerLoaded.set(index, false);
                    Log.w(TAG, "❌ Exit banner #" + index + " failed: " + error);
                });
            }
        });
    }

    /** Hiển thị banner theo index cụ thể hoặc bất kỳ (null). */
    private boolean tryShowBanner(Integer index) {
        // Empty before init has sized the lists or when no banner ids exist.
        if (bannerViews.isEmpty()) return false;

        if (index != null) {
            // An out-of-range index declines rather than throwing.
            if (index < 0 || index >= bannerViews.size()) return false;
            AdView av = bannerViews.get(index);
            boolean loaded = bannerLoaded.get(index);
            return showBannerDialog(av, loaded);
        }

        // Nhắm bất kỳ: quét tuần tự tìm cái đã loaded
        for (int i = 0; i < bannerViews.size(); i++) {
            // Any-index mode shows the first loaded slot, scanning from 0.
            if (Boolean.TRUE.equals(bannerLoaded.get(i))) {
                if (showBannerDialog(bannerViews.get(i), true)) return true;
            }
        }
        return false;
    }

    private boolean showBannerDialog(AdView av, boolean loaded) {
        // A null view or a slot that has not loaded declines, letting showExit move to the next
        // step.
        if (av == null || !loaded) return false;

        Activity a = activityRef.get();
        if (a == null || a.isFinishing() || destroyed) return false;

        // The dialog and its button handlers are built once and reused; each show only swaps the
        // banner inside it.
        if (bannerDialog == null) {
            bannerDialog = new Dialog(a, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            bannerDialog.setContentView(R.layout.custom_exit_dialog);

            Window w = bannerDialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                w.setGravity(Gravity.CENTER);
            }
            // Back cancels the dialog, while touches outside it do not.
            bannerDialog.setCancelable(true);
            bannerDialog.setCanceledOnTouchOutside(false);

            View btnExit = bannerDialog.findViewById(R.id.button1);
            View btnRate = bannerDialog.findViewById(R.id.button2);
            View btnClose = bannerDialog.findViewById(R.id.button3);

            // Exit dismisses the dialog, sets Constants.onResumeFlag, finishes every Activity in
            // the task and moves the task to the background.
            if (btnExit != null) btnExit.setOnClickListener(v -> {
                safeDismiss(bannerDialog);
                Constants.onResumeFlag = true;
                a.finishAffinity(); // kết thúc task
                a.moveTaskToBack(true); // đẩy app về background
            });

            if (btnRate != null) btnRate.setOnClickListener(v -> {
                try {
                    a.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
                } catch (android.content.ActivityNotFoundException ignored) {}
                safeDismiss(bannerDialog);
            });

            if (btnClose != null) btnClose.setOnClickListener(v -> {
                safeDismiss(bannerDialog);
            });
        }

        // A View can have only one parent, so the AdView is removed from its old parent before
        // being added here.
        LinearLayout topLin = bannerDialog.findViewById(R.id.top_lin);
        if (topLin != null) {
            // Gỡ khỏi parent cũ nếu cần
            if (av.getParent() instanceof ViewGroup) {
                ((ViewGroup) av.getParent()).removeView(av);
            }
            // Clears what the container held before, so only one banner shows at a time.
            topLin.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Leaves 20 px below the banner.
            lp.setMargins(0, 0, 0, 20);
            topLin.addView(av, lp);
        }

        // Calling show again on a dialog that is already showing is skipped.
        if (!bannerDialog.isShowing()) bannerDialog.show();
        return true;
    }

    // ===== Internal: NoAd =====
    private void showNoAd() {
        Activity a = activityRef.get();
        if (a == null || a.isFinishing() || destroyed) return;

        // Built lazily once, using the same window setup and buttons as the banner dialog but with
        // no ad view.
        if (noAdDialog == null) {
            noAdDialog = new Dialog(a, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            noAdDialog.setContentView(R.layout.no_ad_exit_dialog);

            Window w = noAdDialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                w.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                w.setGravity(Gravity.CENTER);
            }
            noAdDialog.setCancelable(true);
            noAdDialog.setCanceledOnTouchOutside(false);

            View btnExit = noAdDialog.findViewById(R.id.button1);
            View btnRate = noAdDialog.findViewById(R.id.button2);
            View btnClose = noAdDialog.findViewById(R.id.button3);

            if (btnExit != null) btnExit.setOnClickListener(v -> {
                safeDismiss(noAdDialog);
                Constants.onResumeFlag = true;
                a.finishAffinity(); // kết thúc task
                a.moveTaskToBack(true); // đẩy app về background
            });

            if (btnRate != null) btnRate.setOnClickListener(v -> {
                try {
                    a.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
                } catch (android.content.ActivityNotFoundException ignored) {}
                safeDismiss(noAdDialog);
            });

            if (btnClose != null) btnClose.setOnClickListener(v -> {
                safeDismiss(noAdDialog);
            });
        }
        // Shown only if not already on screen, so repeated fallbacks do not stack dialogs.
        if (!noAdDialog.isShowing()) noAdDialog.show();
    }

    // ===== Helpers =====
    private void destroyAllBanners() {
        // Each AdView is detached from its parent and then destroyed; errors are swallowed so one
        // bad view does not stop the rest.
        for (AdView v : bannerViews) {
            if (v != null) {
                try {
                    if (v.getParent() instanceof ViewGroup)
                        ((ViewGroup) v.getParent()).removeView(v);
                } catch (Throwable ignored) {}
            }
            if (v != null) {
                try { v.destroy(); } catch (Throwable ignored) {}
            }
        }
    }

    private void runOnUi(Runnable r) {
        // Same inline-or-post rule as the helper, so list and dialog state is only changed on the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else ui.post(r);
    }

    private void safeDismiss(Dialog d) {
        // Dismisses only a showing dialog and swallows errors, e.g. when the window is already
        // gone.
        try { if (d != null && d.isShowing()) d.dismiss(); } catch (Throwable ignored) {}
    }
}
