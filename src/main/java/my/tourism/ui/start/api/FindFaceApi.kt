package my.tourism.ui.start.api

import my.tourism.face.detect.model.SearchResult
import n.d
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Part
import retrofit2.http.Url
import retrofit2.v.j_2
import retrofit2.v.m_2

/**
 * The two-image call sends each file with its own confidence part. Each url is resolved against
 * the base URL that Retrofit was built with.
 */
interface FindFaceApi {
    @j_2
    @m_2
    fun analyzeFaces(
        @Url url: String?,
        @Part("confidence1") confidence1: RequestBody,
        @Part file1: MultipartBody.Part,
        @Part("confidence2") confidence2: RequestBody,
        @Part file2: MultipartBody.Part
    ): d<SearchResult>

    @j_2
    @m_2
    fun analyzeFace(
        @Url url: String?,
        @Part("confidence") confidence: RequestBody,
        @Part file: MultipartBody.Part
    ): d<SearchResult>
}
