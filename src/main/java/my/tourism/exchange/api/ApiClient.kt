/*
 * Builds the Retrofit client for the exchange service: an OkHttp client with a logging interceptor
 * and a retry interceptor, Gson for JSON bodies and an RxJava adapter so that calls return
 * Observables. createApi reads the base URL through the application context, so the application
 * must be set up before it is called.
 */
package my.tourism.exchange.api

import cloud.money.server.mining.R
import my.tourism.api.HttpRetryInterceptor
import my.tourism.api.LoggingInterceptor
import my.tourism.app.TourismApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    private val logLevel = LoggingInterceptor.Level.NONE

    fun createApi(): ExchangeApi {
        val builder = OkHttpClient.Builder()
        // Interceptors run in the order they are added, so the logger wraps the retry interceptor
        // and sees each outgoing call once.
        builder.addInterceptor(LoggingInterceptor().apply { level = logLevel })
        builder.addInterceptor(HttpRetryInterceptor())
        val client = builder.build()
        val retrofitBuilder = Retrofit.Builder()
        // The exchange server's base URL is a resource setting (R.string.exchange_base_url).
        retrofitBuilder.baseUrl(TourismApplication.getAppContext().getString(R.string.exchange_base_url)).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).client(client)

        // Each call builds a new OkHttpClient and Retrofit instance, so callers should keep the
        // returned ExchangeApi rather than call this again for every request.
        return retrofitBuilder.build().create(ExchangeApi::class.java)
    }
}
