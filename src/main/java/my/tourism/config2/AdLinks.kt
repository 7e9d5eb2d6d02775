package my.tourism.config2

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped links, one per screen and event. Each is null when its key is absent, and the
 * private setters leave them to be filled only by deserialization. The screens ask for the link of
 * their first show ("start") or of a return to them ("back"); their onRefresh flag is true on a
 * return (onResume) and false on the first show.
 */
class AdLinks {
    @SerializedName("ad_bonus_back")
    var adBonusBack: String? = null
        private set

    @SerializedName("ad_bonus_get")
    var adBonusGet: String? = null
        private set

    @SerializedName("ad_bonus_start")
    var adBonusStart: String? = null
        private set

    @SerializedName("ad_main_back")
    var adMainBack: String? = null
        private set

    @SerializedName("ad_main_start")
    var adMainStart: String? = null
        private set

    @SerializedName("ad_payout_back")
    var adPayoutBack: String? = null
        private set

    @SerializedName("ad_payout_start")
    var adPayoutStart: String? = null
        private set

    @SerializedName("ad_referal_back")
    var adReferalBack: String? = null
        private set

    @SerializedName("ad_referal_start")
    var adReferalStart: String? = null
        private set

    @SerializedName("ad_shop_back")
    var adShopBack: String? = null
        private set

    @SerializedName("ad_shop_start")
    var adShopStart: String? = null
        private set
}
