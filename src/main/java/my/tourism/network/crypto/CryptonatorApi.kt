package my.tourism.network.crypto

import my.tourism.config.TickerResponse
import retrofit2.http.GET
import rx.Observable

interface CryptonatorApi {

    @GET("eth-usd")
    fun getEthUsd(): Observable<TickerResponse>

    @GET("zec-usd")
    fun getZecUsd(): Observable<TickerResponse>

    @GET("btc-usd")
    fun getBtcUsd(): Observable<TickerResponse>

    /**
     * The paths above are relative, so this base URL keeps its trailing slash; "btc-usd" resolves
     * to ".../ticker/btc-usd".
     */
    companion object BaseUrl {
        val baseUrl: String
            get() = "https://api.cryptonator.com/api/ticker/"
    }
}
