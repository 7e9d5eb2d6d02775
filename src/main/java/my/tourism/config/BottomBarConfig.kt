/*
 * Holds bottom bar display flags read by Gson from JSON; only the item shifting flag has a getter.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

class BottomBarConfig {
    @SerializedName("enable_item_shifting_mode")
    private var enableItemShiftingMode = false

    /**
     * Other flags have no accessor in this class.
     */
    fun isEnableItemShiftingMode() = enableItemShiftingMode

    @SerializedName("enable_shifting_mode")
    private var enableShiftingMode = false

    @SerializedName("enable_animation")
    private val enableAnimation = true

    @SerializedName("text_visible")
    private val textVisible = true

    @SerializedName("icon_visible")
    private val iconVisible = true
}
