/*
 * Fetches BTC, ETH and ZEC prices in USD from the ticker API and merges them into one display
 * string. Each observe method builds its own Retrofit client, maps the TickerResponse to
 * ticker.price, runs the request on the io scheduler and delivers results on the Android main
 * thread. observeAllPrices joins the three streams, and observeCurrenciesAfter puts a blocking
 * delay in front of that join.
 */
package my.tourism.network.crypto

import my.tourism.api.HttpRetryInterceptor
import my.tourism.api.LoggingInterceptor
import my.tourism.config.TickerResponse
import my.tourism.util.AppUtils2
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.functions.Func3
import rx.schedulers.Schedulers
import java.math.BigDecimal

class CurrencyRepository {

    private val logLevel = LoggingInterceptor.Level.NONE

    /**
     * An interrupt is swallowed, so the wait ends early and the caller still goes on to emit.
     */
    private fun sleep(seconds: Float) {
        try {
            // Seconds become whole milliseconds by truncation, e.g. 1.5 gives 1500 ms and 0.0004
            // gives 0 ms.
            Thread.sleep((seconds * 1000).toLong())
        } catch (e: InterruptedException) {
        }
    }

    fun observeAllPrices(): Observable<String> {
        // combineLatest emits only after all three sources have emitted once, and an error from
        // any of them ends the combined stream.
        return Observable.combineLatest(
            observeBtcUsd(),
            observeEthUsd(),
            observeZecUsd(),
            Func3<BigDecimal, BigDecimal, BigDecimal, String> { btcPrice, ethPrice, zecPrice ->
                formatPrice("BTC", btcPrice) + formatPrice("ETH", ethPrice) + formatPrice("ZEC", zecPrice)
            }
        )
    }

    fun formatPrice(prefix: String, value: BigDecimal): String {
        // Each entry ends in three spaces so that concatenated entries stay apart, e.g. "BTC: $ "
        // followed by the formatted value and the spaces.
        return "$prefix: $ ${AppUtils2.formatPrice(value)}   "
    }

    /**
     * A new OkHttpClient and Retrofit are built on every call, so one observeAllPrices
     * subscription setup creates three of each.
     */
    fun createCryptonatorApi(): CryptonatorApi {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(LoggingInterceptor().apply { setLevel(logLevel) })
            .addInterceptor(HttpRetryInterceptor())
            .build()
        // Retrofit rejects a base URL without a trailing slash, so the resource value must keep
        // it.
        val retrofit = Retrofit.Builder()
            .baseUrl(CryptonatorApi.baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(okHttpClient)
            .build()
        return retrofit.create(CryptonatorApi::class.java)
    }

    fun observeEthUsd(): Observable<BigDecimal> {
        return createCryptonatorApi().getEthUsd()
            .map(EthPriceMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun observeZecUsd(): Observable<BigDecimal> {
        return createCryptonatorApi().getZecUsd()
            .map(ZecPriceMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun observeBtcUsd(): Observable<BigDecimal> {
        return createCryptonatorApi().getBtcUsd()
            .map(BtcPriceMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The delay runs on a new thread because waitObservable sleeps during subscription; price
     * requests start only after it emits.
     */
    fun observeCurrenciesAfter(seconds: Float): Observable<String> {
        return waitObservable(seconds)
            .subscribeOn(Schedulers.newThread())
            .flatMap { observeAllPrices() }
    }

    private object BtcPriceMapper: Func1<TickerResponse, BigDecimal> {

        override fun call(response: TickerResponse?): BigDecimal {
            // A null response makes !! throw, which map turns into onError on the stream; the ETH
            // and ZEC mappers behave identically.
            return response!!.ticker.price
        }

    }

    private object ZecPriceMapper: Func1<TickerResponse, BigDecimal> {

        override fun call(response: TickerResponse?): BigDecimal {
            return response!!.ticker.price
        }

    }

    private object EthPriceMapper: Func1<TickerResponse, BigDecimal> {

        override fun call(response: TickerResponse?): BigDecimal {
            return response!!.ticker.price
        }

    }

    fun waitObservable(seconds: Float): Observable<Void?> {
        // The sleep blocks whichever thread subscribes, then a single null is emitted only as a
        // trigger before completing.
        return Observable.create { subscriber ->
            sleep(seconds)
            subscriber.onNext(null)
            subscriber.onCompleted()
        }
    }
}
