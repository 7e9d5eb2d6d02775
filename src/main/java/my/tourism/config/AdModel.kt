/*
 * Holds one ad entry as Gson reads it from JSON, with each field bound to a snake_case key. The
 * placement checks and the self-source URL builder derive their values from those fields. equals
 * and hashCode define identity over a fixed subset of the fields, so instances can be compared or
 * kept in hash-based collections. The companion holds the string values that source and placement
 * are compared against.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

class AdModel {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("collection")
    var collection: String? = null

    @SerializedName("placement")
    var placement: String? = null

    @SerializedName("source")
    var source: String? = null

    @SerializedName("ad_id")
    var adId: String? = null

    @SerializedName("skip_on_click")
    var skipOnClick: Long = 0

    @SerializedName("priority")
    var priority: Long = 0

    @SerializedName("use_first_app_to_open")
    var useFirstAppToOpen: Boolean = false

    @SerializedName("apps_to_open")
    val appsToOpen: List<String> = emptyList()

    @SerializedName("hide_on_show_time")
    var hideOnShowTime: Long = 0

    @SerializedName("hide_on_click_time")
    var hideOnClickTime: Long = 0

    @SerializedName("hide_collections")
    val hideCollections = ArrayList<String>()

    @SerializedName("hide_for_new")
    var hideForNew: Long = 0

    @SerializedName("skip_collections")
    val skipCollections = ArrayList<String>()

    @SerializedName("skip_on_show")
    var skipOnShow: Long = 0

    @SerializedName("skip_for_new")
    var skipForNew: Long = 0

    @SerializedName("self_type")
    var selfType: String? = null

    @SerializedName("self_source")
    var selfSource: String? = null

    @SerializedName("self_click")
    var selfClick: String? = null

    @SerializedName("self_click_delay")
    val selfClickDelay: Long = 1000

    @SerializedName("self_exit_delay")
    val selfExitDelay: Long = 3000

    @SerializedName("on_click_message")
    var onClickMessage: String? = null

    @SerializedName("show_extra_padding")
    val showExtraPadding = true

    @SerializedName("disabled_networks")
    val disabledNetworks = ArrayList<String>()

    /**
     * True only for the top and bottom banner placements; any other placement, or a null one,
     * gives false.
     */
    val isBannerPlacement: Boolean
        get() = placement == PLACEMENT_BANNER_BOTTOM || placement == PLACEMENT_BANNER_TOP

    /**
     * Covers only the action and finish full-screen placements, so the plain full_screen value
     * gives false here.
     */
    val isFullScreenPlacement: Boolean
        get() = placement == PLACEMENT_ACTION_FULL_SCREEN || placement == PLACEMENT_FINISH_FULL_SCREEN

    /**
     * Returns null when selfSource is null. Otherwise it appends the screen size as w and h,
     * joining with & if the source already has a query and with ? if not. For example, selfSource
     * page with 1080 by 1920 and extra k=v gives page?w=1080&h=1920&k=v.
     */
    fun buildSelfSourceUrl(screenWidth: Int, screenHeight: Int, extra: String? = null): String? {
        return selfSource?.let {
            val q = if (it.contains("?")) "&" else "?"
            // extra is added as given after an & and is not encoded.
            val e = if (extra == null) "" else "&$extra"
            "$selfSource${q}w=$screenWidth&h=$screenHeight$e"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Objects of different runtime classes, subclasses included, never compare equal.
        if (javaClass != other?.javaClass) return false

        other as AdModel

        // Only these nine fields decide equality; the others, such as hideOnShowTime or
        // appsToOpen, are ignored.
        if (id != other.id) return false
        if (collection != other.collection) return false
        if (placement != other.placement) return false
        if (source != other.source) return false
        if (adId != other.adId) return false
        if (skipOnClick != other.skipOnClick) return false
        if (priority != other.priority) return false
        if (hideOnClickTime != other.hideOnClickTime) return false
        return hideCollections == other.hideCollections
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields that equals compares, so equal models get equal hashes; a null
        // id hashes to 0 through Kotlin's nullable hashCode.
        var result = id.hashCode()
        result = 31 * result + (collection?.hashCode() ?: 0)
        result = 31 * result + (placement?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + skipOnClick.hashCode()
        result = 31 * result + priority.hashCode()
        result = 31 * result + hideOnClickTime.hashCode()
        result = 31 * result + hideCollections.hashCode()
        return result
    }

    companion object {
        /**
         * Values that source is compared against; the private ones cannot be reached from outside
         * this class.
         */
        val SOURCE_ADMOB = "admob"
        val SOURCE_ADCOLONY = "adcolony"
        val SOURCE_UNITY = "unity"
        val SOURCE_VUNGLE = "vungle"
        val SOURCE_APPODEAL = "appodeal"
        val SOURCE_POLLFISH = "pollfish"
        val SOURCE_YANDEX = "yandex"
        val SOURCE_SELF = "self"
        private val SOURCE_APPBRAIN = "appbrain"
        private val SOURCE_FACEBOOK = "facebook"
        private val SOURCE_MYTARGET = "mytarget"
        val SOURCE_IMAGE = "image"
        val SOURCE_URL = "url"
        private val SOURCE_STARTAPP = "startapp"
        private val SOURCE_INMOBI = "inmobi"
        private val SOURCE_CHARTBOOST = "chartboost"

        /**
         * Values that placement is compared against by the checks above.
         */
        val PLACEMENT_FINISH_FULL_SCREEN = "finish_full_screen"
        val PLACEMENT_ACTION_FULL_SCREEN = "action_full_screen"
        val PLACEMENT_FULL_SCREEN = "full_screen"
        val PLACEMENT_BANNER_TOP = "banner_top"
        val PLACEMENT_BANNER_BOTTOM = "banner_bottom"
        val PLACEMENT_REWARDED = "rewarded"
        private val PLACEMENT_NATIVE = "native"
    }
}
