/*
 * Builds Retrofit clients for TourismApi that share one OkHttp client with logging and retry
 * interceptors. A host that does not parse as an HTTP URL is served from a local folder instead.
 */
package my.tourism.api

import my.tourism.util.ConfigLoader
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

/**
 * Retrofit clients of the app server. The default api talks to the current host (the one that served
 * the config); createApi to any host.
 */
object ApiProvider {

    private val logLevel = LoggingInterceptor.Level.NONE

    /**
     * Built on first use and shared by every api. The folder variant derives a new client from it,
     * which keeps its interceptors and adds the folder interceptor after them.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(LoggingInterceptor().apply { setLevel(logLevel) })
            .addInterceptor(HttpRetryInterceptor())
            .build()
    }

    /**
     * Evaluated on each read, so a changed base URL gives a new api.
     */
    val defaultApi: TourismApi
        get() = createApi(ConfigLoader.getBaseUrl())

    fun createApi(host: String): TourismApi {
        // A host that is no URL is a local config folder, whose files answer the requests.
        val folder = HttpUrl.parse(host) == null
        return Retrofit.Builder()
            .baseUrl(if (folder) LocalFolderInterceptor.BASE_URL else host)
            .addConverterFactory(DecodingConverterFactory(true))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(if (folder) okHttpClient.newBuilder().addInterceptor(LocalFolderInterceptor(host)).build() else okHttpClient)
            .build()
            .create(TourismApi::class.java)
    }
}
