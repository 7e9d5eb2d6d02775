/*
 * Describes a wallet address the user saved for a currency, stamped with a time. Identity is the
 * pair of currency and address, so renaming a wallet keeps it equal. matchesName adds a check on
 * the name.
 */
package my.tourism.exchange.model

import com.google.gson.annotations.SerializedName

class SavedWallet(

    @field:SerializedName("address")
    val address: String? = null,

    @field:SerializedName("name")
    var name: String? = null,

    @field:SerializedName("currency")
    val currency: String? = null
) {
    @SerializedName("changed_time")
    val changedTime = System.currentTimeMillis()

    fun matchesName(comparable: SavedWallet): Boolean =
        this == comparable && name == comparable.name

    override fun equals(other: Any?): Boolean {
        return if (other !is SavedWallet) false else other.currency == currency && other.address == address
    }

    override fun hashCode(): Int {
        // Hashes the address alone when there is one. Equal wallets share both currency and
        // address, so they always take the same branch and get the same hash.
        return when {
            address != null -> address.hashCode()
            currency != null -> currency.hashCode() * 31
            else -> 0
        }
    }

    companion object
}
