/*
 * Carries the server's quote for converting an amount from one currency to another. Gson fills the
 * fields, and the private setters keep them read-only for other code.
 */
package my.tourism.exchange.model

import com.google.gson.annotations.SerializedName

class ExchangeEstimate {
    @SerializedName("amount_from")
    var amountFrom: String? = null
        private set

    @SerializedName("amount_to")
    var amountTo: String? = null
        private set

    @SerializedName("from")
    var from: String? = null
        private set

    @SerializedName("to")
    var to: String? = null
        private set

    companion object
}
