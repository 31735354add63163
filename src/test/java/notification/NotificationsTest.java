/*
 * Drives the game's local-alarm and push notification paths under Robolectric and inspects what
 * reaches the shadow NotificationManager. Alarms go straight into NotifReceiver, which takes its
 * category from the player-prefs file and its style from RATE_MANAGER_DATA. Pushes start
 * MyFirebaseMessagingService, which enqueues FCMWorker on a WorkManager made synchronous in setUp.
 * Where a tap leads is read from the saved intent of each notification's content PendingIntent.
 */
package notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bumptech.glide.Glide;
import com.unity3d.player.R;
import com.unity3d.player.SplashActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // SynchronousExecutor runs enqueued work on the calling thread, so work() sees a finished
        // state as soon as push returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private List<Notification> posted() { return shadowOf(nm).getAllNotifications(); }

    private Notification receive(String category, Integer style) {
        // commit rather than apply, so the values are on disk before the receiver reads them; a
        // null style leaves notifPosition unset, for the no-style case.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit().putString("notifikacijaTip", category).commit();
        if (style != null) app.getSharedPreferences("RATE_MANAGER_DATA", 0).edit().putInt("notifPosition", style).commit();
        // The receiver is called directly with an explicit intent; no alarm is scheduled.
        new NotifReceiver().onReceive(app, new Intent(app, NotifReceiver.class));
        // Index 0 is the current notification because every alarm replaces the same one (see the
        // size check in everyCategoryAndStyle); null means nothing was posted.
        return posted().isEmpty() ? null : posted().get(0);
    }

    /**
     * kv is flattened key/value pairs, keys at even indexes; a null from omits the sender extra,
     * which the service must then ignore.
     */
    private void push(String from, String... kv) {
        Intent i = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class);
        if (from != null) i.putExtra("from", from);
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, i).create().startCommand(0, 1);
    }

    /**
     * Work is found by the tag FCMWorker's class name; get() blocks on the returned future.
     */
    private List<WorkInfo> work() throws Exception { return WorkManager.getInstance(app).getWorkInfosByTag(FCMWorker.class.getName()).get(); }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private static String text(Notification n) { return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(); }

    @Test
    public void alarmPostsTheStoredCategoryAndTapOpensTheGame() {
        Notification n = receive("eat", 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        // -9 as default makes a missing extra fail the range check.
        int id = tap.getIntExtra("not_id", -9);
        // not_id is the index of the posted text in R.array.notifications; "eat" owns entries 6 to
        // 8 and one of them is picked.
        assertTrue(id >= 6 && id <= 8);
        assertEquals(app.getResources().getStringArray(R.array.notifications)[id], text(n));
        assertEquals("gc_channel", n.getChannelId());
        ImageView img = n.bigContentView.apply(app, null).findViewById(R.id.big_icon);
        assertEquals(R.drawable.notif_img_2, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deepLinkPushRunsTheWorkerAndTapOpensSplash() throws Exception {
        push("/topics/deeplink", "title", "Hi", "body", "Come back", "deep_link", "level/3");
        // A deep-link push with no image_url posts directly from the worker: body as the text,
        // title in the big view, notif_icon as the small icon.
        assertEquals(WorkInfo.State.SUCCEEDED, work().get(0).getState());
        Notification n = posted().get(0);
        assertEquals("Come back", text(n));
        assertEquals("Hi", text(n.bigContentView.apply(app, null), R.id.content_title));
        assertEquals(R.drawable.notif_icon, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("level/3", tap.getStringExtra("deep_link"));
    }

    @Test
    public void everyCategoryAndStyle() {
        String[] all = app.getResources().getStringArray(R.array.notifications);
        // category, first index of its three texts, image number; novcici posts "" with not_id -1, others the default entry 1
        Object[][] cases = {{"opste", 0, 0}, {"play", 3, 1}, {"eat", 6, 2}, {"wc", 9, 3}, {"sleep", 12, 4}, {"wakeup", 12, 4}, {"novcici", -1, 0}, {"other", 1, 0}, {"", 1, 0}};
        for (int style = 0; style < 3; style++) {
            for (Object[] c : cases) {
                Notification n = receive((String) c[0], style);
                int id = shadowOf(n.contentIntent).getSavedIntent().getIntExtra("not_id", -9), first = (int) c[1];
                // An id must equal first, or lie strictly inside a three-entry block when first is
                // a multiple of 3. For "eat" (6), ids 6, 7 and 8 pass; "other" (1) accepts only 1
                // because 1 % 3 is 1; "novcici" (-1) accepts only -1 because -1 % 3 is -1 in Java.
                assertTrue(c[0] + "/" + style, id == first || id > first && id < first + 3 && first % 3 == 0);
                assertEquals(id < 0 ? "" : all[id], text(n));
                // Style 2 posts without a big content view; styles 0 and 1 carry one whose image
                // is checked.
                if (style == 2) { assertNull(n.bigContentView); continue; }
                ImageView img = n.bigContentView.apply(app, null).findViewById(R.id.big_icon);
                assertEquals(app.getResources().getIdentifier("notif_img_" + c[2], "drawable", app.getPackageName()), shadowOf(img.getDrawable()).getCreatedFromResId());
            }
        }
        // Twenty-seven receives (three styles × nine categories) leave one notification, so each
        // alarm replaces the previous one.
        assertEquals(1, posted().size());
        app.getSharedPreferences("RATE_MANAGER_DATA", 0).edit().clear().commit();
        nm.cancelAll();
        // With RATE_MANAGER_DATA cleared there is no stored style, and "eat" then posts nothing;
        // cancelAll first keeps the earlier notification from being returned.
        assertNull(receive("eat", null));
    }

    @Test
    public void imagePushWaitsForGlideAndOtherMessagesAreIgnored() throws Exception {
        push("/topics/news", "title", "Hi", "body", "x");
        push("/topics/deeplink");
        push(null, "body", "x");
        // A non-deeplink topic, a deeplink push with no fields, and a push with no sender each
        // enqueue no work.
        assertTrue(work().isEmpty());
        File f = File.createTempFile("img", ".png");
        // A 7×5 PNG, so a width of 7 later proves this very file was loaded into the big view.
        try (FileOutputStream out = new FileOutputStream(f)) { Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); }
        push("/topics/deeplink", "title", "Hi", "body", "Look", "image_url", f.getPath(), "deep_link", "shop");
        // Unlike the push without an image, nothing is posted yet: the notification waits for the
        // image load.
        assertTrue(posted().isEmpty());
        // Polls for up to 500 rounds of 10 ms, idling the main looper each round so main-thread
        // callbacks from the load can run.
        for (int t = 0; t < 500 && posted().isEmpty(); t++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        Notification n = posted().get(0);
        assertEquals("Look", text(n));
        ImageView img = n.bigContentView.apply(app, null).findViewById(R.id.big_icon);
        assertEquals(7, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        assertEquals("shop", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("deep_link"));
        nm.cancelAll();
        push("/topics/deeplink", "title", "Hi", "body", "Still", "image_url", f.getPath() + ".gone", "deep_link", "shop");
        for (int t = 0; t < 500 && posted().isEmpty(); t++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertEquals("Still", text(posted().get(0))); // the image failed: posted with notif_icon
        // Releases Glide's global instance so later tests start without it.
        Glide.tearDown();
    }
}
