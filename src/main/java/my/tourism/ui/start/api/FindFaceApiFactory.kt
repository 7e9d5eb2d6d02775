package my.tourism.ui.start.api

import my.tourism.api.HttpRetryInterceptor
import my.tourism.api.LoggingInterceptor
import my.tourism.util.ConfigLoader
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.u.a.a

class FindFaceApiFactory {
    /**
     * Fixed at NONE for every api this factory creates.
     */
    private val loggingLevel: LoggingInterceptor.Level = LoggingInterceptor.Level.NONE

    /**
     * Each call builds a new OkHttp client and Retrofit instance. The base URL is read from
     * ConfigLoader at that moment, so later config changes need a new api.
     */
    fun createFindFaceApi(): FindFaceApi {
        val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        val interceptor = LoggingInterceptor()
        interceptor.setLevel(loggingLevel)
        // Interceptors run in the order they are added: logging first, then retry.
        okHttpBuilder.a(interceptor)
        okHttpBuilder.a(HttpRetryInterceptor())
        val okHttpTabsApi: OkHttpClient = okHttpBuilder.build()

        val builder = Retrofit.Builder()
        builder.baseUrl(ConfigLoader.getBaseUrl())
        builder.addConverterFactory(a.f())
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.d())
        builder.g(okHttpTabsApi)
        val retrofit: Retrofit = builder.build()
        return retrofit.create(FindFaceApi::class.java)
    }
}
