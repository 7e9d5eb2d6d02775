/*
 * Creates TaskApi clients whose base URL comes from the injected UserPrefs.
 */
package my.tourism.network.task

import my.tourism.api.HttpRetryInterceptor
import my.tourism.api.LoggingInterceptor
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.UserPrefs
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Inject

class TaskApiProvider {

    @Inject
    lateinit var taskPrefs: UserPrefs

    private val logLevel = LoggingInterceptor.Level.NONE

    init {
        // Injection runs in the constructor, so taskPrefs is set before taskApi can read it;
        // reading it earlier would throw UninitializedPropertyAccessException.
        TourismApplication.getAppComponent().injectTaskApiProvider(this)
    }

    fun taskApi(): TaskApi {
        val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(LoggingInterceptor().apply { setLevel(logLevel) })
                .addInterceptor(HttpRetryInterceptor())
                .build()
        // path is read on every call, so a changed path applies to the next taskApi() result, and
        // each result has its own OkHttpClient.
        val retrofit = Retrofit.Builder()
                .baseUrl(taskPrefs.path)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build()
        return retrofit.create(TaskApi::class.java)
    }

}
