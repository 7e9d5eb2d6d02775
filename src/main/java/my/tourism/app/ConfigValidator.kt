/*
 * Checks a config folder lazily: the file test runs on subscription, and the Observable either
 * emits null and completes or fails with a FileNotFoundException that names the missing path.
 */
package my.tourism.app

import rx.Observable
import java.io.File
import java.io.FileNotFoundException

/**
 * A config folder is valid when it holds the update.json that LocalTourismApi reads from it.
 */
object ConfigValidator {
    @JvmStatic
    fun validateConfig(folder: String): Observable<Void?> {
        return Observable.fromCallable<Void?> {
            val updateFile = File(folder, "update.json")
            if (!updateFile.isFile) {
                throw FileNotFoundException(updateFile.path)
            }
            null
        }
    }
}
