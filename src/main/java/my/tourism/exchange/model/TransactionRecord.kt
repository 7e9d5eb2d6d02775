/*
 * Models one exchange transaction as returned by fetchTransactions: amounts, currencies,
 * timestamps and status as strings, plus an optional Action. The private fields have no accessor
 * in this class, and the public ones have private setters, so only Gson parsing fills them.
 * Equality uses only transactionId, so two records with the same id count as the same transaction
 * whatever their other fields hold.
 */
package my.tourism.exchange.model

import com.google.gson.annotations.SerializedName
import my.tourism.config.Action

class TransactionRecord {

    @SerializedName("action")
    var action: Action? = null
        private set

    @SerializedName("altCurrencyName")
    private var altCurrencyName: String? = null

    @SerializedName("amountIn")
    var amountIn: String? = null
        private set

    @SerializedName("amountOut")
    var amountOut: String? = null
        private set

    @SerializedName("blockchainHash")
    private var blockchainHash: String? = null

    @SerializedName("confirmedAt")
    private var confirmedAt: String? = null

    @SerializedName("couponCode")
    private var couponCode: String? = null

    /**
     * Kept as the server's string, and this class does no date parsing.
     */
    @SerializedName("createdAt")
    var createdAt: String? = null
        private set

    @SerializedName("curIn")
    var curIn: String? = null
        private set

    @SerializedName("curOut")
    var curOut: String? = null
        private set

    @SerializedName("extraStatus")
    private var extraStatus: String? = null

    @SerializedName("finishedAt")
    private var finishedAt: String? = null

    @SerializedName("is_payable")
    private var isPayable: Boolean = false

    @SerializedName("link")
    private var link: String? = null

    @SerializedName("realAmountOut")
    private var realAmountOut: String? = null

    @SerializedName("reason")
    private var reason: String? = null

    @SerializedName("referral_fee")
    private var referral_fee: String? = null

    @SerializedName("status")
    var status: String? = null
        private set

    @SerializedName("transactionId")
    private var transactionId: String? = null

    @SerializedName("userId")
    private var userId: String? = null

    @SerializedName("requestId")
    private val requestId: Int = -1

    /**
     * A record whose transactionId is null is never equal to another record, so two records parsed
     * without ids compare unequal.
     */
    override fun equals(other: Any?): Boolean =
        if (transactionId == null) false else other is TransactionRecord && transactionId == other.transactionId
}
