package my.tourism.exchange.api

import l.x
import my.tourism.api.HttpRetryInterceptor
import my.tourism.api.LoggingInterceptor
import my.tourism.util.ConfigLoader
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.u.a.a

class ApiClient {

    /**
     * Logging stays at NONE unless this value is changed; it is applied when the client is built.
     */
    private val logLevel = LoggingInterceptor.Level.NONE

    /**
     * Builds a new client and API on every call. Logging is added before retry.
     */
    fun createApi(): ExchangeApi {
        val builder = x.b()
        builder.a(LoggingInterceptor().apply { level = logLevel })
        builder.a(HttpRetryInterceptor())
        val client = builder.b()
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(ConfigLoader.baseUrl).addConverterFactory(a.f()).addCallAdapterFactory(RxJavaCallAdapterFactory.d()).g(client)

        return retrofitBuilder.build().create(ExchangeApi::class.java)
    }
}
