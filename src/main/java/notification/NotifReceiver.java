/*
 * Turns a scheduled broadcast into a single local notification. onReceive reads a category string
 * from a prefs file named after the package, then picks a message from R.array.notifications and a
 * notif_img_ drawable for that category. It builds the notification in one of three styles chosen
 * by the notifPosition int in RATE_MANAGER_DATA. The three getNotification methods read the
 * mContext and notifManager fields, so those fields must be set by onReceive before any of these
 * methods runs. Each post replaces the previous one under a fixed ID, after which onReceive hands
 * two event maps to callFlurry, whose work runs on a background thread.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotifReceiver extends BroadcastReceiver {

    /**
     * Fetched lazily in onReceive and kept on the instance; the three builder methods call
     * getNotificationChannel and createNotificationChannel on it without a null check, so it must
     * be set before any of them runs.
     */
    private NotificationManager notifManager;
    String notifikacijaTip;

    /**
     * Set at the start of each onReceive; the builder methods, getNotifType and the background
     * task in callFlurry all read it instead of their own context argument.
     */
    private Context mContext;
    /**
     * Message text for the current broadcast; it is reset to an empty string on each call, and the
     * novcici case leaves it empty, so that notification shows no text and both events carry an
     * empty notif value.
     */
    String notify;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("notifikacijaTip3" , "onReceive: " );
            intent.getIntExtra("notifID", 0);
            // Ends up as the index of the chosen message, or -1 for novcici and 1 for the default
            // branch; it is sent to the activity as the not_id extra and reported as the id event
            // field.
            int random = 0;
