/*
 * Lets TourismApi read a config from a folder on the device. ApiProvider points such an api at a
 * fixed host, and LocalFolderInterceptor answers that host's requests from files, with no network
 * involved.
 */
package my.tourism.api

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File

/**
 * The TourismApi of a local config folder (use_offline_config): ApiProvider.createApi of the folder path.
 */
class LocalTourismApi(folder: String) : TourismApi by ApiProvider.createApi(folder)

/**
 * Answers each request to [BASE_URL] from the file at <folder>/<path>, 404 when there is none; other hosts
 * pass on to the network.
 */
class LocalFolderInterceptor(private val folder: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Any other host, such as an absolute URL taken from the config, goes to the network as
        // usual.
        if (request.url().host() != HOST) return chain.proceed(request)
        val file = File(folder, request.url().encodedPath())
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(if (file.isFile) 200 else 404)
            .message(if (file.isFile) "OK" else "Not Found")
            .body(ResponseBody.create(null, if (file.isFile) file.readBytes() else ByteArray(0)))
            .build()
    }

    companion object {
        private const val HOST = "config.folder"
        const val BASE_URL = "http://$HOST/"
    }
}
