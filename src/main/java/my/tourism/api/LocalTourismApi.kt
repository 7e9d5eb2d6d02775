package my.tourism.api

import com.google.gson.Gson
import my.tourism.config.DeepLinkConfig
import rx.Observable
import java.io.File

/**
 * The update descriptor (update.json) of a local config folder.
 */
class LocalTourismApi(private val folder: String) {

    fun getUpdate(): Observable<DeepLinkConfig> = Observable.fromCallable {
        Gson().fromJson(File(folder, "update.json").readText(), DeepLinkConfig::class.java)
    }
}
