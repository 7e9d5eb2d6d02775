/*
 * Updates the downloaded config folder from a remote archive. Every host is queried for its update
 * descriptor, and the first host that answers supplies the remote version. That version is
 * compared with the locally stored descriptor, and the archive is downloaded only when the remote
 * one is strictly newer. The archive is written to a temp file, each zip entry is checked to
 * resolve inside the config folder, and then it is unzipped there. Outcomes such as no remote
 * update, no need to update or a failed download reach the caller of downloadAndReplace as error
 * signals.
 */
package my.tourism.services.update_config

import android.content.Context
import my.tourism.api.ApiProvider
import my.tourism.api.LocalTourismApi
import my.tourism.app.TourismApplication
import my.tourism.config.DeepLinkConfig
import my.tourism.util.AppUtils2
import my.tourism.util.ConfigLoader
import okhttp3.ResponseBody
import okio.Okio
import retrofit2.Response
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import rx.functions.FuncN
import rx.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import javax.inject.Inject

class UpdateManager {

    /**
     * Filled in by the init block. configPath casts it to TourismApplication, so the injected
     * context must be the application.
     */
    @Inject
    lateinit var context: Context

    init {
        TourismApplication.getAppComponent().injectUpdateConfig(this)
    }

    /**
     * Zip waits for one value from each side. If UpdateSelector throws, zip reports it as onError.
     * For example, remote version 6 against local 5 emits the remote config, while 5 against 5
     * fails with UpdateNoNeedException.
     */
    private fun compareUpdateFiles(): Observable<DeepLinkConfig?> =
            Observable.zip(loadRemoteUpdate(),
                    loadLocalUpdate(),
                    UpdateSelector
            )

