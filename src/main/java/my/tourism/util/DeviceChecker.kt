/*
 * Compares build constants with values seen on emulator images, and any single match counts; the
 * context is never read.
 */
package my.tourism.util

import android.content.Context
import android.os.Build

/**
 * Tells whether the app runs on an emulator, from the build's fingerprint, model and product.
 */
class DeviceChecker(private val context: Context) {

    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.PRODUCT.contains("sdk") || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
}
