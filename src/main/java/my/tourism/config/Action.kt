/*
 * Holds one configurable item that Gson reads from JSON by the serialized names shown. Its nested
 * actions list lets items form a tree. The icon and image getters pass their stored text through
 * AppUtils2.resolveAgainstBase each time they are read. formatPath fills a variant number from
 * AppPrefs into the path. Copying goes through a JSON round trip, and equality and hashing use the
 * same six properties.
 */
package my.tourism.config

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.AppConfig
import my.tourism.config.AppData
import my.tourism.config.ElementRemovalRule
import my.tourism.config.Event
import my.tourism.config.HeaderRedirect
import my.tourism.config.PathPriority
import my.tourism.config.PromptConfig
import my.tourism.config.SpecialUrlRules
import my.tourism.config.TrackingEvent
import my.tourism.config.UrlFilter
import my.tourism.util.AppUtils2

/**
 * The class has no constructor parameters and every property has an initializer, so Gson can use
 * the no-argument constructor and keys missing from the JSON keep these defaults; for example,
 * hasPassManager stays true.
 */
open class Action{
    companion object {
        /**
         * The TypeToken subclass records Action as the target type that Gson parses into.
         */
        private class ActionTypeToken : TypeToken<Action>()
        fun fromJson(json: String?): Action {
            val type = ActionTypeToken().type
            return Gson().fromJson(json, type)
        }
    }

    @SerializedName("id")
    val id: String? = null

    @SerializedName("position")
    val position: Int? = null

    /**
     * Gson reads and writes the backing field directly, so toJson emits the unresolved value,
     * while Kotlin callers, including equals and hashCode, see the resolved one.
     */
    @SerializedName("icon")
    val icon: String? = null
        get() = AppUtils2.resolveAgainstBase(field)
    /**
     * This is resolved in the same way as icon: the stored value is passed through the resolver on
     * every read.
     */
    @SerializedName("image")
    val image: String? = null
        get() = AppUtils2.resolveAgainstBase(field)
    @SerializedName("arrow_back")
    val arrowBack: Boolean? = null

    /**
     * Child actions use the same class, so each can carry its own actions, giving a tree of any
     * depth.
     */
    @SerializedName("actions")
    var actions: List<Action>? = null

    @SerializedName("path")
    var path: String? = null

    @SerializedName("deep_link")
    val deepLink: String? = null

    @SerializedName("deep_links")
    val deepLinks: List<PathPriority>? = null

    // Fills the variant number chosen for this action into the path format
    fun formatPath(prefs: AppPrefs): String? {
        // path is a mutable property, so it cannot be smart-cast; the checks here and the later !!
        // depend on it not changing between them.
        if (path == null) return path
        // The variant count from this action is passed to the prefs. When the prefs return null,
        // the stored path comes back unformatted.
        val variant = prefs.getOrRandomizeVariant(variantCount)
        return if (variant != null){
            // With path "item_%s" and variant 3, this yields "item_3".
            String.format(path!!, variant)
        }else{
            path
        }
    }

    @SerializedName("distribution_percent")
    val distributionPercent: Int? = null

    @SerializedName("distribution_index")
    val distributionIndex: Int? = null

    @SerializedName("ad_ids")
    val adIds: Set<String>? = null

    @SerializedName("type")
    val type: String? = null

    @SerializedName("tap_event")
    val tapEvent: String? = null

    @SerializedName("fl")
    val fl: ArrayList<String> = ArrayList()

    @SerializedName("tap_event_params")
    val tapEventParams: HashMap<String, String> = HashMap()

    @SerializedName("header")
    var header: String? = null

    @SerializedName("header_type")
    val headerType: String? = null

    @SerializedName("header_promo")
    val headerPromo: String? = null

    @SerializedName("text")
    val text: String? = null

    @SerializedName("redirect")
    val redirect: String? = null

    @SerializedName("promo_code")
    val promoCode: String? = null
    @SerializedName("promo_copied")
    val promoCopied: String? = null

    @SerializedName("save_state")
    val saveState: Boolean = false

    @SerializedName("is_header")
    val isHeader: Boolean = false

    @SerializedName("max_user_days")
    val maxUserDays: Long? = null

    @SerializedName("min_user_days")
    val minUserDays: Long? = null

    @SerializedName("variant_count")
    val variantCount: Long? = null

    @SerializedName("paths")
    val paths: List<PathPriority>? = null

    @SerializedName("min_app_version")
    val minAppVersion: Int? = null
    @SerializedName("max_app_version")
    val maxAppVersion: Int? = null

