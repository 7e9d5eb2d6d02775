/*
 * Holds the server's verdict on a wallet address. valid starts as true, so a reply without that
 * key reads as valid.
 */
package my.tourism.exchange.model

import com.google.gson.annotations.SerializedName

class WalletCheckResult {

    @SerializedName("valid")
    private val valid: Boolean = true

    @SerializedName("currency")
    private val currency: String = ""

    @SerializedName("address")
    val address: String = ""

    val isValid: Boolean
        get() = valid
}
