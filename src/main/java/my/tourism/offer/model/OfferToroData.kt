/*
 * Gson-mapped offerwall settings; resolveConfig can replace them with a second instance parsed
 * from the decoded e field.
 */
package my.tourism.offer.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import my.tourism.util.decode

class OfferToroData {
    @SerializedName("app_id") val appId: String? = null
    @SerializedName("app_key") val appKey: String? = null
    @SerializedName("e") private val e: String? = null
    @SerializedName("use_get_button") val useGetButton: Boolean = false
    @SerializedName("use_total") val useTotal: Boolean = true
    @SerializedName("get_button_text") val getButtonText: String = ""
    @SerializedName("hint") val hint: String = ""

    fun resolveConfig(): OfferToroData {
        // Without e, or when decoding or parsing throws, the current object is returned; a
        // successful parse returns a new object whose fields replace all of these.
        return if (e == null) this else try {
            val data: OfferToroData = Gson().fromJson(decode(e), OfferToroData::class.java)
            data
        } catch (ignored: Exception) {
            this
        }
    }
}
