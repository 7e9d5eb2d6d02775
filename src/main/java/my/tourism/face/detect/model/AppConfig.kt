/*
 * Holds the app's remotely supplied settings as a Gson-mapped object, with each property filled
 * from the JSON key named in its annotation. The class has a no-argument constructor, so Gson runs
 * the initializers first and any key the JSON omits keeps its default. Texts, titles, ad
 * identifiers and QR strings are plain nullable strings. The ad id sets and the results list start
 * empty rather than null, so callers can iterate them without null checks.
 */
package my.tourism.face.detect.model

import com.google.gson.annotations.SerializedName

class AppConfig {
    @SerializedName("title_result")
    var titleResult: String? = null

    @SerializedName("title_request_result")
    var titleRequestResult: String? = null

    @SerializedName("path_result_request")
    var pathResultRequest: String? = null

    /**
     * Stays -1 when the JSON has no such key.
     */
    @SerializedName("max_image_side_size")
    val maxImageSideSize: Int = -1

    @SerializedName("back_to_photo")
    val backToPhoto: Boolean = true

     @SerializedName("ad_ids_photo")
     val adIdsPhoto: HashSet<String> = HashSet()

    @SerializedName("ad_ids_calculate")
    val adIdsCalculate: HashSet<String> = HashSet()

    @SerializedName("ad_ids_result")
    val adIdsResult: HashSet<String> = HashSet()

    @SerializedName("ad_on_calculated")
    var adOnCalculated: String? = null

    @SerializedName("ad_click_on_face")
    var adClickOnFace: String? = null

    @SerializedName("ad_repeat")
    var adRepeat: String? = null

    @SerializedName("ad_click_share")
    var adClickShare: String? = null

    @SerializedName("ad_after_share")
    var adAfterShare: String? = null

    @SerializedName("ad_click_show_result")
    var adClickShowResult: String? = null

    /**
     * Entries are ResultOption objects, and SearchResult.fromResultOption turns one of them into a
     * result.
     */
    @SerializedName("results")
    val results: ArrayList<ResultOption> = ArrayList()

    @SerializedName("app_icon")
    var appIcon: String? = null

    @SerializedName("app_name")
    var appName: String? = null

    @SerializedName("app_description")
    var appDescription: String? = null

    @SerializedName("qr_ios")
    var qrIos: String? = null

    @SerializedName("qr_android")
    var qrAndroid: String? = null

    @SerializedName("hint_detect_face")
    var hintDetectFace: String? = null

    @SerializedName("hint_tap_face")
    var hintTapFace: String? = null
    @SerializedName("text_loading")
    var textLoading: String? = null

    @SerializedName("text_calculating")
    var textCalculating: String? = null

    @SerializedName("text_calculate_error")
    var textCalculateError: String? = null

    @SerializedName("text_show_result")
    var textShowResult: String? = null

    @SerializedName("text_share")
    var textShare: String? = null

    @SerializedName("text_share_message")
    var textShareMessage: String? = null
    /**
     * Unlike the other texts, this one has a non-null fallback, which is kept when the key is
     * absent.
     */
    @SerializedName("text_share_chooser_title")
    val textShareChooserTitle: String? = "Share with..."
    @SerializedName("text_share_permission")
    var textSharePermission: String? = null


}
