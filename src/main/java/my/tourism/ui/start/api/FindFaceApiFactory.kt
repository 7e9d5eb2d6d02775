/*
 * Builds a FindFaceApi on Retrofit over OkHttp, with Gson converting responses and the RxJava
 * adapter returning Observables.
 */
package my.tourism.ui.start.api

import cloud.money.server.mining.R
import my.tourism.api.HttpRetryInterceptor
import my.tourism.api.LoggingInterceptor
import my.tourism.app.TourismApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class FindFaceApiFactory {
    /**
     * This level is given to the LoggingInterceptor of every client built here.
     */
    private val loggingLevel: LoggingInterceptor.Level = LoggingInterceptor.Level.NONE

    /**
     * Each call builds a new OkHttp client and Retrofit instance. The base URL is the
     * find_face_base_url resource.
     */
    fun createFindFaceApi(): FindFaceApi {
        val okHttpBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        val interceptor = LoggingInterceptor()
        interceptor.setLevel(loggingLevel)
        // OkHttp runs interceptors in the order they were added, so logging sits outside the retry
        // interceptor.
        okHttpBuilder.addInterceptor(interceptor)
        okHttpBuilder.addInterceptor(HttpRetryInterceptor())
        val okHttpClient: OkHttpClient = okHttpBuilder.build()

        val builder = Retrofit.Builder()
        // Needs the application context to be available. Relative @Url values in FindFaceApi
        // resolve against this base URL.
        builder.baseUrl(TourismApplication.getAppContext().getString(R.string.find_face_base_url))
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        builder.client(okHttpClient)
        val retrofit: Retrofit = builder.build()
        return retrofit.create(FindFaceApi::class.java)
    }
}
