/*
 * Checks NativeCards, which loads native ads into named slots and shows a slot as a card placed
 * over a parent FrameLayout from a JSON description. Messages to the game are read from the
 * "Unity" log tag and impressions from the "Singular" and "FirebaseAnalytics" tags. Private state
 * is read through reflection. The slot map is static, so each test releases its slots at the end.
 */
package ads.unitynative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NativeCardsTest {
    private static final String AD = "ca-app-pub-3940256099942544/2247696110";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Advances the looper's clock by 500 ms, so delayed tasks due in that time run too.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }

    /** What the game received, in order. */
    private static List<String> unity() {
        // Turns a message such as x(a|loaded) into a|loaded, what the game was given; a message
        // without parentheses stays whole.
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg.replaceFirst(".*\\((.*)\\)", "$1"))
                .collect(Collectors.toList());
    }

    /**
     * Reads a field declared on c from o, or a static one when o is null.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void aNewerAdShownInTheCardDestroysTheOneShownBefore() throws Exception {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // Panel [0,0,50,50] covers the top-left quarter of the parent; items is empty.
        String card = "{\"slot\":\"c\",\"\":100,\"panel\":[0,0,50,50],\"items\":[]}";
        NativeCards.load(activity, "c", AD);
        idle();
        NativeCards.show(activity, parent, card);
        // The slot's current ad, reached through the static slots map.
        Object slot = ((Map<?, ?>) field(null, NativeCards.class, "slots")).get("c");
        NativeAd first = (NativeAd) field(slot, slot.getClass(), "ad");
        // A second load into the same slot while the first ad is on screen.
        NativeCards.load(activity, "c", AD);
        idle();
        assertFalse((Boolean) field(first, NativeAd.class, "destroyed")); // still on screen
        NativeCards.show(activity, parent, card);
        // Showing the newer ad destroys the one shown before.
        assertTrue((Boolean) field(first, NativeAd.class, "destroyed"));
        // Slots are static, so the test releases its own.
        NativeCards.release("c");
        idle();
    }

    @Test
    public void cardLoadsShowsOverUnityHidesAndIsReleased() {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        NativeCards.load(activity, "a", AD);
        NativeCards.load(activity, "a", AD); // the newer load wins
        // A placeholder id fails to load.
        NativeCards.load(activity, "b", "YOUR_AD_UNIT_ID_05");
        idle();
        // The two loads of a give one content message and one loaded rather than two of each, and
        // b reports failed.
        assertEquals(List.of("a|Ad 2247696110Publisher 3940256099942544Open", "a|loaded", "b|failed"), unity());

        // Panel [10,20,60,70] in hundredths gives left 10, width 60−10=50 and height 70−20=50. The
        // margin is therefore a tenth of the parent's width, and the size is half of each side.
        String card = "{\"slot\":\"a\",\"\":100,\"panel\":[10,20,60,70],\"items\":[]}";
        NativeCards.show(activity, parent, card);
        View host = parent.getChildAt(0);
        // Lets layout run so the parent has a size to compare against.
        idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) host.getLayoutParams();
        // Panel in units of 1/100 of the parent.
        assertEquals(parent.getWidth() / 10, lp.leftMargin, 1);
        assertEquals(parent.getWidth() / 2, lp.width, 1);
        assertEquals(parent.getHeight() / 2, lp.height, 1);
        // The card registers on a second frame of stable size; Robolectric draws nothing, so the
        // invalidate it asks for brings none: that frame's pre-draw is dispatched by hand.
        host.getViewTreeObserver().dispatchOnPreDraw();
        idle();
        // The registration logs one revenue event and one NATIVE impression.
        assertTrue(ShadowLog.getLogsForTag("Singular").get(0).msg.contains("revenue="));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ad_format=NATIVE"));

        NativeCards.hide("a");
        idle();
        assertEquals(View.GONE, host.getVisibility());
        NativeCards.show(activity, parent, card);    // shown again: the same card, no second registration
        assertEquals(View.VISIBLE, host.getVisibility());
        // The same host view is reused rather than a second one added.
        assertEquals(1, parent.getChildCount());
        ((FrameLayout) ((FrameLayout) host).getChildAt(0)).getChildAt(2).performClick(); // the headline
        NativeCards.release("a");
        idle();
        assertEquals(0, parent.getChildCount());
        NativeCards.show(activity, parent, card);    // released: nothing to show
        assertEquals(0, parent.getChildCount());
        // The headline click sends a|clicked, the fourth message after the three from loading.
        assertEquals("a|clicked", unity().get(3));
        // Still one revenue event: showing the card again did not register it again.
        assertEquals(1, ShadowLog.getLogsForTag("Singular").size());
    }
}
