/*
 * Receives Firebase Cloud Messaging messages and hands those from the "deeplink" topic, when they
 * carry data, to a WorkManager job. The job builds the notification outside the messaging
 * callback. The four payload keys are copied under the same names that FCMWorker reads.
 */
package notification;

import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Messages from any other sender or topic are ignored. Checking getFrom for null first
            // avoids a NullPointerException.
            if (remoteMessage.getFrom() != null && remoteMessage.getFrom().equals("/topics/" + "deeplink")) {
                // Check if message contains a data payload.
                if (!remoteMessage.getData().isEmpty()) {
                    // Map.get returns null for an absent key, and putString stores that null, so
                    // the worker sees the key as missing.
                    String title = remoteMessage.getData().get("title");
                    String messageBody = remoteMessage.getData().get("body");
                    String imageUrl = remoteMessage.getData().get("image_url");
                    String deepLinkPath = remoteMessage.getData().get("deep_link");
                    // Create data for the worker
                    Data inputData = new Data.Builder()
                            .putString("title", title)
                            .putString("body", messageBody)
                            .putString("image_url", imageUrl)
                            .putString("deep_link", deepLinkPath)
                            .build();

                    // Enqueue a one-time work request to process the notification
                    OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FCMWorker.class)
                            .setInputData(inputData)
                            .build();

                    // Enqueued work runs as soon as constraints allow, even after this callback
                    // returns. Any exception here is swallowed, so the message is dropped.
                    WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onNewToken(String token) {
        // The new token is only logged, without its value, and is not stored or sent anywhere.
        Log.d(TAG, "FCM token refreshed");
    }
}
