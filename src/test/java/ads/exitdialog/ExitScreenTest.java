/*
 * Robolectric tests of the exit flow against the main_activity layout. Each test builds an
 * activity and passes native and banner ids to the exit manager through AdIds. It lets the
 * preloads run on the main looper, then calls showExit and checks which surface appears: the
 * in-layout native view, a dialog with a banner in top_lin, or a dialog without one. Button clicks
 * are checked for closing the surface, starting a view intent or finishing the activity.
 */
package ads.exitdialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ads.AdIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.unity3d.player.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The exit screen's choice (native, else a loaded banner, else no ad) and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {
    /**
     * FILLS loads in these tests and NO_FILL does not, so a banner list containing both still has
     * one loaded banner.
     */
    static final String FILLS = "ca-app-pub-3940256099942544/2247696110", NO_FILL = "YOUR_AD_UNIT_ID_01";
    Activity activity;
    ExitAdsManager exit;

    /** An activity showing main_activity, whose exit manager preloaded these ids and was asked to show. */
    void showExit(List<String> nativeIds, List<String> bannerIds) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.main_activity);
        exit = new ExitAdsManager(activity);
        List<String> none = List.of();
        // The tenth and eleventh AdIds lists carry the native exit ids and the banner exit ids,
        // and every other list is empty.
        exit.init(new AdIds(none, none, none, none, none, none, none, none, none, nativeIds, bannerIds, none));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // banners preload after 1.2 s
        exit.showExit();
    }

    @Test
    public void loadedNativeShowsInItsViewAndItsButtonsCloseOrExit() {
        showExit(List.of(FILLS), List.of(FILLS));
        AdMobNativeExitDialog view = activity.findViewById(R.id.native_exit_dialog);
        assertTrue(view.isVisible());
        assertTrue(exit.isNativeExitVisible());
        // Showing the native view opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // Back while the native view is up is consumed (it returns true) and hides the view.
        assertTrue(exit.onBackPressed());
        assertFalse(view.isVisible());

        exit.showExit();
        view.findViewById(R.id.cancel_btn).performClick();
        assertFalse(view.isVisible());
        exit.showExit();
        view.findViewById(R.id.more_btn).performClick();
        // The more button starts an ACTION_VIEW intent and also hides the view.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(view.isVisible());
        exit.showExit();
        view.findViewById(R.id.exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeCalledFromAnotherThreadAnswersWhatItDoes() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.main_activity);
        AdMobNativeExitDialogHelper helper = new AdMobNativeExitDialogHelper(activity);
        helper.setNativeIds(List.of(FILLS));
        helper.LoadAllInterstititalsOnStart();
        ShadowLooper.idleMainLooper();
        boolean[] shown = {false};
        // CallInterstitial runs off the main thread. join waits for its answer, and the next idle
        // runs anything it posted to the main looper before isShowed is read.
        Thread t = new Thread(() -> shown[0] = helper.CallInterstitial(activity, "unused"));
        t.start();
        t.join();
        ShadowLooper.idleMainLooper();
        assertTrue(shown[0]);
        assertTrue(helper.isShowed());
    }

    @Test
    public void moreBannerIdsBeforeThePreloadAreLoadedToo() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        exit = new ExitAdsManager(activity);
        List<String> none = List.of();
        exit.init(new AdIds(none, none, none, none, none, none, none, none, none, none, List.of(NO_FILL), none));
        // The id list is widened before the delayed banner preload has run. The banner shown later
        // proves the added FILLS id was loaded too.
        exit.updateIds(new AdIds(none, none, none, none, none, none, none, none, none, none, List.of(NO_FILL, FILLS), none), false);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        exit.showExit();
        // No layout was set in this test, yet the banner dialog's own content holds top_lin.
        ViewGroup top = ShadowDialog.getLatestDialog().findViewById(R.id.top_lin);
        assertTrue(top.getChildAt(0) instanceof AdView);
    }

    @Test
    public void otherwiseALoadedBannerShowsInTheBannerDialog() {
        showExit(List.of(), List.of(NO_FILL, FILLS));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewGroup top = d.findViewById(R.id.top_lin);
        assertTrue(top.getChildAt(0) instanceof AdView);
        // Rate starts a view intent and dismisses the dialog.
        d.findViewById(R.id.button2).performClick(); // rate
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(d.isShowing());
        exit.showExit();
        d.findViewById(R.id.button1).performClick(); // exit
        assertFalse(d.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherwiseTheNoAdDialog() {
        showExit(List.of(), List.of(NO_FILL));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The no-ad dialog has no top_lin, which tells it apart from the banner dialog.
        assertNull(d.findViewById(R.id.top_lin));
        d.findViewById(R.id.button3).performClick(); // close
        assertFalse(d.isShowing());
        assertFalse(activity.isFinishing());
        exit.showExit();
        // The next showExit shows the same dialog object again.
        assertTrue(d.isShowing());
        d.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }
}
