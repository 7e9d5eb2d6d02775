/*
 * Gson-mapped promotion countdown on the elapsed-realtime clock: startTimer sets the end time from
 * left, and isActive and the hour and minute getters read it. Before startTimer runs, till stays
 * at Long.MIN_VALUE, so the promo is inactive and the time reads zero.
 */
package my.tourism.offer.model

import android.os.SystemClock
import android.text.format.DateUtils
import com.google.gson.annotations.SerializedName
import my.tourism.config2.RemoteConfig
import kotlin.math.max

class PromoData {
    @SerializedName("increase") private val increase: Int = 0
    @SerializedName("left") private val left: Long = 0
    @SerializedName("text") val text: String? = null
    @SerializedName("value") private val value: Long = 0
    @SerializedName("till") private var till: Long = Long.MIN_VALUE

    private fun getTotalMinutes(): Long {
        // till - now would overflow while till is still Long.MIN_VALUE.
        val now = currentTime
        val remainingMillis = max(now, till) - now
        return remainingMillis / DateUtils.MINUTE_IN_MILLIS
    }

    private val currentTime: Long get() = SystemClock.elapsedRealtime()

    /**
     * Calling this again restarts the full left duration from now.
     */
    fun startTimer() {
        till = currentTime + left
    }

    fun getHours(): Long = getTotalMinutes() / 60
    /**
     * Needs a nonzero increase or value, a positive left, and a started timer that has not yet run
     * out.
     */
    fun isActive(): Boolean = (increase != 0 || value != 0L) && left > 0 && till > currentTime
    fun getMinutes(): Long = getTotalMinutes() % 60
    fun getIncrease(): Int = increase

    fun formatTime(config: RemoteConfig): String {
        return "${getHours()}${config.timeUnitHour}:${getMinutes()}${config.timeUnitMinute}"
    }
}
