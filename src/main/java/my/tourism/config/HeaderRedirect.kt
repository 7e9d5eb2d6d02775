/*
 * Gson-mapped rule carrying from, to and header strings; all three stay null unless present in the
 * JSON.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

class HeaderRedirect {
    @SerializedName("from")
    var from: String? = null
        private set

    @SerializedName("to")
    var to: String? = null
        private set

    @SerializedName("header")
    var header: String? = null
        private set
}
