/*
 * Drives InAppUpdateHelper against UpdateStoreForTests, which sets the installed and offered
 * versions or a query failure. run() clears the recorded callbacks, calls a helper method and
 * drains the main looper, so each check sees every callback the call caused. A started update flow
 * is read as an activity started for result with REQ_CODE_UPDATE and an int "type" extra. dispose
 * runs after every test.
 */
package util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.appupdate.UpdateStoreForTests;
import com.google.android.play.core.install.model.AppUpdateType;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateHelperTest {
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private InAppUpdateHelper helper;

    @Before
    public void setUp() throws Exception {
        UpdateStoreForTests.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new InAppUpdateHelper(activity, new InAppUpdateHelper.Callback() {
            public void onFlexibleDownloaded() { heard.add("downloaded"); }
            public void onNoUpdate() { heard.add("none"); }
            public void onError(Throwable t) { heard.add("error " + t.getMessage()); }
        });
    }

    @After
    public void tearDown() { helper.dispose(); }

    private List<String> run(Runnable call) {
        heard.clear();
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(heard);
    }

    private int startedType() {
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InAppUpdateHelper.REQ_CODE_UPDATE, r.requestCode);
        // -1 as default makes a missing type extra fail the comparison.
        return r.intent.getIntExtra("type", -1);
    }

    @Test
    public void noUpdateUnlessTheStoreOffersANewerVersion() {
        // With no versions set, a check reports no update.
        assertEquals(List.of("none"), run(helper::checkAndStartImmediate));
        // Equal versions (5, 5) offer nothing newer: both flows report none and start no activity.
        UpdateStoreForTests.versions(5, 5);
        assertEquals(List.of("none"), run(helper::checkAndStartImmediate));
        assertEquals(List.of("none"), run(helper::checkAndStartFlexible));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void immediateFlowStarts() {
        UpdateStoreForTests.versions(5, 6);
        // The immediate flow starts with no callback; version 6 over 5 counts as an update.
        assertEquals(List.of(), run(helper::checkAndStartImmediate));
        assertEquals(AppUpdateType.IMMEDIATE, startedType());
    }

    @Test
    public void flexibleFlowDownloadsAndCompletes() {
        UpdateStoreForTests.versions(5, 6);
        // The flexible download completes within the same run, so "downloaded" arrives with the
        // flow start.
        assertEquals(List.of("downloaded"), run(helper::checkAndStartFlexible));
        assertEquals(AppUpdateType.FLEXIBLE, startedType());
        // onResume reports the download again while it is not yet installed.
        assertEquals(List.of("downloaded"), run(helper::onResume));
        assertEquals(List.of(), run(helper::completeFlexibleUpdate));
        // After completion the store offers nothing newer, and a second completion fails with "No
        // downloaded update".
        assertEquals(List.of("none"), run(helper::checkAndStartFlexible));
        assertEquals(List.of("error No downloaded update"), run(helper::completeFlexibleUpdate));
    }

    @Test
    public void failingQueryReachesOnError() {
        UpdateStoreForTests.fail(new IllegalStateException("offline"));
        // The store's exception reaches onError with its message unchanged, for both flow types.
        assertEquals(List.of("error offline"), run(helper::checkAndStartImmediate));
        assertEquals(List.of("error offline"), run(helper::checkAndStartFlexible));
    }
}
