/*
 * Rating prompt kept in its own SharedPreferences file. markSessionShown counts sessions, and
 * shouldShow compares that count with a resource threshold and checks the asked flag. show sets
 * the flag before building the dialog, so the prompt appears at most once however it ends.
 * openStoreListing is also callable on its own.
 */
package my.tourism.rating

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import cloud.money.server.mining.R
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.feedback.FeedbackFragment
import my.tourism.util.AppUtils2

/**
 * Asks once for a rating, after the app has shown its main menu rating_session_count times: high
 * ratings go to the store, lower ones to the rating feedback form.
 */
class RatingDialog(private val context: Context) {
    lateinit var configHolder: SessionStore

    /**
     * A private file of its own, so these keys cannot collide with other preferences.
     */
    private val prefs = context.getSharedPreferences("rating_prefs", Context.MODE_PRIVATE)

    init {
        TourismApplication.getAppComponent().injectRatingDialog(this)
    }

    fun markSessionShown() {
        // Reads, adds one and writes with apply; the count keeps growing after the dialog has been
        // shown.
        prefs.edit().putInt(KEY_SESSIONS, prefs.getInt(KEY_SESSIONS, 0) + 1).apply()
    }

    fun shouldShow(): Boolean {
        // Example: with rating_session_count at 3, the third markSessionShown makes this true,
        // until show sets the asked flag.
        return !prefs.getBoolean(KEY_ASKED, false) &&
                prefs.getInt(KEY_SESSIONS, 0) >= context.resources.getInteger(R.integer.rating_session_count)
    }

    fun show(activity: Activity) {
        // Set before the dialog appears, so dismissing it with back or an outside tap still counts
        // as asked.
        prefs.edit().putBoolean(KEY_ASKED, true).apply()
        AnalyticsEvents.sendRatingDialogShowed()
        val content = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null)
        val ratingBar = content.findViewById<RatingBar>(R.id.ratingBar)
        AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_msg)
                .setView(content)
                .setPositiveButton(R.string.rate_ok) { _, _ ->
                    if (ratingBar.rating >= STORE_RATING) {
                        AnalyticsEvents.sendRatingInMarket()
                        openStoreListing(activity)
                    } else {
                        // Any rating below 4, such as 3.5 or 0 when no star was picked, is passed
                        // on to the feedback form.
                        activity.startActivity(FeedbackFragment.createRatingIntent(activity, ratingBar.rating))
                    }
                }
                .setNegativeButton(R.string.rate_cancel) { _, _ -> AnalyticsEvents.sendRatingCancelled() }
                .show()
    }

    companion object {
        private const val KEY_SESSIONS = "sessions"
        private const val KEY_ASKED = "asked"
        /** Ratings from this many stars go to the store. */
        private const val STORE_RATING = 4f

        /**
         * JvmStatic makes it callable from Java as RatingDialog.openStoreListing.
         */
        @JvmStatic
        fun openStoreListing(context: Context) {
            // NEW_TASK lets a non-activity context start the store. With no store app, the
            // exception is swallowed and nothing opens.
            val intent = AppUtils2.getMarketIntent(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
