/*
 * Gson-mapped survey settings whose private completed flag starts null and is set to true by
 * onCompleted.
 */
package my.tourism.offer.model

import com.google.gson.annotations.SerializedName

class TheoremReachData {
    @SerializedName("app_id") val appId: String? = null
    @SerializedName("completed") private var completed: Boolean? = null
    @SerializedName("hint") val hint: String = ""

    fun onCompleted() {
        completed = true
    }
}
