package my.tourism.util

import rx.Observable
import java.io.File

/**
 * AppUtils2's encoding flag and unzip under the names some callers use.
 */
object CommonUtils {
    fun isEncodingEnabled(): Boolean = AppUtils2.isEncryptionEnabled

    fun unzipFile(zip: File, folder: File, onFile: ((File) -> Unit)?): Observable<File> = AppUtils2.unzipFile(zip, folder, onFile)
}
