/*
 * Declares the two feedback endpoints, app rating and mail, and supplies their base URL from a
 * string resource. Every field travels as a URL query parameter, so both POST requests are built
 * without a body.
 */
package my.tourism.network.feedback

import cloud.money.server.mining.R
import my.tourism.app.TourismApplication
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface FeedbackApi {

    companion object Strings {
        /**
         * Read from the application context on each call; Retrofit needs the value to end with a
         * slash.
         */
        fun getFeedbackRequest(): String = TourismApplication.getAppContext().getString(R.string.feedback_request)
    }

    @POST("rate-app.php")
    fun sendRating(
            @Query("rating") rating: String,
            @Query("appName") appName: String,
            @Query("appid") appId: String,
            @Query("mailto") mailTo: String,
            @Query("comment") comment: String,
            @Query("osVersion") osVersion: String,
            @Query("deviceName") deviceName: String): Observable<Unit>

    /**
     * actionId is sent as its decimal text.
     */
    @POST("mymail.php")
    fun sendMail(@Query("comment") comment: String,
                 @Query("name") name: String,
                 @Query("email") mail: String,
                 @Query("tel") phone: String,
                 @Query("appid") appId: String,
                 @Query("appName") appName: String,
                 @Query("actionid") actionId: Int,
                 @Query("mailto") mailTo: String): Observable<Unit>
}
