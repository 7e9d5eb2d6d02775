/*
 * Wraps the payment id returned by fetchPaymentId. restore_id is parsed but kept private.
 */
package my.tourism.exchange.model

import com.google.gson.annotations.SerializedName

class PaymentIdentity {

    @SerializedName("id")
    var id: String? = null
        private set

    @SerializedName("restore_id")
    private var restoreId: String? = null
}
