/*
 * Retries requests that fail with an IOException; an HTTP error response counts as an answer and
 * is returned at once.
 */
package my.tourism.api

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Tries a request again when it fails on the network, up to [tries] times in all; the last failure
 * passes on.
 */
class HttpRetryInterceptor(private val tries: Int = 3) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 1
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                // With tries = 3, attempts 1 and 2 retry and the third failure is thrown.
                if (attempt++ >= tries) throw e
            }
        }
    }
}
