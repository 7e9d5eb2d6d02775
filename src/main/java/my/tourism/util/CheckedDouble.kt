package my.tourism.util

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class CheckedDouble(
        @SerializedName("a") private val value: String = "",
        @SerializedName("b") private val hash: String = ""
) {
    /**
     * encode passes each field and the resulting JSON through unrotate; decode undoes this with
     * normalizeText.
     */
    companion object Codec {
        // Encodes the value together with its hash code so that decode can verify it
        fun encode(value: Double): String = CheckedDouble(
                unrotate(value.toString())!!,
                unrotate(value.hashCode().toString())!!
        ).toString().let { unrotate(it)!! }

        // Returns null for invalid input, a hash mismatch or NaN
        fun decode(value: String?): Double? {
            // Malformed JSON or undecodable fields give null instead of throwing.
            return try {
                value
                        ?.let { Gson().fromJson(normalizeText(it), CheckedDouble::class.java).asValidDouble() }
                        ?.takeIf { !it.isNaN() }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * A value counts only when its Double hash code equals the stored integer; otherwise null.
     */
    fun asValidDouble(): Double? {
        return normalizeText(value)?.toDoubleOrNull()?.takeIf { it.hashCode() == normalizeText(hash)?.toIntOrNull() }
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
