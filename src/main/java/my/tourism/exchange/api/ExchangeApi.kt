package my.tourism.exchange.api

import my.tourism.config.Action
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.ExchangeSelection
import my.tourism.exchange.model.PaymentIdentity
import my.tourism.exchange.model.TransactionRecord
import my.tourism.exchange.model.WalletCheckResult
import n.d
import retrofit2.v.e_2
import retrofit2.v.r
import retrofit2.v.v

/**
 * Every call takes its endpoint URL as the first argument. The other arguments go out under the
 * quoted names, such as "uid", "amount" and "address".
 */
interface ExchangeApi {
    @e_2
    fun fetchTransactions(@v url: String?, @r("uid") userId: String, @r("title") title: String?): d<List<TransactionRecord>>

    @e_2
    fun fetchSelection(@v url: String?, @r("uid") userId: String): d<ExchangeSelection>

    /**
     * Returns an Action rather than a TransactionRecord. The wallet argument is sent under
     * "address", the same name checkWallet uses.
     */
    @e_2
    fun createPayment(
        @v url: String?,
        @r("uid") userId: String,
        @r("from") fromCurrency: String?,
        @r("to") toCurrency: String?,
        @r("amount") amount: String,
        @r("address") wallet: String,
        @r("title") title: String?
    ): d<Action>

    @e_2
    fun checkWallet(
        @v url: String?,
        @r("currency") currencyCode: String,
        @r("address") address: String
    ): d<WalletCheckResult>

    /**
     * Amount is passed as a String, so its format is whatever the caller builds.
     */
    @e_2
    fun estimateExchange(
        @v url: String?,
        @r("uid") userId: String,
        @r("from") from: String?,
        @r("to") to: String?,
        @r("amount") amount: String
    ): d<ExchangeEstimate>

    @e_2
    fun fetchPaymentId(@v url: String?, @r("code") code: String): d<PaymentIdentity>
}
