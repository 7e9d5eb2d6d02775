/*
 * Decides whether a numeric level falls inside the splash, splash-info or show range, using
 * optional min and max bounds parsed from JSON. It also picks a button colour from the splash
 * test. All three checks share matchesRange and differ only in the bounds they read and in the
 * answer given when both bounds are absent. That answer is false for splash and splash info, and
 * true for show.
 */
package my.tourism.data.helper

import cloud.money.server.mining.R
import com.google.gson.annotations.SerializedName
import my.tourism.util.AppInfo

@Suppress("SameParameterValue")
class LevelRange {
    @SerializedName(value = "splash_info_level_max")
    private val splashInfoLevelMax: Int? = null

    @SerializedName(value = "splash_info_level_min")
    private val splashInfoLevelMin: Int? = null

    @SerializedName(value = "splash_level_max")
    private val splashLevelMax: Int? = null

    @SerializedName(value = "splash_level_min")
    private val splashLevelMin: Int? = null

    @SerializedName(value = "show_level_max")
    private val showLevelMax: Int? = null

    @SerializedName(value = "show_level_min")
    private val showLevelMin: Int? = null

    // Without any bound the given default decides
    private fun matchesRange(level: Int, allow: Boolean, min: Int?, max: Int?): Boolean {
        // Both bounds are inclusive, and either may be absent. With min 3 and no max, level 2
        // gives false while 3 or 10 give true. With only max 5, level 6 gives false.
        if (min == null && max == null) {
            return allow
        }
        if (min != null && level < min) {
            return false
        }
        return max == null || level <= max
    }

    fun isSplashAllowed(level: Int): Boolean {
        return matchesRange(level, false, splashLevelMin, splashLevelMax)
    }

    fun isShowAllowed(level: Int): Boolean {
        return matchesRange(level, true, showLevelMin, showLevelMax)
    }

    fun isSplashInfoAllowed(level: Int): Boolean {
        return matchesRange(level, false, splashInfoLevelMin, splashInfoLevelMax)
    }

    /**
     * Button colour for the level: the splash colour while the splash range allows the level.
     */
    fun colorFor(level: Int): Int {
        // The plain item colour is chosen when no splash bounds were parsed, because
        // isSplashAllowed then returns false.
        return AppInfo.getColor(if (isSplashAllowed(level)) R.color.item_state_splash_color else R.color.item_state_color)
    }

}
