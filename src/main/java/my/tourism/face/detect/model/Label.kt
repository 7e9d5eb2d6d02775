/*
 * Gson-mapped pair of an image string and its confidence.
 */
package my.tourism.face.detect.model

import com.google.gson.annotations.SerializedName

class Label (
    @SerializedName("bitmap")
    val image: String?,
    @SerializedName("confidence")
    val confidence: Float
)
