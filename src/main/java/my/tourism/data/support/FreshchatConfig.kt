/*
 * Holds a support chat app id and key plus a path value read from JSON. All three fields are
 * private, and no accessors are declared here.
 */
package my.tourism.data.support

import com.google.gson.annotations.SerializedName

class FreshchatConfig {
    @SerializedName(value = "path_uid")
    private val pathUid: String? = null

    @SerializedName(value = "freshchat_app_id")
    private val freshchatAppId: String = ""

    @SerializedName(value = "freshchat_app_key")
    private val freshchatAppKey: String = ""
}
