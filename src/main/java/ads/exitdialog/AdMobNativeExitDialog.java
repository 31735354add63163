/*
 * Full-screen native exit view placed in main_activity (id native_exit_dialog), driven by
 * AdMobNativeExitDialogHelper. bind inflates admob_native_exit_dialog into it once; loadNativeAd
 * keeps one native ad; showInterstitial fills and registers it and makes the view visible. The
 * exit, more and cancel buttons act like ExitAdsManager's exit, rate and close buttons, and every
 * close reports through the listener. Starts GONE.
 */
package ads.exitdialog;

import ads.utils.ActivityChecks;
import ads.utils.Constants;
import ads.utils.FirebaseRevenueReporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest;
import com.unity3d.player.databinding.AdmobNativeExitDialogBinding;

import java.util.Collections;

public class AdMobNativeExitDialog extends FrameLayout {

    /** Events reported to the helper. */
    public interface AdMobNativeFullScreenInterface {
        /**
         * Fired at the end of showInterstitial, after the ad is registered and the view is made
         * visible.
         */
        void onInterstitalShown();
        /**
         * Fired only when closeInterstitial changes the view from visible to GONE, so it fires
         * once per show whichever button closed it.
         */
        void onInterstitialClosed();
        /**
         * Fired only for the newest load, on the main thread; the failure of a superseded load
         * stays silent.
         */
        void onInterstitialFailedToLoad();
        void onInterstitialLoaded();
        /**
         * Fired when the native ad reports a click.
         */
        void onNativeOpened();
    }

