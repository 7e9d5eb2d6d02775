/*
 * Holds login data parsed with Gson; user and pass are kept in encoded form, written through
 * encodeText and read back through decodeText.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName
import my.tourism.util.decodeText
import my.tourism.util.encodeText

open class LoginCredentials {
    @SerializedName("user_element")
    private val userElement: String? = null


    @SerializedName("pass_element")
    private val passElement: String? = null

    @SerializedName("user")
    var user: String? = null
        get() = decodeText(field)
        set(value) {
            // Gson fills the backing field directly, so JSON values skip this setter and are read
            // through decodeText exactly as stored.
            field = encodeText(value)
        }

    @SerializedName("pass")
    var pass: String? = null
        get() = decodeText(field)
        set(value) {
            field = encodeText(value)
        }
}
