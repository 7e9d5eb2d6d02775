/*
 * Carries one result and moves it between screens as Gson JSON stored under a single Intent extra.
 * toIntent writes that extra and fromIntent reads it back. fromResultOption builds a result from a
 * configured option and leaves the defaults when the option is null.
 */
package my.tourism.face.detect.model

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SearchResult {
    @SerializedName("position")
    var position: Int = 0

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("str")
    var status: String = "Получилось"

    @SerializedName("faces")
    var faces: String = ""

    @SerializedName("size")
    val size: String = ""

    @SerializedName("size_text")
    var sizeText: String = ""

    @SerializedName("description")
    var description: String = ""


    fun toIntent(): Intent {
        return Intent().also { it.putExtra(SEARCH_RESULT_KEY, toJson()) }
    }

    fun formatSize(): String {
        // sizeText is the format pattern and size its argument, so "%s cm" with size "42" gives
        // "42 cm".
        return String.format(sizeText, size)
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        private const val SEARCH_RESULT_KEY = "KEY_SEARCH_RESULT"
        val searchResultKey: String
            get() = SEARCH_RESULT_KEY

        fun fromIntent(data: Intent?): SearchResult? {
            return try {
                // A null intent throws here and is caught, as is malformed JSON, and both cases
                // give null.
                fromJson(data!!.getStringExtra(searchResultKey))
            } catch (e: Exception) {
                null
            }
        }

        fun fromResultOption(resultOption: ResultOption?): SearchResult {
            return SearchResult().also {
                if (resultOption != null) {
                    it.imageUrl = resultOption.imageUrl
                    it.sizeText = resultOption.sizeText
                    it.description = resultOption.description
                    // Truncates, so value 0.377 gives position 37.
                    it.position = (resultOption.value * 100).toInt()
                }
            }
        }

        fun fromJson(jsonStr: String?): SearchResult? {
            return Gson().fromJson(jsonStr, SearchResult::class.java)
        }
    }
}
