/*
 * Holds main-screen settings parsed from JSON: power price and earnings, referral bonuses, a
 * weekly reward and how offers are presented. Only isUseRef and validOffersScreen are readable
 * from outside. validOffersScreen limits the offers mode to the three known strings. The companion
 * exposes those strings and a parse that turns malformed input into null, and toString writes the
 * object back as JSON with Gson.
 */
package my.tourism.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class MainScreenSettings {
    @SerializedName(value = "power_price")
    private val powerPrice: Long = 0

    @SerializedName(value = "power_earn")
    private val powerEarn: Long = 0

    @SerializedName(value = "ref_bonus")
    private val refBonus: Long = 0

    @SerializedName(value = "ref_guest_bonus")
    private val refGuestBonus: Long = 0

    @SerializedName(value = "offers_on_main_screen")
    private val offersOnMainScreen = OFFERS_ON_MAIN_SCREEN_NONE

    @SerializedName(value = "use_ref")
    val isUseRef: Boolean = false

    @SerializedName(value = "week_reward")
    private val weekReward: Long = 0

    val validOffersScreen: String
        get() = if (offersOnMainScreen == OFFERS_ON_MAIN_SCREEN_BUTTON || offersOnMainScreen == OFFERS_ON_MAIN_SCREEN_LIST
            || offersOnMainScreen == OFFERS_ON_MAIN_SCREEN_NONE
        ) {
            offersOnMainScreen
        } else {
            OFFERS_ON_MAIN_SCREEN_NONE
        }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {

        private const val OFFERS_ON_MAIN_SCREEN_BUTTON = "button"

        private const val OFFERS_ON_MAIN_SCREEN_LIST = "list"

        private const val OFFERS_ON_MAIN_SCREEN_NONE = "none"

        val buttonValue: String
            get() = OFFERS_ON_MAIN_SCREEN_BUTTON

        val listValue: String
            get() = OFFERS_ON_MAIN_SCREEN_LIST

        val noneValue: String
            get() = OFFERS_ON_MAIN_SCREEN_NONE

        fun parse(json: String?): MainScreenSettings? {
            // Returns null instead of throwing on malformed JSON. Gson also returns null for null
            // or empty input, so callers must handle null either way.
            return try {
                Gson().fromJson<MainScreenSettings>(json, MainScreenSettings::class.java)
            } catch (e: Exception) {
                null
            }

        }
    }
}
