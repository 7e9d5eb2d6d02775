/*
 * Declares the exchange service's HTTP calls as Retrofit GET requests that return RxJava
 * Observables. No method has a path in its annotation: each takes its endpoint through @Url at
 * call time, so the caller supplies the path. A relative value resolves against the base URL set
 * in ApiClient, and an absolute one replaces it. All other arguments travel as query parameters.
 */
package my.tourism.exchange.api

import my.tourism.config.Action
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.ExchangeSelection
import my.tourism.exchange.model.PaymentIdentity
import my.tourism.exchange.model.TransactionRecord
import my.tourism.exchange.model.WalletCheckResult
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Observable

interface ExchangeApi {
    @GET
    fun fetchTransactions(@Url url: String?, @Query("uid") userId: String, @Query("title") title: String?): Observable<List<TransactionRecord>>

    @GET
    fun fetchSelection(@Url url: String?, @Query("uid") userId: String): Observable<ExchangeSelection>

    @GET
    fun createPayment(
        @Url url: String?,
        @Query("uid") userId: String,
        @Query("from") fromCurrency: String?,
        @Query("to") toCurrency: String?,
        @Query("amount") amount: String,
        @Query("address") wallet: String,
        @Query("title") title: String?
    ): Observable<Action>

    @GET
    fun checkWallet(
        @Url url: String?,
        @Query("currency") currencyCode: String,
        @Query("address") address: String
    ): Observable<WalletCheckResult>

    @GET
    fun estimateExchange(
        @Url url: String?,
        @Query("uid") userId: String,
        @Query("from") from: String?,
        @Query("to") to: String?,
        @Query("amount") amount: String
    ): Observable<ExchangeEstimate>

    @GET
    fun fetchPaymentId(@Url url: String?, @Query("code") code: String): Observable<PaymentIdentity>
}
