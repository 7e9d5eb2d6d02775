package my.tourism.network.crypto

import cloud.money.server.mining.R
import my.tourism.app.TourismApplication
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
     * to ".../ticker/btc-usd". The price server is set by the resource crypto_api_base_url.
     */
    companion object BaseUrl {
        val baseUrl: String
            get() = TourismApplication.getAppContext().getString(R.string.crypto_api_base_url)
    }
}
