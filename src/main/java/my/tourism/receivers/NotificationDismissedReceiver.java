package my.tourism.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import my.tourism.app.analytics.AnalyticsEvents;

/**
 * Receives the broadcast fired when a notification is dismissed and reports it as a cancelled
 * push.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    public static PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        // The request code is the notification id, so equal intents for different notifications
        // still give distinct PendingIntents. Android 12 and later require a mutability flag.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every delivery counts as one cancellation; the intent's contents are never read.
        AnalyticsEvents.INSTANCE.sendPushCancelled();
    }
}
