/*
 * Describes the user's campaign record for JSON, while its companion sends stored user data to a
 * configurable URL only when that data has changed. sendUserData fingerprints Preferences.userData
 * with AppUtils2.md5OfString over its Gson JSON and compares that with the last hash recorded by
 * updateHash. A successful send records the hash, so repeat calls skip until the data changes, and
 * a flag blocks overlapping sends. updateSendUserUrl must supply a URL first, or nothing is sent.
 */
package my.tourism.config

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import my.tourism.api.ApiProvider
import my.tourism.api.TourismApi
import my.tourism.app.prefs.Preferences
import my.tourism.campaign.AccountStats
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import unnamed.EventReporter

class UserCampaign {

    @SerializedName("data")
    var data: AccountStats? = null

    @SerializedName("days_left")
    var daysLeft: Long? = null

    @SerializedName("campaign")
    var campaign: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("reg_time")
    var regTime: Long? = null

    @SerializedName("check")
    private var check: String? = null

    @SerializedName("ref_code")
    private var refCode: String? = null

    @SerializedName("refferer")
    private var refferer: HashMap<String, String> = HashMap()

    @SerializedName("locale")
    var locale: String = AppInfo.getSystemLanguage()

    @SerializedName("market")
    var market: String = ""

    @SerializedName("build")
    var build = 31

    @SerializedName("previews_build")
    var previewsBuild: Int = AppInfo.userApp.previewsBuild

    /**
     * check is private with no getter, so this value leaves the object only through Gson
     * serialization.
     */
    fun refreshCheck() {
        check = AppUtils2.generateUniqueId()
    }

    companion object {

        /**
         * Set before the request and cleared in both callbacks, so a call made while a request is
         * pending returns early.
         */
        private var isSending = false

        var url: String? = null

        fun updateSendUserUrl(url: String?) {
            this.url = url
        }

        private val api: TourismApi by lazy { ApiProvider.defaultApi }

        /**
         * Hash of the userData last confirmed as sent; it changes only through updateHash.
         */
        private var hash: String = ""

        private fun serializeUserData(): String {
            val jsonData = Gson().toJson(Preferences.userData)
            return AppUtils2.md5OfString(jsonData)
        }

        private fun shouldSend(): Boolean {
            return url != null && !isSending && hasHashChanged()
        }

        private fun hasHashChanged(): Boolean {
            return hash != serializeUserData()
        }

        /**
         * Marks the userData of the given hash as sent, so sendUserData skips until that data
         * changes.
         */
        fun updateHash(sentHash: String) {
            hash = sentHash
        }

        fun sendUserData() {
            if (!shouldSend()) return

            isSending = true
            // The hash is taken before the request, so if userData changes mid-flight the stored
            // hash no longer matches and the next call sends again.
            val sentHash = serializeUserData()

            api.sendUser(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        updateHash(sentHash)
                        EventReporter.logEventWithPairs("USER_SAVED")
                        isSending = false
                    }, {
                        EventReporter.logEventWithPairs("USER_NOT_SAVED")
                        isSending = false
                    })
        }
    }
}
