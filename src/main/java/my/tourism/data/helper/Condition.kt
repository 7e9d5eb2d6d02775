/*
 * Holds the optional flags a helper level requires, as read from JSON by Gson, and compares them
 * by value. A null flag sets no requirement on that fact. UserHelper checks each non-null flag
 * against its own current value. Equality here lets UserHelper tell whether the active level has
 * changed.
 */
package my.tourism.data.helper

import com.google.gson.annotations.SerializedName

class Condition {
    @SerializedName(value = "has_balance")
    val hasBalance: Boolean? = null

    @SerializedName(value = "has_hashrate")
    val hasHashRate: Boolean? = null

    @SerializedName(value = "mining_started")
    val miningStarted: Boolean? = null

    @SerializedName(value = "task_completed")
    val taskCompleted: Boolean? = null

    @SerializedName(value = "task_info_showed")
    val taskInfoShowed: Boolean? = null

    /**
     * All five flags are compared. Null equals only null, so an unset flag differs from an
     * explicit false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Condition) {
            return false
        }

        if (hasBalance != other.hasBalance) {
            return false
        }
        if (hasHashRate != other.hasHashRate) {
            return false
        }
        if (miningStarted != other.miningStarted) {
            return false
        }
        if (taskCompleted != other.taskCompleted) {
            return false
        }
        return taskInfoShowed == other.taskInfoShowed
    }

    /**
     * A null flag adds 0, which keeps the hash consistent with equals, where two nulls are equal.
     */
    override fun hashCode(): Int {
        var result = hasBalance?.hashCode() ?: 0
        result = 31 * result + (hasHashRate?.hashCode() ?: 0)
        result = 31 * result + (miningStarted?.hashCode() ?: 0)
        result = 31 * result + (taskCompleted?.hashCode() ?: 0)
        result = 31 * result + (taskInfoShowed?.hashCode() ?: 0)
        return result
    }
}
