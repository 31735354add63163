/*
 * Posts a remotely triggered notification that opens SplashActivity with a deep_link extra.
 * createNotification builds the launch PendingIntent, then either posts at once with the bundled
 * notif_icon or waits for Glide to fetch imageUrl. Both paths end in createNotificationWithBitmap,
 * which builds through getNotification, posts under a time-based ID and logs a Firebase Analytics
 * event. The static notifManager is filled in only by createNotification, and the two private
 * methods rely on it already being set.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.R;
import com.unity3d.player.SplashActivity;

public class NotificationUtils {

    /**
     * Kept for the life of the process once set and shared by every call.
     */
    private static NotificationManager notifManager;

    public static void createNotification(final Context context, final String title, final String body, String imageUrl, final String deep_link) {

        if (NotificationUtils.notifManager == null)
            NotificationUtils.notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Основной Intent для запуска приложения
        Intent launchIntent = new Intent(context, SplashActivity.class);
        launchIntent.putExtra("deep_link", deep_link);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Casting the millisecond clock to int keeps its low 32 bits, so the value may be
        // negative; calls a millisecond or more apart get different request codes and so separate
        // PendingIntents, and a later notification does not overwrite an earlier one's deep_link.
        int requestID = (int) System.currentTimeMillis();
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // A null or empty URL posts at once with notif_icon. Otherwise posting waits for Glide,
        // and a failed load posts with notif_icon.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Glide loads on a background thread and delivers to the CustomTarget on the main
            // thread; with no size given, CustomTarget requests the image at its original size.
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            createNotificationWithBitmap(context, title, body, resource, pendingIntent,deep_link);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_icon);
                            createNotificationWithBitmap(context, title, body, defaultIcon, pendingIntent, deep_link);
                        }
                    });
        } else {
            // Если изображение не указано, используем иконку по умолчанию
            Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_icon);
            createNotificationWithBitmap(context, title, body, defaultIcon, pendingIntent, deep_link);
        }
    }

    private static void createNotificationWithBitmap(Context context, String title, String body, Bitmap resourceBitmap, PendingIntent pendingIntent,String deep_link) {
        // getNotification returns null after an exception, in which case nothing is posted and no
        // event is logged.
        NotificationCompat.Builder builder = getNotification(context, title, body, resourceBitmap, pendingIntent);
        if (builder != null) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Notification notif = builder.build();
            // A fresh time-based ID per post lets notifications stack; two posts within the same
            // millisecond would share an ID, and the second would replace the first.
            int notificationID = (int) System.currentTimeMillis();
            NotificationUtils.notifManager.notify(notificationID, notif);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("deep_link_show", deep_link);
            // The deep link is appended to the event name, e.g. deep_link "shop" logs
            // show_deep_link_notification_shop; Firebase accepts event names of at most 40
            // letters, digits and underscores, so the link must keep the name within that.
            firebaseAnalytics.logEvent("show_deep_link_notification" + "_" + deep_link, bundle);

        }
    }

    /**
     * Builds with the second layout pair: title and message in the expanded view, message only in
     * the collapsed view, and the bitmap in both. Any exception while building is logged and
     * turned into a null return.
     */
    private static NotificationCompat.Builder getNotification(Context context, String appTitle, String content, Bitmap resourceBitmap, PendingIntent pendingIntent) {
        try {
            RemoteViews expandedNotificationView = new RemoteViews(context.getPackageName(), R.layout.view_expanded_notification2);
            expandedNotificationView.setTextViewText(R.id.content_text, content);
            expandedNotificationView.setTextViewText(R.id.content_title, appTitle);
            // setImageViewBitmap stores the bitmap inside the RemoteViews, so its pixels travel
            // with the notification to the system process.
            expandedNotificationView.setImageViewBitmap(R.id.big_icon, resourceBitmap);

            RemoteViews collapsedNotificationView = new RemoteViews(context.getPackageName(), R.layout.view_collapsed_notification2);
            collapsedNotificationView.setTextViewText(R.id.content_text, content);
            collapsedNotificationView.setImageViewBitmap(R.id.big_icon, resourceBitmap);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A channel's name is fixed by whichever call creates it, so the first
                // notification's title names deep_link_notif and later titles do not rename it.
                String channelId = "deep_link_notif";
                if (NotificationUtils.notifManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, appTitle, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableVibration(true);
                    NotificationUtils.notifManager.createNotificationChannel(notificationChannel);
                }
                return new NotificationCompat.Builder(context, channelId)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.notif_icon)
                        .setTicker(content)
                        .setCustomBigContentView(expandedNotificationView)
                        .setCustomContentView(collapsedNotificationView)
                        .setColor(ContextCompat.getColor(context, R.color.notif_color))
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                        .setLights(Color.RED, 500, 500);
            } else {
                // Below API 26 the builder is made without a channel id and uses iconotif as its
                // small icon, where the branch above uses notif_icon.
                return new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.iconotif)
                        .setTicker(content)
                        .setCustomBigContentView(expandedNotificationView)
                        .setCustomContentView(collapsedNotificationView)
                        .setColor(ContextCompat.getColor(context, R.color.notif_color))
                        .setContentText(content)
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                        .setLights(Color.RED, 500, 500);
            }
        } catch (Exception e) {
            Log.e("createNotification", "Error creating notification: " + e.getMessage());
            return null;
        }
    }
}
