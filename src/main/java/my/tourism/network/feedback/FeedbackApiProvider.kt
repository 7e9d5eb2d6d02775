/*
 * Builds the FeedbackApi client from logging and retry interceptors, the feedback base URL, RxJava
 * call adaptation and a response converter that ignores what the server sends back.
 */
package my.tourism.network.feedback

import my.tourism.api.HttpRetryInterceptor
import my.tourism.api.LoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import java.lang.reflect.Type

object FeedbackApiProvider {

    private val logLevel = LoggingInterceptor.Level.NONE

    fun feedbackApi(): FeedbackApi {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(LoggingInterceptor().apply { setLevel(logLevel) })
            .addInterceptor(HttpRetryInterceptor())
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(FeedbackApi.getFeedbackRequest())
            .addConverterFactory(VoidConverterFactory())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(okHttpClient)
            .build()
        return retrofit.create(FeedbackApi::class.java)
    }

    /**
     * No request body converter is supplied, which suffices because FeedbackApi sends only query
     * parameters.
     */
    class VoidConverterFactory() : Converter.Factory() {

        /**
         * Every response type is given VoidConverter, so callers learn only whether the request
         * succeeded, not what the server returned.
         */
        override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *> {
            return VoidConverter
        }

        internal object VoidConverter : Converter<ResponseBody, Void> {

            override fun convert(value: ResponseBody): Void? {
                // The body is never read here; null is returned for any input.
                return null
            }
        }
    }
}