//поиск ресурса
            mContext = context;

            // Loaded before the type is known because every branch except novcici indexes into it.
            String[] searchNotif = mContext.getResources().getStringArray(R.array.notifications);
            notify = "";
            Log.e("ALARMNotifReceiver", "notify start: " + notify );


            Log.e("rn redni broj##", "rn redni broj!! : " + new Random().nextInt(3));

            SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);

            // The empty default keeps a missing key from reaching the switch as null, since a
            // switch on a null String throws NullPointerException; the empty string matches no
            // case and goes to default.
            notifikacijaTip = sp.getString("notifikacijaTip", "");

            Log.e("notifikacijaTip3", "notifikacijaTip!: " + notifikacijaTip);


            int imageIndex = 0;


            // Each case draws one of three consecutive entries, so R.array.notifications needs at
            // least 15 items: opste 0–2, play 3–5, eat 6–8, wc 9–11, sleep and wakeup both 12–14.
            // imageIndex selects drawable "notif_img_" + imageIndex. A shorter array throws, and the
            // catch at the end drops the notification without any log.
            switch (notifikacijaTip) {
                case "opste":
                    // nextInt(3) returns 0, 1 or 2, and the added offset picks one of three
                    // consecutive entries; here the offset is 0, so a draw of 2 selects
                    // searchNotif[2].
                    random = new Random().nextInt(3) + 0;
                    notify = searchNotif[random];
                    Log.e("notifikacijaTip", "notifikacijaTip redni broj rn1 !! : " + notifikacijaTip);
                    Log.e("ALARMNotifReceiver rn1:", "rn1: " + random);
                    imageIndex = 0;
                    break;

                // No message is chosen: notify keeps its empty value and random becomes -1, so the
                // activity receives not_id -1 and the events report id "-1".
                case "novcici":


                    Log.e("notifikacijaTip", "notifikacijaTip novcici!! : " + notifikacijaTip);
                    random = -1;
                    imageIndex = 0;
                    break;

                case "eat":
                    // A draw of 1 gives index 7, the middle of the eat range 6 to 8, paired with
                    // notif_img_2.
                    random = new Random().nextInt(3) + 6;
                    notify = searchNotif[random];
                    Log.e("notifikacijaTip", "notifikacijaTip eat!! : " + notifikacijaTip + "  notify: " + notify);
                    imageIndex = 2;
                    break;

                case "play":
                    random = new Random().nextInt(3) + 3;
                    notify = searchNotif[random];
                    Log.e("notifikacijaTip", "notifikacijaTip PLAY!! : " + notifikacijaTip + "  notify: " + notify);
                    imageIndex = 1;
                    break;

                case "sleep":
                    random = new Random().nextInt(3) + 12;
                    notify = searchNotif[random];
                    Log.e("notifikacijaTip", "notifikacijaTip sleep!! : " + notifikacijaTip + "  notify: " + notify);
                    imageIndex = 4;
                    break;

                case "wakeup":
                    random = new Random().nextInt(3) + 12;
                    notify = searchNotif[random];
                    Log.e("notifikacijaTip", "notifikacijaTip wakeup!! : " + notifikacijaTip);
                    imageIndex = 4;
                    break;

                case "wc":
                    random = new Random().nextInt(3) + 9;
                    notify = searchNotif[random];
                    Log.e("notifikacijaTip", "notifikacijaTip wc!! : " + notifikacijaTip + "  notify: " + notify);
                    imageIndex = 3;
                    break;


                // Fixed entry 1 with image 0 and id 1, so every unrecognised type shows the same
                // message.
                default:
                    notify = searchNotif[1];
                    Log.e("ALARMNotifRec default:", "default notif: " + notify);
                    random = 1;
                    imageIndex = 0;
                    break;
            }


            Intent resultIntent = new Intent(context, UnityPlayerActivity.class);
            // The activity can read not_id to tell which message, by index, the tapped
            // notification showed.
            resultIntent.putExtra("not_id", random);

            // With CLEAR_TOP and SINGLE_TOP, an instance of the activity already on top of its
            // task is reused and receives the intent through onNewIntent instead of a second
            // instance being started.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every post share one PendingIntent
            // whose extras are replaced by the latest not_id; FLAG_ONE_SHOT lets it be sent only
            // once, and FLAG_IMMUTABLE supplies the mutability flag Android 12 and later require.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (notifManager == null) {
                notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }



            RemoteViews expandedNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.view_expanded_notification);
            CharSequence expandedTimestamp = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
            expandedNotificationView.setTextViewText(R.id.timestamp, expandedTimestamp);


            RemoteViews collapsedNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification);
            CharSequence collapsedTimestamp = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
            collapsedNotificationView.setTextViewText(R.id.timestamp, collapsedTimestamp);


            String resid = "notif_img_" + imageIndex;
            String packageName = mContext.getPackageName();
            Resources res = mContext.getResources();
            int resource_id = res.getIdentifier(resid, "drawable", packageName);
            // Pull the selected image out of the Resources object.
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    resource_id);

            Bitmap small_icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.notif_icon);

            NotificationCompat.Builder builder;
            // getNotifType gives -1 when the key is absent, and any value outside 0 to 2 hits the
            // default case and returns before anything is posted or reported.
            int notificationsStyle=getNotifType();
            switch(notificationsStyle){
                case 0:
                    // Style 0 passes the drawable name rebuilt from imageIndex, e.g. imageIndex 3
                    // gives notif_img_3, and getNotification resolves it to a resource id itself.
                    builder=getNotification(context, "gc_channel", notify, "GC channel", "notif_img_" + imageIndex, resultPendingIntent);

                    break;
                case 1:
                     // Style 1 uses the second pair of layouts, which show the image in both the
                     // collapsed and the expanded view.
                     builder=getNotification2(context, "gc_channel", notify, "GC channel", "notif_img_" + imageIndex, resultPendingIntent);

                    break;
                case 2:
                    // Style 2 takes no image, so imageIndex has no effect for this style.
                    builder=getNotification3(context, "gc_channel", notify, "GC channel", resultPendingIntent);
                    break;
                default:
                    return;

            }


            // On Android 8.0 and later the channel's own sound setting applies, so this
            // per-notification sound takes effect only on older versions.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Notification notif = builder.build();

            // A constant ID means each new notification replaces the one this receiver posted
            // before rather than adding another.
            int notificationID = 523;
            notifManager.notify(notificationID, notif);

            // HH gives a 24-hour hour alongside the a marker in the default locale, so five past
            // two in the afternoon formats as 14:05 PM.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm a");

            Calendar calendar = Calendar.getInstance();

            String time = formatter.format(calendar.getTime());

            // Resources.getSystem() reports the device's system locale, not any locale override
            // applied to the app's own resources.
            String language = Resources.getSystem().getConfiguration().locale.getLanguage();
            String country = Resources.getSystem().getConfiguration().locale.getCountry();

            // The fuller event records locale, message text, local time and message index; the
            // second map below repeats only id and notif.
            Map<String, String> param = new HashMap<>();
            param.put("language", language);
            param.put("country", country);
            param.put("notif", notify);
            param.put("time", time);
            param.put("id",  random +"");
            // Each callFlurry call returns at once, and its work runs later on a background
            // thread.
            callFlurry("notificationShow", param);

            Map<String, String> params = new HashMap<>();
            params.put("id",  random +"");
            params.put("notif", notify);


            callFlurry("notificationShowAll", params);


        } catch (Throwable ignored) {
        }
    }

    /**
     * Style 0 shows the app name as title, the content text, and drawable img in the big view. The
     * view built from view_collapsed_notification is the normal content view and the
     * view_expanded_notification one is the big view.
     */
    public NotificationCompat.Builder getNotification(Context context, String channelId, String content, String channelName, String img, PendingIntent resultPendingIntent) {
        NotificationCompat.Builder builder;
        RemoteViews collapsedNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification);
        collapsedNotificationView.setTextViewText(R.id.content_text, content);

        CharSequence timestamp = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);

        String appTitle = mContext.getResources().getString(R.string.app_name);
        collapsedNotificationView.setTextViewText(R.id.content_title, appTitle);



        // getIdentifier looks the drawable up by name at run time and returns 0 when nothing
        // matches, so img must name a drawable in this package.
        int imageResId = mContext.getResources().getIdentifier(img, "drawable", mContext.getPackageName());
        RemoteViews expandedNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.view_expanded_notification);
        expandedNotificationView.setTextViewText(R.id.content_text, content);
        expandedNotificationView.setImageViewResource(R.id.big_icon, imageResId);




        // Channels exist only from API 26. The channel is created the first time it is missing;
        // once it exists the system keeps its importance and vibration settings, so changing them
        // here does not affect installs that already have gc_channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(true);
                notifManager.createNotificationChannel(notificationChannel);
            }
            // The vibration pattern lists milliseconds starting with a wait: 100 off, 100 on, 100
            // off, 200 on, 100 off, 500 on; the light blinks red 500 ms on and 500 ms off. On 8.0
            // and later the channel's settings govern both.
            builder = new NotificationCompat.Builder(context, channelId)
                    .setChannelId(channelId)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)

                    .setTicker(content)
                    .setCustomContentView(collapsedNotificationView)
                    .setCustomBigContentView(expandedNotificationView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            // Below API 26 the channel id given to the builder is ignored, and the builder's
            // vibration, light and sound settings apply directly.
            builder = new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    
                    .setTicker(content)
                    .setCustomContentView(collapsedNotificationView)
                    .setCustomBigContentView(expandedNotificationView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }

        return builder;
    }


    /**
     * Style 1: the message and the drawable named img go into both view_collapsed_notification2
     * and view_expanded_notification2, and the app name is set as the standard content title.
     * Below API 26 only the expanded custom view is set and no title, so the collapsed state uses
     * the platform's standard layout with the message text.
     */
    public NotificationCompat.Builder getNotification2(Context context, String channelId, String content, String channelName,String img, PendingIntent resultPendingIntent) {
        NotificationCompat.Builder builder;

        int imageResId = mContext.getResources().getIdentifier(img, "drawable", mContext.getPackageName());
        RemoteViews expandedNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.view_expanded_notification2);
        expandedNotificationView.setTextViewText(R.id.content_text, content);

        expandedNotificationView.setImageViewResource(R.id.big_icon, imageResId);

        RemoteViews collapsedNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification2);
        collapsedNotificationView.setTextViewText(R.id.content_text, content);

        collapsedNotificationView.setImageViewResource(R.id.big_icon, imageResId);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(true);
                notifManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, channelId)
                    .setChannelId(channelId)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    
                    .setTicker(content)
                    .setCustomBigContentView(expandedNotificationView)
                    .setCustomContentView(collapsedNotificationView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            builder = new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    
                    .setTicker(content)
                    .setCustomBigContentView(expandedNotificationView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }

        return builder;
    }


    /**
     * Style 2: only a custom collapsed view carrying the app name and the message, with no
     * expanded view and no image; the same channel creation as in the other styles runs first on
     * API 26 and later.
     */
    public NotificationCompat.Builder getNotification3(Context context, String channelId, String content, String channelName, PendingIntent resultPendingIntent) {
        NotificationCompat.Builder builder;
        RemoteViews collapsedNotificationView = new RemoteViews(mContext.getPackageName(), R.layout.view_collapsed_notification);
        collapsedNotificationView.setTextViewText(R.id.content_text, content);
        CharSequence timestamp = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);

        String appTitle = mContext.getResources().getString(R.string.app_name);
        collapsedNotificationView.setTextViewText(R.id.content_title, appTitle);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(true);
                notifManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, channelId)
                    .setChannelId(channelId)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    
                    .setTicker(content)
                    .setCustomContentView(collapsedNotificationView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))
                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        } else {
            builder = new NotificationCompat.Builder(context, channelId)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.iconotif)
                    
                    .setTicker(content)
                    .setCustomContentView(collapsedNotificationView)
                    .setColor(ContextCompat.getColor(context, R.color.notif_color))

                    .setContentText(content)
                    .setContentIntent(resultPendingIntent)
                    .setVibrate(new long[]{100, 100, 100, 200, 100, 500})
                    .setLights(Color.RED, 500, 500);
        }

        return builder;
    }
    /**
     * Returns the int stored under notifPosition in the RATE_MANAGER_DATA prefs file, or -1 when
     * none has been stored; onReceive and callFlurry both switch on it.
     */
    private int getNotifType() {
        int notifPosition = -1;
        SharedPreferences save = mContext.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);
        if (save != null)
            notifPosition = save.getInt("notifPosition", -1);
        return notifPosition;
    }

    /**
     * Queues a Runnable on AsyncTask's default serial executor, so calls run one after another off
     * the main thread, in the order they were made.
     */
    public void callFlurry(final String eventName, final Map<String, String> param) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String event = eventName;
                // The style is read again on the background thread, so it can differ from the one
                // used to build the notification if the preference changed in between; values
                // outside 0 to 2 return early. Case 0 appends hlex, 1 appends yt and 2 appends hl,
                // e.g. notificationShow becomes notificationShowyt for style 1.
                switch (getNotifType()) {
                    case 0:
                        String eventNew = event+"hlex";
                        break;
                    case 1:
                        eventNew = event+"yt";

                        break;
                    case 2:
                        eventNew = event+"hl";
                        break;
                    default:
                        return;
                }
                // The installer package name is null when no store recorded the install, for
                // example after an adb install; com.android.vending is the Play Store's package.
                String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
                if (installer != null && installer.equals("com.android.vending")) {

                } else {

                }
            }
        });
    }

}
