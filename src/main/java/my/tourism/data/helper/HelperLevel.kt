/*
 * Pairs the UI state a helper level shows with the condition that activates it, as parsed by Gson.
 * Equality and hash cover state and condition but not name.
 */
package my.tourism.data.helper

import com.google.gson.annotations.SerializedName

class HelperLevel {
    @SerializedName(value = "name")
    val name = "null"

    @SerializedName(value = "state")
    val state = HelperState()

    @SerializedName(value = "condition")
    val condition = Condition()

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is HelperLevel) {
            return false
        }

        // Since name is ignored, UserHelper.updateLevel does not switch between two levels that
        // differ only in name.
        if (state != other.state) {
            return false
        }
        return condition == other.condition
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + condition.hashCode()
        return result
    }
}
