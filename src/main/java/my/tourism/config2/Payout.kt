/*
 * Gson-mapped payout record whose equality covers amount, date and txId. create builds a new one
 * stamped with the current time in milliseconds and a generated id.
 */
package my.tourism.config2

import com.google.gson.annotations.SerializedName
import java.util.Random
import my.tourism.util.AppUtils2

class Payout(
        @SerializedName("amount")
        val amount: Long,
        @SerializedName("date")
        val date: Long,
        @SerializedName("txid")
        val txId: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Payout

        if (amount != other.amount) return false
        if (date != other.date) return false
        if (txId != other.txId) return false

        return true
    }

    /**
     * Combines the same three fields as equals with the factor 31, so equal payouts hash alike.
     */
    override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + txId.hashCode()
        return result
    }

    companion object {

        private fun generateTxId(): String {
            // Fills 32 bytes from java.util.Random and Base64-encodes them through AppUtils2.
            val bytes = ByteArray(32)
            Random().nextBytes(bytes)
            return AppUtils2.base64Encode(bytes)
        }

        fun create(amount: Long): Payout {
            return Payout(amount, System.currentTimeMillis(), generateTxId())
        }
    }
}
