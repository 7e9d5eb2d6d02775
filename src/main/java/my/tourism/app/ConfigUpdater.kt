/*
 * Makes sure a config folder exists and emits it, extracting a zipped config from the APK assets
 * when needed. prepareConfig first asks shouldExtract. When offline config is off, or the folder
 * validates and the asset's update.json is not newer, it just emits the folder. Otherwise it reads
 * update.json, clears the folder, copies the asset archive named by the file's path to a temp
 * file, unzips it into the folder, and deletes the temp file. Each step runs on a new thread and
 * delivers on the main thread. context is injected in init, which every path property needs.
 */
package my.tourism.app

import android.content.Context
import cloud.money.server.mining.R
import com.google.gson.Gson
import my.tourism.api.LocalTourismApi
import my.tourism.config.DeepLinkConfig
import my.tourism.util.AppUtils2
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import javax.inject.Inject

class ConfigUpdater {
    /**
     * Asset read by fetchUpdateInfo; it holds the bundled config's version and the asset path of
     * its archive.
     */
    private val updateFileName: String? = "update.json"
    private val isOfflineConfigEnabled: Boolean
        /**
         * Read from resources on every access; false makes shouldExtract emit false, so
         * prepareConfig never extracts.
         */
        private get() = context.resources.getBoolean(R.bool.use_offline_config)

    private val tempArchiveFile: File
        /**
         * Single scratch file that copyAssetToFile rewrites on each run; FileOutputStream writes
         * it as a plain file despite the trailing slash.
         */
        private get() = File(context.filesDir.path + "/tmp/")

    private val configFolder
        /**
         * The cast throws ClassCastException unless the injected context is the
         * TourismApplication.
         */
        private get() = (context as TourismApplication).configPath

