/*
 * Gson-mapped result choice, which fromResultOption copies into a SearchResult, scaling value to a
 * whole percent.
 */
package my.tourism.face.detect.model

import com.google.gson.annotations.SerializedName

class ResultOption {
    @SerializedName("value")
    var value: Float = 0.5F

    @SerializedName("position")
    val position: Float = 0.5F

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("size_text")
    val sizeText: String = ""

    @SerializedName("description")
    val description: String = ""
}
