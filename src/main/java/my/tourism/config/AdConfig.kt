/*
 * Gson model of the ad setup: one app id per ad network, a maximum hide time and the list of ad
 * entries. Gson builds it through the no-argument constructor, so the initial values of
 * max_hide_time and ads remain when their keys are absent. Values that are present are written
 * into the backing fields even though those properties are vals.
 */
package my.tourism.config

import android.text.format.DateUtils
import com.google.gson.annotations.SerializedName

class AdConfig {

    @SerializedName("admob_app_id")
    var admobAppId: String? = null

    @SerializedName("adcolony_app_id")
    var adcolonyAppId: String? = null

    @SerializedName("unity_app_id")
    var unityAppId: String? = null

    @SerializedName("vungle_app_id")
    var vungleAppId: String? = null

    @SerializedName("appodeal_app_id")
    var appodealAppId: String? = null

    @SerializedName("inmobi_app_id")
    private var inmobiAppId: String? = null

    @SerializedName("startapp_app_id")
    private var startappAppId: String? = null

    @SerializedName("pollfish_app_id")
    var pollfishAppId: String? = null

    @SerializedName("offertoro_app_id")
    private var offertoroAppId: String? = null

    @SerializedName("offertoro_app_key")
    private var offertoroAppkey: String? = null

    @SerializedName("chartboost_app_id")
    private var chartboostAppId: String? = null

    @SerializedName("chartboost_app_sign")
    private var chartboostAppSign: String? = null

    /**
     * Defaults to two days (172,800,000 ms) when the JSON omits the key.
     */
    @SerializedName("max_hide_time")
    val maxHideTime = DateUtils.DAY_IN_MILLIS * 2

    /**
     * Stays an empty list when "ads" is absent, so callers can iterate without a null check.
     */
    @SerializedName("ads")
    val ads = ArrayList<AdModel>()
}
