/*
 * Gson-mapped push message with sender, recipient, type and numeric id, plus the type values the
 * companion names as constants.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName

class PushMessage(@SerializedName("from")
                  val from: String? = null,
                  @SerializedName("to")
                  val to: String? = null,
                  @SerializedName("type")
                  val type: String? = null,
                  @SerializedName("id")
                  private val id: Long = 0
) {
    /**
     * Two messages are equal when from and id match, whatever their to or type.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PushMessage

        if (from != other.from) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Mixes only from and id, the same fields equals compares, so equal messages always share a
     * hash code.
     */
    override fun hashCode(): Int {
        var result = from?.hashCode() ?: 0
        result = 31 * result + id.hashCode()
        return result
    }

    companion object {
        const val TYPE_REF_INSTALL = "REF_INSTALL"

        const val TYPE_RECEIVED = "RECEIVED"
    }
}
