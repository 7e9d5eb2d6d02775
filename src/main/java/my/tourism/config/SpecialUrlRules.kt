/*
 * URL-matching rules (exact, prefix and substring lists) with an action, turned into JSON so they
 * can ride in an Intent extra and be read back on the other side.
 */
package my.tourism.config

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SpecialUrlRules {
    @SerializedName("action")
    var action: Action? = null
        private set

    @SerializedName("success")
    private var success: Boolean = false

    @SerializedName("exact")
    var exact: List<String> = ArrayList()

    @SerializedName("starts_with")
    var startsWith: List<String> = ArrayList()

    @SerializedName("contains")
    var contains: List<String> = ArrayList()

    fun attachToIntent(intent: Intent? = null): Intent {
        // A fresh Intent is made when none is passed; a given one is changed in place and
        // returned.
        val targetIntent = intent ?: Intent()
        targetIntent.putExtra(KEY, Gson().toJson(this))
        return targetIntent
    }

    companion object {
        private val KEY = "SpecialUrls_41234532"

        fun fromIntent(intent: Intent?): SpecialUrlRules? {
            // A null intent (through !!), a missing extra or malformed JSON all end in null rather
            // than an exception.
            return try {
                val json = intent!!.getStringExtra(KEY)
                Gson().fromJson(json, SpecialUrlRules::class.java)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