    private fun clearConfigFolder(): Observable<Void> {
        return Observable.create<Void> { subscriber ->
            try {
                // deleteRecursively reports failure through its return value, not by throwing, so
                // a partly deleted folder still lets the chain go on to the copy.
                File(configFolder).deleteRecursively()
                // A single null Void only tells the next flatMap that clearing has finished.
                subscriber.onNext(null)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun buildConfigFolderObservable(): Observable<File> {
        return Observable.just(File((configFolder)))
    }

    private fun copyAssetToFile(assetName: String?): Observable<File> {
        return Observable.create<File> { subscriber ->
            var `is`: InputStream? = null
            var os: OutputStream? = null
            try {
                // Removes any file left by an earlier run, including one left behind when
                // downloadConfig failed.
                tempArchiveFile.delete()
                `is` = openAssetStream(assetName)
                os = FileOutputStream(tempArchiveFile)
                // Copies in 1 KB chunks; a 2500-byte asset is read as 1024, 1024 and 452 bytes,
                // then -1 ends the loop.
                val buffer = ByteArray(1024)
                var read: Int
                // A null asset name gives a null stream, so read falls back to -1 and an empty
                // temp file is emitted.
                read = `is`?.read(buffer) ?: -1
                while (read != -1) {
                    os!!.write(buffer, 0, read)
                    read = `is`?.read(buffer) ?: -1
                }
                `is`?.close()
                os!!.close()
                subscriber.onNext(tempArchiveFile)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // Closing again in finally releases the streams on the error path; after a success
                // the second close is harmless, and its exceptions are ignored.
                try {
                    `is`?.close()
                } catch (ignored: Exception) {
                }
                try {
                    os?.close()
                } catch (ignored: Exception) {
                }
            }
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun openAssetStream(assetName: String?): InputStream? {
        return if (assetName != null) {
            context.assets.open(assetName)
        } else {
            null
        }
    }

    @Inject
    lateinit var context: Context
    private fun downloadConfig(path: String?): Observable<File> {
        // The folder is cleared before unzipping so old files do not mix with the new ones; the
        // temp file is deleted only on completion, so after an error it stays until the next copy
        // deletes it.
        return clearConfigFolder()
            .flatMap { own: Void? -> copyAssetToFile(path) }
            .flatMap { zipFile: File ->
                AppUtils2.unzipFile(
                    zipFile,
                    File(configFolder),
                    null
                )
            }
            .doOnCompleted {
                tempArchiveFile.delete()
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun prepareConfig(): Observable<File> {
        // true reads update.json and extracts the archive at its path; false emits the existing
        // folder untouched.
        return shouldExtract().flatMap { shouldExtract: Boolean ->
            if (shouldExtract) {
                fetchUpdateInfo().flatMap { s: DeepLinkConfig ->
                    downloadConfig(
                        s.path
                    )
                }
            } else {
                buildConfigFolderObservable()
            }
        }
    }

    fun shouldExtract(): Observable<Boolean> {
        // Offline off gives false; a folder that fails validation gives true; a valid folder
        // defers to isUpdateRequired.
        return if (!isOfflineConfigEnabled) {
            Observable.just(false)
        } else validateConfig().flatMap { isValid: Boolean ->
            if (isValid) {
                isUpdateRequired
            } else {
                Observable.just(true)
            }
        }
    }

    private fun buildLocalConfigObservable(): Observable<DeepLinkConfig> {
        return LocalTourismApi(configFolder).getUpdate()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Compares the local folder's update info with the asset's; for example local version 3 and
     * asset 4 gives true, while 4 and 4 gives false. An error from either source also gives true.
     * Each access builds new observables.
     */
    val isUpdateRequired: Observable<Boolean>
        get() = Observable
            .combineLatest(
                buildLocalConfigObservable(),
                fetchUpdateInfo(), VersionComparator
            )
            .onErrorResumeNext(OnErrorReturnTrue)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    fun validateConfig(): Observable<Boolean> {
        // Any value ConfigValidator emits becomes true; any error becomes false, which makes
        // shouldExtract choose extraction.
        return ConfigValidator.validateConfig(configFolder)
            .flatMap(VoidToTrue)
            .onErrorResumeNext(OnErrorReturnFalse)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    private fun fetchUpdateInfo(): Observable<DeepLinkConfig> {
        return Observable.create<DeepLinkConfig> { subscriber ->
            try {
                val `is` = openAssetStream(updateFileName)
                // use closes the reader and the asset stream once parsing ends; a missing asset or
                // bad JSON reaches onError.
                val reader = InputStreamReader(`is`, "UTF-8")
                subscriber.onNext(
                    reader.use {
                        Gson().fromJson(
                            it,
                            DeepLinkConfig::class.java
                        )
                    }
                )
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    }

    private object VersionComparator : Func2<DeepLinkConfig, DeepLinkConfig, Boolean> {
        override fun call(local: DeepLinkConfig, remote: DeepLinkConfig): Boolean {
            return isNewerVersion(local, remote)
        }

        fun isNewerVersion(
            local: DeepLinkConfig,
            remote: DeepLinkConfig
        ): Boolean {
            return remote.version > local.version
        }

    }

    private object OnErrorReturnTrue : Func1<Throwable, Observable<Boolean>?> {
        override fun call(t: Throwable): Observable<Boolean>? {
            // The failure is logged and then counted as "update required", so the config is
            // extracted again.
            t.printStackTrace()
            return Observable.just(true)
        }

    }

    private object VoidToTrue : Func1<Void?, Observable<Boolean>> {
        override fun call(own: Void?): Observable<Boolean> {
            return toTrueObservable(own)
        }

        fun toTrueObservable(own: Void?): Observable<Boolean> {
            return Observable.just(true)
        }

    }

    private object OnErrorReturnFalse : Func1<Throwable, Observable<Boolean>?> {
        override fun call(t: Throwable): Observable<Boolean>? {
            // The failure is logged and then counted as an invalid config.
            t.printStackTrace()
            return Observable.just(false)
        }

    }

    init {
        // Injection happens during construction, so context is set before any method reads a
        // property that depends on it.
        TourismApplication.getAppComponent().injectConfigUpdater(this)
    }
}
