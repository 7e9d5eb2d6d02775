/*
 * Gson-mapped pair of an event name and a URL, both null until deserialized.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

class TrackingEvent {

    @SerializedName("event")
    var event: String? = null
        private set

    @SerializedName("url")
    var url: String? = null
        private set
}
