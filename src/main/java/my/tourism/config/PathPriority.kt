/*
 * Gson-mapped pairing of a path with an integer priority that starts at 1.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

class PathPriority {
    @SerializedName("path")
    var path: String? = null
        private set

    @SerializedName("priority")
    val priority: Int = 1
}
