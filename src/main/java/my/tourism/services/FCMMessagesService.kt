/*
 * Firebase calls onMessageReceived for each data message. The data map goes to PushManager when it
 * has a type, and to a system notification when it has a title or body; one message can do both.
 * Tap and dismiss go through PendingIntents keyed by a per-notification id, so several
 * notifications stay separate.
 */
package my.tourism.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import cloud.money.server.mining.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.config.PushMessage
import my.tourism.push.PushManager
import my.tourism.receivers.NotificationDismissedReceiver
import my.tourism.ui.splash_screen.SplashActivity

/**
 * Receives data pushes: a message with a "type" is an app-to-app PushMessage for PushManager; a
 * "title" or "body" is shown as a notification whose tap opens SplashActivity with the "deeplink",
 * if any.
 */
class FCMMessagesService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data: Map<String, String> = remoteMessage.data
        if (data[KEY_TYPE] != null) {
            // Converting the string map to JSON and back lets Gson fill PushMessage's fields by
            // name.
            PushManager().onPushReceived(Gson().fromJson(Gson().toJson(data), PushMessage::class.java))
        }
        val title = data[KEY_TITLE]
        val body = data[KEY_BODY]
        // A typed message without title or body ends here, after PushManager has received it.
        if (title == null && body == null) return
        AnalyticsEvents.sendPushReceived(title, body)
        showNotification(title, body, data[KEY_DEEP_LINK])
    }

    private fun showNotification(title: String?, body: String?, deepLink: String?) {
        // The current time modulo Int.MAX_VALUE fits in a non-negative Int. It serves as the
        // notification id, the PendingIntent request code and the dismiss id.
        val notificationId = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val intent = Intent(this, SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(extraFromPushKey, true)
        // Without a deep link, only the from-push flag is set.
        if (deepLink != null) intent.putExtra(extraPushDeepLinkKey, deepLink)
        // FLAG_IMMUTABLE exists from API 23; Android 12 and later reject a PendingIntent with no
        // mutability flag.
        val immutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        // The request code differs per notification, so FLAG_UPDATE_CURRENT does not overwrite
        // another notification's deep link.
        val contentIntent = PendingIntent.getActivity(this, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or immutable)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing but its name, so this can run
            // on every push.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Auto-cancel removes the notification on tap. Dismissing it sends
        // NotificationDismissedReceiver the same id.
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .setDeleteIntent(NotificationDismissedReceiver.createDismissIntent(this, notificationId))
            .build()
        manager.notify(notificationId, notification)
    }

    companion object {
        /**
         * Extras put on the SplashActivity intent built below.
         */
        const val extraFromPushKey = "EXTRA_FROM_PUSH"
        const val extraPushDeepLinkKey = "EXTRA_PUSH_DEEP_LINK"

        private const val CHANNEL_ID = "push"
        private const val KEY_TYPE = "type"
        private const val KEY_TITLE = "title"
        private const val KEY_BODY = "body"
        private const val KEY_DEEP_LINK = "deeplink"
    }
}
