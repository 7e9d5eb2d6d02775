/*
 * Describes what the UI shows for one helper level, all filled in from JSON by Gson: a splash
 * navigation target, blocked screen ids, task and shop helper levels, button visibility flags and
 * a hint text. Keys missing from the JSON keep the initial values set here; for example,
 * showTaskButton and showBuyMiner start as true. Equality decides, through HelperLevel, whether
 * UserHelper sees a level change.
 */
package my.tourism.data.helper

import com.google.gson.annotations.SerializedName

class HelperState {
    @SerializedName(value = "nav_splash_screen")
    val navSplashScreen: Int? = null

    /**
     * HashSet equality and hash are by content, so the same ids in any order compare equal.
     */
    @SerializedName(value = "nav_blocked_screens")
    val navBlockedScreens = HashSet<Int>()

    @SerializedName(value = "task_helper_level")
    val taskHelperLevel: Int = 0

    @SerializedName(value = "shop_helper_level")
    val shopHelperLevel: Int = 0

    @SerializedName(value = "show_get_bonus_button")
    val showGetBonusButton: Boolean = false

    @SerializedName(value = "show_task_button")
    val showTaskButton: Boolean = true

    @SerializedName(value = "show_shop_button")
    val showShopButton: Boolean = false

    @SerializedName(value = "show_buy_miner")
    val showBuyMiner: Boolean = true

    @SerializedName(value = "splash_start_button")
    val splashStartButton: Boolean = false

    @SerializedName(value = "main_hint")
    val mainHint: String? = null

    /**
     * Compares every field except mainHint.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HelperState) return false

        if (navSplashScreen != other.navSplashScreen) return false
        if (navBlockedScreens != other.navBlockedScreens) return false
        if (taskHelperLevel != other.taskHelperLevel) return false
        if (shopHelperLevel != other.shopHelperLevel) return false
        if (showGetBonusButton != other.showGetBonusButton) return false
        if (showTaskButton != other.showTaskButton) return false
        if (showShopButton != other.showShopButton) return false
        if (showBuyMiner != other.showBuyMiner) return false
        return splashStartButton == other.splashStartButton
    }

    override fun hashCode(): Int {
        // A null navSplashScreen hashes as 0. The remaining fields are folded in with the
        // multiplier 31, in the same order equals checks them.
        var result = navSplashScreen ?: 0
        result = 31 * result + navBlockedScreens.hashCode()
        result = 31 * result + taskHelperLevel
        result = 31 * result + shopHelperLevel
        result = 31 * result + showGetBonusButton.hashCode()
        result = 31 * result + showTaskButton.hashCode()
        result = 31 * result + showShopButton.hashCode()
        result = 31 * result + showBuyMiner.hashCode()
        result = 31 * result + splashStartButton.hashCode()
        return result
    }
}
