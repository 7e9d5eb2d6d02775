/*
 * Gson-mapped invite target: the user's count is compared to count, with readiness also requiring
 * the task not to be completed and availability requiring a session token.
 */
package my.tourism.offer.model

import com.google.gson.annotations.SerializedName
import my.tourism.util.AppInfo

class InviteData {
    @SerializedName("count") val count: Long = 0
    @SerializedName("link") val link: String? = null
    @SerializedName("ref_path") val refPath: String? = null

    fun isReadyForCount(completed: Boolean, userCount: Long): Boolean =
        !completed && hasReachedCount(userCount)

    /**
     * A count of 0 is reached by any non-negative user count.
     */
    fun hasReachedCount(userCount: Long): Boolean = userCount >= count

    /**
     * Also false while AppInfo.getSessionToken() is null.
     */
    fun isAvailableForCount(userCount: Long): Boolean =
        !hasReachedCount(userCount) && AppInfo.getSessionToken() != null
}
