/*
 * Declares the task service endpoints; every parameter goes in the query string, and results are
 * parsed by the Gson converter that TaskApiProvider installs.
 */
package my.tourism.network.task

import my.tourism.data.model.MainScreenSettings
import my.tourism.data.model.Offer
import my.tourism.data.model.User
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface TaskApi {

    @GET("get_settings.php")
    fun getSettings(): Observable<MainScreenSettings>

    /**
     * Retrofit omits a query parameter whose value is null, so login(null) sends no email.
     */
    @GET("login.php")
    fun login(@Query("email") email: String?): Observable<User>

    @GET("next_offers.php")
    fun getNextOffers(@Query("uid") id: Long): Observable<List<Offer>>

    @GET("offer_completed.php")
    fun completeOffer(@Query("uid") userId: Long, @Query("offer_id") offerId: Long): Observable<User>

    @GET("ref_code.php")
    fun getRefCode(@Query("uid") userId: Long, @Query("ref_id") refId: Long): Observable<User>

    /**
     * Sent as a POST with uid in the query, and returns an offer list.
     */
    @POST("reviewed.php")
    fun getReviewed(@Query("uid") userId: Long): Observable<List<Offer>>
}
