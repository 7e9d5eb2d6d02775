/*
 * Loads the cropped faces for a search result on the io scheduler and delivers the list on the
 * Android main thread. FaceResultStore.loadResults receives the result's faces, or null when
 * detail is null, together with maxImageSideSize, and runs only once the caller subscribes.
 */
package my.tourism.faces.adapter

import my.tourism.face.detect.model.AppConfig
import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.SearchResult
import my.tourism.ui.find_face.face_finder.k.FaceResultStore
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FaceResultModel(
    val config: AppConfig,
    val detail: SearchResult?
) {
    fun loadFaces(): Observable<List<CroppedFace>> {
        return Observable
            .fromCallable {
                FaceResultStore.loadResults(
                    detail?.faces,
                    config.maxImageSideSize,
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
