/*
 * Gson model of one event. Fields keep their defaults (0 or null) when the JSON omits them, and
 * nothing is parsed or validated, so times, dates and week days stay raw strings and numbers.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

/**
 * A news or promotion item from the app server (PrefsCache keeps the lists as JSON).
 */
class Event {
    @SerializedName("id")
    val id: Int = 0

    @SerializedName("title")
    val title: String? = null

    @SerializedName("description")
    val description: String? = null

    @SerializedName("date")
    val date: String? = null

    @SerializedName("images")
    val images: List<String>? = null

    @SerializedName("feedback")
    val feedback: String? = null

    @SerializedName("from_time")
    val fromTime: String? = null

    @SerializedName("to_time")
    val toTime: String? = null

    @SerializedName("from_date")
    val fromDate: String? = null

    @SerializedName("to_date")
    val toDate: String? = null

    @SerializedName("week_days")
    val weekDays: List<Int>? = null

    @SerializedName("details")
    val details: String? = null

    @SerializedName("phone")
    val phone: String? = null

    /**
     * Null both when images is null and when it is empty, so one null check covers both cases.
     */
    val firstImage: String?
        get() = images?.firstOrNull()
}
