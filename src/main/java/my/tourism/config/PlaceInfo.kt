/*
 * Gson model of a place's logos, texts, phone, map image and site; every field is a nullable
 * string that stays null when its key is missing.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

/**
 * The contacts block from the app server (PrefsCache keeps it as JSON).
 */
class PlaceInfo {
    @SerializedName("logo_left")
    val logoLeft: String? = null

    @SerializedName("logo_top")
    val logoTop: String? = null

    @SerializedName("text")
    val text: String? = null

    @SerializedName("description")
    val description: String? = null

    @SerializedName("phone")
    val phone: String? = null

    @SerializedName("map_image_url")
    val mapImageUrl: String? = null

    @SerializedName("site")
    val site: String? = null
}
