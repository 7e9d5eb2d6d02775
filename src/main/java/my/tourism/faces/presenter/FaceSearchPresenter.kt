/*
 * Turns the face labels from the face finder into a search request and keeps the answer. setData
 * stores the AppConfig, and setFaces stores the labels JSON and builds one cached observable that
 * parses the labels, uploads up to two saved face images and records the SearchResult. Both the
 * upload and faceList read the stored config and labels only when they are subscribed to. So
 * setData and setFaces must come before the first subscription, and search returns null until
 * setFaces has run.
 */
package my.tourism.faces.presenter

import my.tourism.app.TourismApplication
import my.tourism.face.detect.model.AppConfig
import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.Label
import my.tourism.face.detect.model.SearchResult
import my.tourism.ui.find_face.face_finder.k.FaceResultStore
import my.tourism.ui.start.api.FindFaceApiFactory
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Repository of the calculate screen: loads the picked faces and uploads their files to the face
 * search server at AppConfig.pathResultRequest.
 */
class FaceSearchPresenter {
    var isRunning: Boolean = false

    /**
     * This is the last SearchResult emitted, set on the main thread. It stays an empty
     * SearchResult until the upload answers.
     */
    var result: SearchResult = SearchResult()
        private set

    private var data: AppConfig = AppConfig()
    private var faces: String? = null
    private var searchObservable: Observable<SearchResult>? = null

    /**
     * Each read builds a new observable. The load runs on the io scheduler and reads faces and
     * data at subscription time, so before setFaces it loads from a null labels string.
     */
    val faceList: Observable<List<CroppedFace>>
        get() = Observable
            .fromCallable { FaceResultStore.loadResults(faces, data.maxImageSideSize) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun setData(appConfig: AppConfig) {
        data = appConfig
    }

    /**
     * path is the JSON of the face labels returned by the face finder.
     */
    fun setFaces(path: String) {
        faces = path
        // Cached, so every subscription (one more on each resume) shares a single upload.
        searchObservable = Observable
            .defer { upload(FaceResultStore.parseResults(path)) }
            // The result screen loads the face images from these labels.
            .map { it.also { searchResult -> searchResult.faces = path } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { result = it }
            .cache()
    }

    /**
     * Null until setFaces has been called.
     */
    fun search(): Observable<SearchResult>? {
        return searchObservable
    }

    private fun upload(labels: List<Label>): Observable<SearchResult> {
        // Labels without a saved file are faces that could not be cropped.
        val saved = labels.filter { it.image != null }
        val api = FindFaceApiFactory().createFindFaceApi()
        val url = data.pathResultRequest
        // Only the first two saved labels are sent. For example, three saved faces give parts
        // file1 and file2, one gives a single part named file, and none fails with
        // IllegalStateException without any request.
        return when {
            saved.size >= 2 -> api.analyzeFaces(
                url,
                confidencePart(saved[0]), filePart("file1", saved[0]),
                confidencePart(saved[1]), filePart("file2", saved[1])
            )
            saved.size == 1 -> api.analyzeFace(url, confidencePart(saved[0]), filePart("file", saved[0]))
            else -> Observable.error(IllegalStateException("No face to search"))
        }
    }

    private fun confidencePart(label: Label): RequestBody {
        // The confidence is sent as the plain text of its toString.
        return RequestBody.create(MediaType.parse("text/plain"), label.confidence.toString())
    }

    private fun filePart(name: String, label: Label): MultipartBody.Part {
        // getFileStreamPath resolves the label's image name inside the app's private files
        // directory.
        val file = TourismApplication.getAppContext().getFileStreamPath(label.image)
        return MultipartBody.Part.createFormData(name, file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
    }
}
