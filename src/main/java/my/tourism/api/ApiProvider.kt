package my.tourism.api

import my.tourism.util.ConfigLoader
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

/**
 * Retrofit clients of the app server. The default api talks to the current host (the one that served
 * the config); createApi to any host.
 */
object ApiProvider {

    private val logLevel = LoggingInterceptor.Level.NONE

    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(LoggingInterceptor().apply { setLevel(logLevel) })
            .addInterceptor(HttpRetryInterceptor())
            .build()
    }

    val defaultApi: TourismApi
        get() = createApi(ConfigLoader.getBaseUrl())

    fun defaultApi(): TourismApi = defaultApi

    fun createApi(host: String): TourismApi {
        return Retrofit.Builder()
            .baseUrl(host)
            .addConverterFactory(DecodingConverterFactory(true))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(okHttpClient)
            .build()
            .create(TourismApi::class.java)
    }
}
