/*
 * Gson-mapped deep-link setting with a path, a version defaulting to 0, and a host path that
 * callers can also set.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

class DeepLinkConfig {

    @SerializedName("path")
    var path: String? = null
        private set

    @SerializedName("version")
    var version: Int = 0
        private set

    @SerializedName("host_path")
    var hostPath: String? = null

}
