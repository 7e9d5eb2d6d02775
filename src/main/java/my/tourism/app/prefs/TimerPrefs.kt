/*
 * Stores the time of the first start once, in its own SharedPreferences file, and turns it into
 * whole elapsed days on request.
 */
package my.tourism.app.prefs

import android.content.Context
import android.text.format.DateUtils

/**
 * Records the time of the app's first start; AppPrefs.daysElapsed() counts the days from it.
 * Constructing it is all that is needed: a time already stored is kept.
 */
class TimerPrefs(context: Context) {
    init {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Checked with contains, so constructing it again on later starts never moves the stored
        // time forward.
        if (!prefs.contains(FIRST_START_KEY)) {
            prefs.edit().putLong(FIRST_START_KEY, System.currentTimeMillis()).apply()
        }
    }

    companion object {
        private const val PREFS_NAME = "timer_prefs"
        private const val FIRST_START_KEY = "first_start"

        /** Null until a TimerPrefs has been constructed once. */
        @JvmStatic
        fun daysSinceFirstStart(context: Context): Long? {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            if (!prefs.contains(FIRST_START_KEY)) return null
            // Integer division drops the part of a day: 47 hours after the first start gives 1,
            // and 23 hours gives 0.
            return (System.currentTimeMillis() - prefs.getLong(FIRST_START_KEY, 0L)) / DateUtils.DAY_IN_MILLIS
        }
    }
}