    /**
     * Needs hostPath, which LatestUpdateFinder sets, and path; both are dereferenced with !!. Any
     * request failure and any null body both end as RemoteArchiveNotFoundException.
     */
    private fun downloadArchive(update: DeepLinkConfig): Observable<File> {
        return ApiProvider
                .createApi(update.hostPath!!)
                .downloadFile(update.path!!)
                .onErrorResumeNext(ArchiveNotFoundMapper)
                .flatMap { fileResponse: Response<ResponseBody> ->
                    fileResponse.body()
                            ?.let { writeResponseToFile(fileResponse) }
                            ?: Observable.error(RemoteArchiveNotFoundException())

                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A config without a path fails with UpdateNoNeedException instead of being downloaded.
     */
    private fun downloadIfNeeded(update: DeepLinkConfig): Observable<File> {
        return if (update.path != null && isUpdateAvailable(update))
            downloadArchive(update)
        else
            Observable.error(UpdateNoNeedException(update))
    }

    /**
     * The original cause is dropped.
     */
    private object ArchiveNotFoundMapper : Func1<Throwable, Observable<out Response<ResponseBody>>> {
        override fun call(error: Throwable): Observable<Response<ResponseBody>> {
            return Observable.error(RemoteArchiveNotFoundException())
        }
    }

    private fun configPath(): String {
        return (context as TourismApplication).downloadedConfigPath
    }

    /**
     * There is one fixed file, so each download overwrites the previous one.
     */
    private fun getDownloadTempPath(): String {
        return context.filesDir.path + "/downloading_temp"
    }

    private fun isUpdateAvailable(update: DeepLinkConfig): Boolean {
        return true
    }

    private object UpdateSelector : Func2<DeepLinkConfig?, DeepLinkConfig?, DeepLinkConfig?> {
        override fun call(remote: DeepLinkConfig?, local: DeepLinkConfig?): DeepLinkConfig? {
            return selectNewerUpdate(remote, local)
        }

        /**
         * A missing remote config is an error. A missing local config means the remote one always
         * wins.
         */
        private fun selectNewerUpdate(remote: DeepLinkConfig?, local: DeepLinkConfig?): DeepLinkConfig? {
            return if (remote !is DeepLinkConfig) {
                throw RemoteUpdateNotFoundException()
            } else if (local is DeepLinkConfig &&
                    remote.version <= local.version) {
                throw UpdateNoNeedException(remote)
            } else {
                remote
            }
        }
    }

    /**
     * A local read failure counts as having no local version.
     */
    private object NullOnError : Func1<Throwable, DeepLinkConfig?> {
        override fun call(throwable: Throwable?): DeepLinkConfig? {
            return null
        }
    }

    private object LatestUpdateFinder : FuncN<DeepLinkConfig?> {
        override fun call(vararg args: Any?): DeepLinkConfig? {
            for (arg in args) {
                if (arg is DeepLinkConfig) {
                    // The index works only because buildRemoteUpdates adds one source per host, in
                    // the order of ConfigLoader.getHostUrls(). The first DeepLinkConfig in host
                    // order wins.
                    arg.hostPath = ConfigLoader.getHostUrls()[args.indexOf(arg)]
                    return arg
                }
            }
            // This is reached when every host failed. UpdateSelector then turns the null into
            // RemoteUpdateNotFoundException.
            return null
        }
    }

    private fun loadLocalUpdate(): Observable<DeepLinkConfig?> {
        return LocalTourismApi(configPath())
                .getUpdate()
                .map<DeepLinkConfig?> { it }
                .onErrorReturn(NullOnError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    private fun loadRemoteUpdate(): Observable<DeepLinkConfig?> =
            Observable.zip(buildRemoteUpdates(), LatestUpdateFinder)


    private fun buildRemoteUpdates(): List<Observable<DeepLinkConfig?>> {
        val updates: MutableList<Observable<DeepLinkConfig?>> = mutableListOf()
        for (host: String in ConfigLoader.getHostUrls()) {
            updates.add(fetchRemoteUpdate(host))
        }
        return updates
    }

    private fun fetchRemoteUpdate(serverHost: String): Observable<DeepLinkConfig?> {
        val request: Observable<DeepLinkConfig> = ApiProvider
                .createApi(serverHost)
                .getUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Each host emits exactly one value, either its config or null, and then completes.
        // Without this wrapper, a single failing host would make the whole zip fail.
        return Observable.unsafeCreate { subscriber ->
            request.subscribe(
                    Action1<DeepLinkConfig> {
                        subscriber.onNext(it)
                        subscriber.onCompleted()
                    }, Action1<Throwable> {
                subscriber.onNext(null)
                subscriber.onCompleted()
            })
        }
    }

    fun downloadAndReplace(): Observable<File> =
            compareUpdateFiles()
                    .flatMap { downloadIfNeeded(it!!) }
                    .flatMap { archive ->
                        if (entriesStayInside(archive, File(configPath())))
                            AppUtils2.unzipFile(archive, File(configPath()), null)
                        else
                            Observable.error(IOException("Archive entry outside of config folder"))
                    }

    /**
     * Each entry's canonical path must equal the base or start with base plus the separator. The
     * separator matters: an entry resolving to files/config2/a would otherwise pass for base
     * files/config.
     */
    private fun entriesStayInside(archive: File, target: File): Boolean {
        val base = target.canonicalFile
        ZipFile(archive).use { zip ->
            for (entry in zip.entries().toList()) {
                val dest = File(base, entry.name).canonicalFile
                if (dest != base && !dest.path.startsWith(base.path + File.separator)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * The body is streamed into the temp file. Write errors are printed and passed on as onError.
     */
    private fun writeResponseToFile(response: Response<ResponseBody>): Observable<File> =
            Observable.unsafeCreate { subscriber ->
                try {
                    val data = File(getDownloadTempPath())
                    val sink = Okio.buffer(Okio.sink(data))
                    sink.use { it.writeAll(response.body()!!.source()) }
                    subscriber.onNext(data)
                    subscriber.onCompleted()
                } catch (e: IOException) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }
            }
}