    @SerializedName("hide_if_never_clicked")
    val hideIfNeverClicked: Boolean = false
    @SerializedName("hide_if_installed")
    val hideIfInstalled: Boolean = false
    @SerializedName("hide_if_not_installed")
    val hideIfNotInstalled: Boolean = false

    @SerializedName("accept_title")
    val acceptTitle: String? = null
    @SerializedName("accept_button")
    val acceptButton: String? = null
    @SerializedName("finish_position")
    val finishPosition: Int? = null
    @SerializedName("ad_action")
    val adAction: String? = null

    @SerializedName("is_inner_url")
    val isInnerUrl: Boolean = false

    @SerializedName("has_pass_manager")
    val hasPassManager: Boolean = true

    @SerializedName("save_fragment")
    val saveFragment: Boolean = true

    @SerializedName("content")
    val content: Event? = null

    @SerializedName("use_swipe_to_refresh")
    val useSwipeToRefresh: Boolean? = null

    @SerializedName("use_refresh_menu")
    val useRefreshMenu: Boolean? = null

    @SerializedName("bg_color")
    val backgroundColor: String? = null

    @SerializedName("url_events")
    val urlEvents: List<TrackingEvent> = ArrayList()

    @SerializedName("auto_zoom")
    val autoZoom: Boolean = true

    @SerializedName("use_cache")
    val useCache: Boolean = true

    @SerializedName("user_agent")
    val userAgent: String? = null

    @SerializedName("trusted_ssl_serts")
    val trustedSslCerts: ArrayList<String> = ArrayList()

    @SerializedName("user_agent_suffix")
    val userAgentSuffix: String = ""

    @SerializedName("can_rotate")
    val canRotate: Boolean = false

    @SerializedName("data")
    val data: AppData? = null
    @SerializedName("show_in_list")
    val showInList: Boolean = true
    @SerializedName("show_in_menu")
    val showInMenu: Boolean = true
    @SerializedName("show_status_new")
    val showStatusNew: Boolean = false

    @SerializedName("click_once")
    val clickOnce: Boolean = false

    @SerializedName("new_screen_urls")
    val newScreenUrls: List<HeaderRedirect>? = null

    @SerializedName("description")
    val description: String? = null

    // ================================================================================
    // Url filters
    // ================================================================================

    @SerializedName("blocked_urls")
    val blockedUrls: SpecialUrlRules = SpecialUrlRules()

    @SerializedName("blocked_blocks")
    val blockedBlocks: ElementRemovalRule = ElementRemovalRule()

    @SerializedName("stop_urls")
    val stopUrls: ArrayList<SpecialUrlRules> = ArrayList()

    @SerializedName("app_urls")
    val appUrls: SpecialUrlRules = SpecialUrlRules()

    @SerializedName("exchange_urls")
    val exchangeUrls: ArrayList<UrlFilter> = ArrayList()

    /**
     * Returns the first non-null of headerPromo, header and text. For example, with headerPromo
     * null and header "Sale", the result is "Sale". An empty string still counts as found.
     */
    val promoHeaderOrText: String?
        get() {
            var title = headerPromo
            if (title == null) {
                title = header
            }
            if (title == null) {
                title = text
            }
            return title
        }

    @SerializedName("pass_settings")
    val passSettings: PromptConfig? = null


    /**
     * Serializes the fields and parses them back, so nested actions and collections become new
     * objects. Icon and image keep their raw stored values and are resolved again when read from
     * the copy.
     */
    fun copy(): Action {
        return Gson().fromJson(Gson().toJson(this), Action::class.java)
    }

    /**
     * The availability decision is made entirely in ActionUtils.isActionAvailable, which receives
     * this action, the context and the possibly null config.
     */
    fun canShow(context: Context, cfg: AppConfig?): Boolean {
        return ActionUtils.isActionAvailable(this, context, cfg)
    }


    fun toJson(): String {
        return Gson().toJson(this)
    }

    /**
     * Gives the same JSON text as toJson, so logging an action prints every serialized field.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }

    /**
     * Only icon, image, type, path, text and header are compared, so two actions that differ in id
     * or position but match on these six are equal. Because the class is open, the javaClass check
     * keeps instances of different subclasses unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Action

        // This compares the getter values, meaning the already-resolved icon and image strings.
        if (icon != other.icon) return false
        if (image != other.image) return false
        if (type != other.type) return false
        if (path != other.path) return false
        if (text != other.text) return false
        if (header != other.header) return false

        return true
    }

    /**
     * This combines the same six properties that equals compares, with each null counting as 0, so
     * equal actions always get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = icon?.hashCode() ?: 0
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (header?.hashCode() ?: 0)
        return result
    }
}
