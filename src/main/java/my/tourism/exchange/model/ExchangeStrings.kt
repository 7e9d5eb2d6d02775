/*
 * Holds server-supplied interface text and endpoint paths for the exchange screens. Gson fills the
 * private raw path fields, and each public path getter passes its raw value through
 * AppUtils2.resolveAgainstBase on every read. translateStatus turns a transaction status code into
 * display text, using a map that Gson fills from text_transaction_status.
 */
package my.tourism.exchange.model

import com.google.gson.annotations.SerializedName
import my.tourism.util.AppUtils2

class ExchangeStrings {

    @SerializedName("date_format")
    var dateFormat: String? = null
        private set

    @SerializedName("error")
    var error: String? = null
        private set

    @SerializedName("hint_amount")
    var hintAmount: String? = null
        private set

    @SerializedName("hint_wallet_address")
    var hintWalletAddress: String? = null
        private set

    @SerializedName("hint_wallet_name")
    var hintWalletName: String? = null
        private set

    @SerializedName("hint_wallet_save")
    var hintWalletSave: String? = null
        private set

    /**
     * Kept private so that only the resolved form is exposed. Every path_ field below uses the
     * same split between a raw field and a resolved getter.
     */
    @SerializedName("path_check_wallet")
    private var rawPathCheckWallet: String? = null

    val pathCheckWallet: String?
        get() = AppUtils2.resolveAgainstBase(rawPathCheckWallet)

    @SerializedName("path_currencies")
    private var rawPathCurrencies: String? = null

    val pathCurrencies: String?
        get() = AppUtils2.resolveAgainstBase(rawPathCurrencies)

    @SerializedName("path_get_id")
    private var rawPathGetId: String? = null

    val pathGetId: String?
        get() = AppUtils2.resolveAgainstBase(rawPathGetId)

    @SerializedName("path_history")
    private var rawPathHistory: String? = null

    val pathHistory: String?
        get() = AppUtils2.resolveAgainstBase(rawPathHistory)

    @SerializedName("path_pay")
    private var rawPathPay: String? = null

    val pathPay: String?
        get() = AppUtils2.resolveAgainstBase(rawPathPay)

    @SerializedName("path_price")
    private var rawPathPrice: String? = null

    val pathPrice: String?
        get() = AppUtils2.resolveAgainstBase(rawPathPrice)

    @SerializedName("scan_error")
    var scanError: String? = null
        private set

    @SerializedName("text_delete")
    var textDelete: String? = null
        private set

    @SerializedName("text_pay_title")
    var textPayTitle: String? = null
        private set

    @SerializedName("text_transaction_status")
    private val textTransactionStatus = HashMap<String?, String>()

    /**
     * A status with no entry comes back unchanged, so "pending" with no mapping shows as
     * "pending". A null status returns null unless the map holds a null key.
     */
    fun translateStatus(s: String?): String? = textTransactionStatus[s] ?: s
}
