/*
 * Declares multipart POST calls to the face analysis service, and each call emits a SearchResult
 * as an RxJava Observable. The @Url argument picks the endpoint for each call.
 */
package my.tourism.ui.start.api

import my.tourism.face.detect.model.SearchResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url
import rx.Observable

interface FindFaceApi {
    @Multipart
    @POST
    fun analyzeFaces(
        @Url url: String?,
        @Part("confidence1") confidence1: RequestBody,
        @Part file1: MultipartBody.Part,
        @Part("confidence2") confidence2: RequestBody,
        @Part file2: MultipartBody.Part
    ): Observable<SearchResult>

    @Multipart
    @POST
    fun analyzeFace(
        @Url url: String?,
        @Part("confidence") confidence: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<SearchResult>
}