    /**
     * Every load outcome is posted here, so onLoaded and onFailed run on the main thread;
     * onDestroy empties its queue.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdmobNativeExitDialogBinding b;
    private Activity activity;
    private AdMobNativeFullScreenInterface listener;
    private NativeAd nativeAd;
    // Bumped by every load and by onDestroy, so a late answer of an older load is dropped.
    private int loadGen;

    public AdMobNativeExitDialog(Context context) { this(context, null); }

    public AdMobNativeExitDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        // Swallows touches while shown, so nothing underneath reacts.
        setClickable(true);
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface l) { listener = l; }

    /**
     * Each call replaces the activity that the buttons and loads use, but the views are inflated
     * and wired only on the first call.
     */
    public void bind(Activity a) {
        activity = a;
        if (b != null) return;
        b = AdmobNativeExitDialogBinding.inflate(LayoutInflater.from(getContext()), this, true);
        b.exitBtn.setOnClickListener(v -> {
            // Read before closeInterstitial, because that call runs the listener first and the
            // steps below still need the activity held at the click.
            Activity act = activity;
            closeInterstitial();
            if (act == null) return;
            Constants.onResumeFlag = true;
            // finishAffinity finishes this activity and those below it in the task that share its
            // affinity; moveTaskToBack then sends the task to the background.
            act.finishAffinity();
            act.moveTaskToBack(true);
        });
        b.moreBtn.setOnClickListener(v -> {
            // If no app can handle the store link, the error is swallowed so the dialog still
            // closes.
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
            } catch (android.content.ActivityNotFoundException ignored) {}
            closeInterstitial();
        });
        b.cancelBtn.setOnClickListener(v -> closeInterstitial());
    }

    public void loadNativeAd(Activity a, String adUnitId) {
        if (a != null) activity = a;
        // Captured so both callbacks can tell whether a newer load or onDestroy has come since;
        // two quick loads give gens 1 and 2, and only the answer for 2 is acted on.
        final int gen = ++loadGen;
        try {
            NativeAdRequest req = new NativeAdRequest.Builder(adUnitId,
                    Collections.singletonList(NativeAd.NativeAdType.NATIVE))
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                    .build();
            NativeAdLoader.load(req, new NativeAdLoaderCallback() {
                // The loader's callbacks are posted rather than run inline, which moves the
                // handling onto the main thread where the views are touched.
                @Override public void onNativeAdLoaded(NativeAd ad) { main.post(() -> onLoaded(gen, ad, adUnitId)); }
                @Override public void onAdFailedToLoad(LoadAdError e) { main.post(() -> onFailed(gen)); }
            });
        } catch (Throwable t) {
            // Posted, never inline: the helper answers a failure by loading the next id.
            main.post(() -> onFailed(gen));
        }
    }

    private void onLoaded(int gen, NativeAd ad, String unitId) {
        // A stale result, or one that arrives when the dialog is unbound or its activity is dead,
        // is destroyed at once instead of being held.
        if (gen != loadGen || b == null || !ActivityChecks.isAlive(activity)) {
            try { ad.destroy(); } catch (Throwable ignored) {}
            return;
        }
        // Only one ad is held at a time, so the previous one is destroyed before it is replaced.
        if (nativeAd != null) try { nativeAd.destroy(); } catch (Throwable ignored) {}
        nativeAd = ad;
        ad.setAdEventCallback(new NativeAdEventCallback() {
            @Override public void onAdClicked() { if (listener != null) listener.onNativeOpened(); }
            @Override public void onAdPaid(AdValue v) {
                // Converts micros to currency units, e.g. 2,500,000 micros gives 2.5; a value of
                // zero or below is not reported.
                double value = v.getValueMicros() / 1_000_000.0;
                if (value <= 0) return;
                try {
                    FirebaseRevenueReporter.reportAdImpression(getContext().getApplicationContext(),
                            "AdMob", "AdMob", "NATIVE", unitId, v.getCurrencyCode(), value);
                } catch (Throwable ignored) {}
            }
        });
        if (listener != null) listener.onInterstitialLoaded();
    }

    private void onFailed(int gen) {
        if (gen == loadGen && listener != null) listener.onInterstitialFailedToLoad();
    }

    /** Fills the views from the loaded ad, registers it (its impression) and shows the view. */
    public void showInterstitial() {
        // Does nothing before bind or before any ad has loaded, and no event fires in that case.
        if (b == null || nativeAd == null) return;
        NativeAd ad = nativeAd;
        b.adHeadline.setText(ad.getHeadline());
        b.adBody.setText(ad.getBody());
        b.adCallToAction.setText(ad.getCallToAction());
        boolean hasIcon = ad.getIcon() != null && ad.getIcon().getDrawable() != null;
        if (hasIcon) b.adIcon.setImageDrawable(ad.getIcon().getDrawable());
        b.adIcon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        // The media view is registered only when the ad has media content; otherwise null is
        // passed and the view stays hidden.
        b.mediaView.setVisibility(ad.getMediaContent() != null ? View.VISIBLE : View.GONE);
        b.nativeUnifiedAdWrap.setHeadlineView(b.adHeadline);
        b.nativeUnifiedAdWrap.setBodyView(b.adBody);
        b.nativeUnifiedAdWrap.setCallToActionView(b.adCallToAction);
        b.nativeUnifiedAdWrap.setIconView(b.adIcon);
        b.nativeUnifiedAdWrap.registerNativeAd(ad,
                b.mediaView.getVisibility() == View.VISIBLE ? b.mediaView : null);
        setVisibility(VISIBLE);
        if (listener != null) listener.onInterstitalShown();
    }

    /** Hides the view; the loaded ad is kept, so it can be shown again. */
    public void closeInterstitial() {
        // Guards against a second close, so a button pressed after the dialog has closed, or a
        // repeat call, reports nothing.
        if (!isVisible()) return;
        setVisibility(GONE);
        if (listener != null) listener.onInterstitialClosed();
    }

    public boolean isVisible() { return getVisibility() == VISIBLE; }

    public void onDestroy() {
        // Bumping the generation and clearing the handler both drop any load answers still on
        // their way.
        loadGen++;
        main.removeCallbacksAndMessages(null);
        if (nativeAd != null) try { nativeAd.destroy(); } catch (Throwable ignored) {}
        nativeAd = null;
        // Hidden directly rather than through closeInterstitial, so no close event is sent during
        // teardown.
        setVisibility(GONE);
        listener = null;
        activity = null;
    }
}
