/*
 * Robolectric tests of the AdMob banner and native slot loaders, the native view populator and the
 * banner view bindings. Each loader keeps ads by integer slot and reports every answer to a
 * callback as key and success, which the tests collect in order in done. The tests idle the main
 * looper to deliver those answers. They drive load, reload, trimToSize and destroy, then check
 * which slots stay ready and which late answers are dropped.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.unity3d.player.R;
import com.unity3d.player.databinding.MainActivityBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerLoadersTest {
    /**
     * AD0 and AD1 load in these tests, while loads of BAD fail, as the recorded answers show.
     */
    private static final String AD0 = "ca-app-pub-3940256099942544/6300978111",
            AD1 = "ca-app-pub-3940256099942544/6300978112", BAD = "YOUR_AD_UNIT_ID_05";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each loader callback appends "key=ok" here, so both the order and the count of answers can
     * be asserted.
     */
    private final List<String> done = new ArrayList<>();

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void bannerSlotsLoadReloadTrimAndDestroy() {
        AdmobBannerLoader l = new AdmobBannerLoader(activity, new BannerRevenueReporter(), (k, ok) -> done.add(k + "=" + ok));
        FrameLayout host = new FrameLayout(activity); // not laid out yet: the load waits for layout
        activity.setContentView(host, new FrameLayout.LayoutParams(300, 100));
        l.load(0, AD0, null);
        l.load(1, AD1, host);
        l.load(2, BAD, null);
        assertFalse(l.hasAnyReady());
        idle();
        // Slot 1 answers last because its load waits for the host's layout, while slots 0 and 2
        // have no host and answer in call order.
        assertEquals(List.of("ADMOB_STD:0=true", "ADMOB_STD:2=false", "ADMOB_STD:1=true"), done);
        assertTrue(l.isReady(0) && l.isReady(1) && !l.isReady(2));
        // Anchored adaptive: the host's width once laid out, the height 50..90 dp.
        float d = activity.getResources().getDisplayMetrics().density;
        View ad1 = l.get(1).getChildAt(0);
        assertEquals(300, ad1.getLayoutParams().width, d);
        // Worked example at density 2: the width is (int)(300 / 2) = 150 dp, and 150 * 15 / 100 =
        // 22 is clamped up to 50 dp, so the height is 100 px. The third argument allows one
        // density step of rounding.
        assertEquals(Math.max(50, Math.min(90, (int) (300 / d) * 15 / 100)) * d, ad1.getLayoutParams().height, d);

        AdView old = l.get(0);
        l.load(0, AD0, null);         // a reload replaces and destroys the slot's view
        assertNotSame(old, l.get(0));
        // The destroyed view is left with no children, which is how the test sees that destroy was
        // called on it.
        assertEquals(0, old.getChildCount());
        l.trimToSize(1);
        assertNull(l.get(1));
        // Slot 0 is no longer ready right after its reload, and the trim removed slot 1, so
        // neither slot is ready.
        assertFalse(l.isReady(0) || l.isReady(1)); // the reloaded slot waits for its answer
        l.destroy();
        assertFalse(l.hasAnyReady());
        assertNull(l.get(0));
        idle();                        // a destroyed view's answer is dropped
        // Still three answers: the reload of slot 0 that was pending at destroy never reaches the
        // callback.
        assertEquals(3, done.size());
    }

    @Test
    public void nativeSlotsLoadKeepOnFailedReloadTrimAndDestroy() {
        AdmobNativeLoader l = new AdmobNativeLoader(activity, new BannerRevenueReporter(), (k, ok) -> done.add(k + "=" + ok));
        l.load(0, AD0);
        l.load(1, AD1);
        l.load(2, BAD);
        idle();
        // Native answers come back in call order because no load waits for a layout.
        assertEquals(List.of("ADMOB_NATIVE:0=true", "ADMOB_NATIVE:1=true", "ADMOB_NATIVE:2=false"), done);
        NativeAd first = l.get(0);
        assertEquals("Ad 6300978111", first.getHeadline());
        assertNull(l.get(2));
        l.load(0, BAD);                // a failed reload keeps the slot's ad
        idle();
        // A failed reload leaves the same ad object in the slot.
        assertSame(first, l.get(0));
        Map<Integer, NativeAd> snap = l.snapshot();
        l.trimToSize(1);
        assertNull(l.get(1));
        // The snapshot keeps both of its entries, slots 0 and 1, after the trim, so it is a
        // separate map and not a view of the loader's slots.
        assertEquals(2, snap.size());
        l.destroy();
        assertFalse(l.hasAny());
        l.load(0, AD0);
        activity.finish();             // an ad arriving for a finished activity is dropped
        idle();
        assertFalse(l.hasAny());
        // Four answers in all leaves room for only one answer beyond the first three loads, across
        // the failed reload and the load dropped for the finished activity.
        assertEquals(4, done.size());
    }

    @Test
    public void populatorFillsTheAssetsAndHidesMissingOnes() {
        AdmobNativeLoader loader = new AdmobNativeLoader(activity, new BannerRevenueReporter(), (k, ok) -> { });
        loader.load(0, AD0);
        idle();
        NativeAdView v = new NativeAdView(activity);
        // views and ids are parallel arrays: views[i] gets ids[i], so indexes 5 to 7 are price,
        // stars and store, and index 9 is the media view.
        View[] views = {new ImageView(activity), new TextView(activity), new TextView(activity), new Button(activity),
                new ImageView(activity), new TextView(activity), new RatingBar(activity), new TextView(activity),
                new TextView(activity), new MediaView(activity)};
        int[] ids = {R.id.ad_image, R.id.ad_headline, R.id.ad_body, R.id.unif_ad_call_to_action, R.id.ad_app_icon,
                R.id.ad_price, R.id.ad_stars, R.id.ad_store, R.id.ad_advertiser, R.id.ad_media};
        for (int i = 0; i < ids.length; i++) {
            views[i].setId(ids[i]);
            v.addView(views[i]);
        }
        NativeAd ad = loader.get(0);
        NativeAdViewPopulator.populate(ad, v);
        // Image assets are checked by drawable identity, text assets by their string.
        assertSame(ad.getImage().getDrawable(), ((ImageView) views[0]).getDrawable());
        assertEquals("Ad 6300978111", ((TextView) views[1]).getText().toString());
        assertEquals(ad.getBody(), ((TextView) views[2]).getText().toString());
        assertEquals("Open", ((TextView) views[3]).getText().toString());
        assertSame(ad.getIcon().getDrawable(), ((ImageView) views[4]).getDrawable());
        assertEquals(ad.getAdvertiser(), ((TextView) views[8]).getText().toString());
        // No price, stars or store in this ad: hidden, keeping their space.
        for (int i : new int[] {5, 6, 7}) assertEquals(View.INVISIBLE, views[i].getVisibility());
        // ad_media is registered as the ad's media view, which then shows its image.
        assertNotNull(((ImageView) ((MediaView) views[9]).getChildAt(0)).getDrawable());

        // Populating a view with no asset children must not throw. The test passes if this call
        // returns.
        NativeAdViewPopulator.populate(ad, new NativeAdView(activity)); // no asset views: nothing to fill
    }

    @Test
    public void bindingsFindTheBannerViewsOfMainActivity() {
        // This is built before any content view is set, so the first lookup returns null. The
        // later asserts show that the views are found on each call and not fixed at construction.
        BannerViewBindings b = new BannerViewBindings(activity);
        assertNull(b.admobBannerView());
        MainActivityBinding m = MainActivityBinding.inflate(activity.getLayoutInflater());
        activity.setContentView(m.getRoot());
        View[][] pairs = {
                {b.bannerBillingContainer(), m.bannerBilling}, {b.bottomBannerContainer(), m.bottomBannerContainer},
                {b.admobBannerView(), m.admobBannerView}, {b.applovinBannerView(), m.applovinBannerView},
                {b.nativeBanner(), m.bannerBottomNative}, {b.ironSourceBannerView(), m.ironsourceBannerView},
                {b.dividerAdmob(), m.dividerAdmob}, {b.dividerNativeAdmob(), m.dividerNativeAdmob},
                {b.dividerApplovin(), m.dividerApplovin}, {b.dividerIronSource(), m.dividerIronsource}};
        // Each pair holds the bindings' result and the view from the generated binding. assertSame
        // needs the very same view object.
        for (View[] p : pairs) assertSame(p[1], p[0]);
    }
}
