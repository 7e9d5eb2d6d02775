/*
 * Declares the Retrofit endpoints of the app server, each returning an RxJava Observable. Fixed
 * names resolve against the base URL. A @Url argument is resolved against the base URL when it is
 * relative and used unchanged when it is absolute. @Query values are added to the query string of
 * that URL.
 */
package my.tourism.api

import com.google.gson.annotations.SerializedName
import my.tourism.campaign.Campaign
import my.tourism.config.Action
import my.tourism.config.AdConfig
import my.tourism.config.AppConfig
import my.tourism.config.DeepLinkConfig
import my.tourism.config.Event
import my.tourism.config.PlaceInfo
import my.tourism.config.PushMessage
import my.tourism.config2.ReferralStats
import my.tourism.data.Content
import my.tourism.offer.model.Offer
import my.tourism.util.AppInfo
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import rx.Observable

/**
 * The app server. Fixed files lie at the host's root; every other path comes from the config and is
 * relative to the host or absolute.
 */
interface TourismApi {

    @GET("config.json")
    fun getConfig(): Observable<AppConfig>

    @GET("update.json")
    fun getUpdate(): Observable<DeepLinkConfig>

    @GET("news.json")
    fun news(): Observable<List<Content>>

    @GET("actions.json")
    fun actions(): Observable<List<Event>>

    @GET("contacts.json")
    fun contacts(): Observable<PlaceInfo>

    @GET
    fun getAds(@Url path: String?): Observable<AdConfig>

    @GET
    fun actionList(@Url path: String?): Observable<List<Action>>

    @Streaming
    @GET
    fun downloadFile(@Url path: String): Observable<Response<ResponseBody>>

    /**
     * Uploads the user's data (AppInfo.getUserAppJson).
     */
    @POST
    fun sendUser(
        @Url url: String?,
        @Body user: RequestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), AppInfo.getUserAppJson())
    ): Observable<ResponseBody>

    @POST
    fun sendMessage(@Url path: String?, @Body body: String): Observable<PushMessage>

    @GET
    fun offersList(@Url url: String): Observable<List<Offer>>

    @GET
    fun idRefCount(@Url refPath: String, @Query("user_id") userId: String?): Observable<Long>

    @GET
    fun refCount(@Url url: String?, @Query("self") self: String): Observable<ReferralStats>

    /**
     * Sent as a GET with ref, self and hash in the query string; the answer's accepted field tells
     * whether the code was taken.
     */
    @GET
    fun setRefCode(
        @Url url: String?, @Query("ref") ref: String, @Query("self") self: String, @Query("hash") hash: String
    ): Observable<RefCodeResult>

    @GET
    fun fetchRefsWithAmount(
        @Url url: String?, @Query("ref") ref: String, @Query("self") self: String, @Query("amount") amount: Long,
        @Query("hash") hash: String
    ): Observable<ReferralStats>

    @GET
    fun getCampaign(@Url url: String): Observable<Campaign>

    @GET
    fun sendCompletedTask(@Url url: String?): Observable<Boolean>
}

/**
 * The server's answer to a referral code: accepted is above 0 when the code was taken.
 */
class RefCodeResult {
    /**
     * Stays 0 when the answer lacks the field, which reads as not accepted.
     */
    @SerializedName("accepted")
    var accepted: Long = 0
}
