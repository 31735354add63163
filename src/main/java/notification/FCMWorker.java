/*
 * Background job that builds and posts a notification from four strings in its input Data, which
 * the messaging service puts there.
 */
package notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class FCMWorker extends Worker {
    public FCMWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Get the input data
            String title = getInputData().getString("title");
            String message = getInputData().getString("body");
            String imageUrl = getInputData().getString("image_url");
            String deepLinkPath = getInputData().getString("deep_link");
            NotificationUtils.createNotification(getApplicationContext(), title, message, imageUrl, deepLinkPath);

            // Indicate whether the work finished successfully with the Result
            return Result.success();
        } catch (Throwable ignore) {
            // Any throwable ends the work as failed, and WorkManager does not retry a failed
            // result.
            return Result.failure();
        }
    }
}
