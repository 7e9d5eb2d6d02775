package my.tourism.services.update_config

import android.content.Context
import l.d0
import m.n_2
import my.tourism.api.ApiProvider
import my.tourism.api.LocalTourismApi
import my.tourism.app.TourismApplication
import my.tourism.config.DeepLinkConfig
import my.tourism.util.AppUtils2
import my.tourism.util.ConfigLoader
import n.d
import n.m.b
import n.m.e_2
import n.m.f_2
import n.m.h_2
import retrofit2.q
import rx.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import javax.inject.Inject

class UpdateManager {

    @Inject
    lateinit var context: Context

    init {
        // Injection runs during construction, so context is set before any method can run.
        TourismApplication.appComponent().inject(this)
    }

    /**
     * Pairs the best remote update with the local one. UpdateSelector throws unless a remote
     * update exists and its version is strictly higher than the local one.
     */
    private fun compareUpdateFiles(): d<DeepLinkConfig?> =
            d.d(uploadRemoteUpdate(),
                    loadLocalUpdate(),
                    UpdateSelector
            )

    private fun downloadArchive(update: DeepLinkConfig): d<File> {
        return ApiProvider
                .createApi(update.hostPath!!)
                .downloadFile(update.path!!)
                .M(ArchiveNotFoundMapper)
                .s { fileResponse: q<d0> ->
                    fileResponse.a()
                            ?.let { writeResponseToFile(fileResponse) }
                            ?: d.p(RemoteArchiveNotFoundException())

                }
                .U(Schedulers.io())
                .H(n.l.b.a.b())
    }

    /**
     * A config without a path never starts a download.
     */
    private fun downloadIfNeeded(update: DeepLinkConfig): d<File> {
        return if (update.path != null && isUpdateAvailable(update))
            downloadArchive(update)
        else
            d.p(UpdateNoNeedException(update))
    }

    /**
     * Every error becomes the same RemoteArchiveNotFoundException, and the original error is
     * discarded.
     */
    private object ArchiveNotFoundMapper : e_2<Throwable, d<out q<d0>>> {
        override fun a(error: Throwable): d<q<d0>> {
            return d.p(RemoteArchiveNotFoundException())
        }
    }

    /**
     * Requires the injected context to be the TourismApplication. Any other Context throws
     * ClassCastException.
     */
    private fun configPath(): String {
        return (context as TourismApplication).downloadedConfigPath
    }

    private fun getDownloadTempPath(): String {
        // Every download uses this one fixed file, overwriting the previous archive.
        return context.filesDir.path + "/downloading_temp"
    }

    private fun isUpdateAvailable(update: DeepLinkConfig): Boolean {
        return true
    }

    private object UpdateSelector : f_2<DeepLinkConfig?, DeepLinkConfig?, DeepLinkConfig?> {
        override fun a(remote: DeepLinkConfig?, local: DeepLinkConfig?): DeepLinkConfig? {
            return selectNewerUpdate(remote, local)
        }

        private fun selectNewerUpdate(remote: DeepLinkConfig?, local: DeepLinkConfig?): DeepLinkConfig? {
            // A null remote means no host produced a config, because fetchRemoteUpdate turns each
            // host's error into null.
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
     * A missing or unreadable local update becomes null, which UpdateSelector treats as having no
     * local version.
     */
    private object NullOnError : e_2<Throwable, Nothing?> {
        override fun a(throwable: Throwable?): Nothing? {
            return null
        }
    }

    private object LatestUpdateFinder : h_2<DeepLinkConfig?> {
        override fun a(vararg args: Any): DeepLinkConfig? {
            for (arg in args) {
                if (arg is DeepLinkConfig) {
                    // The index works only because buildRemoteUpdates adds one source per host, in
                    // the order of ConfigLoader.hosts(). The first DeepLinkConfig in host order
                    // wins.
                    arg.hostPath = ConfigLoader.hosts()[args.indexOf(arg)]
                    return arg
                }
            }
            return null
        }
    }

    private fun loadLocalUpdate(): d<DeepLinkConfig?> {
        return LocalTourismApi(configPath())
                .getUpdate()
                .N(NullOnError)
                .U(Schedulers.io())
                .H(n.l.b.a.b())
    }


    private fun uploadRemoteUpdate(): d<DeepLinkConfig?> =
            d.a(buildRemoteUpdates(), LatestUpdateFinder)


    private fun buildRemoteUpdates(): List<d<DeepLinkConfig?>> {
        val updates: MutableList<d<DeepLinkConfig?>> = mutableListOf()
        for (host: String in ConfigLoader.hosts()) {
            updates.add(fetchRemoteUpdate(host))
        }
        return updates
    }

    private fun fetchRemoteUpdate(serverHost: String): d<DeepLinkConfig?> {
        val request: d<DeepLinkConfig> = ApiProvider
                .createApi(serverHost)
                .getUpdate()
                .U(Schedulers.io())
                .H(n.l.b.a.b())
        // An error becomes a null value followed by completion, so one failing host yields null
        // instead of an error.
        return d.h { subscriber ->
            request.T(
                    b<DeepLinkConfig> {
                        subscriber.onNext(it)
                        subscriber.b()
                    }, b<Throwable> {
                subscriber.onNext(null)
                subscriber.b()
            })
        }
    }

    fun downloadAndReplace(): d<File> =
            compareUpdateFiles()
                    .s { downloadIfNeeded(it!!) }
                    .s { archive ->
                        if (entriesStayInside(archive, File(configPath())))
                            AppUtils2.unzipFile(archive, File(configPath()), null)
                        else
                            d.p(IOException("Archive entry outside of config folder"))
                    }

    private fun entriesStayInside(archive: File, target: File): Boolean {
        // Canonical paths resolve '..' and symlinks, so an entry named a/../../x resolves outside
        // the base and is rejected.
        val base = target.canonicalFile
        ZipFile(archive).use { zip ->
            for (entry in zip.entries().toList()) {
                val dest = File(base, entry.name).canonicalFile
                // The trailing separator stops a sibling such as config2 from matching the base
                // config. The base folder itself is allowed.
                if (dest != base && !dest.path.startsWith(base.path + File.separator)) {
                    return false
                }
            }
        }
        return true
    }

    private fun writeResponseToFile(response: q<d0>): d<File> =
            d.h { subscriber ->
                try {
                    val data = File(getDownloadTempPath())
                    val sink = n_2.c(n_2.f(data))
                    sink.q(response.a()?.source())
                    sink.close()
                    subscriber.onNext(data)
                    subscriber.b()
                } catch (e: IOException) {
                    e.printStackTrace()
                    subscriber.onError(e)
                }
            }
}
