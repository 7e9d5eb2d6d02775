/*
 * Gson-mapped limit with an optional count and a hint that defaults to empty.
 */
package my.tourism.offer.model

import com.google.gson.annotations.SerializedName

class BonusLimit {
    @SerializedName("count") val count: Long? = null
    @SerializedName("hint") val hint: String = ""
}
