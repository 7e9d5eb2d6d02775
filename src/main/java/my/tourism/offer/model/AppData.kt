package my.tourism.offer.model

import android.content.Context
import android.text.format.DateUtils
import com.google.gson.annotations.SerializedName
import my.tourism.util.AppUtils2

class AppData {
    @SerializedName("id") val id: String? = null
    @SerializedName("keep_days") private val keepDays: Long = 0
    @SerializedName("link") val link: String? = null
    @SerializedName("use_first_app_to_open") val useFirstAppToOpen: Boolean = false
    @SerializedName("should_install") val shouldInstall: Boolean = true
    @SerializedName("apps_to_open") val appsToOpen: List<String> = emptyList()

    /**
     * True only for an installed status when package id is not installed; any other status never counts
     * as missing.
     */
    fun isAppMissing(status: Int?, context: Context): Boolean =
        status == Offer.STATUS_INSTALLED && !AppUtils2.isPackageInstalled(context, id)

    /**
     * For a clicked status, true when shouldInstall is false or the package is already installed.
     */
    fun isInstallRequired(status: Int?, context: Context): Boolean =
        status == Offer.STATUS_CLICKED && (!shouldInstall || AppUtils2.isPackageInstalled(context, id))

    /**
     * A null activateTime never expires. Example: keepDays 3 allows 259,200,000 ms after
     * activateTime; keepDays 0 expires at once.
     */
    fun isExpired(activateTime: Long?): Boolean {
        if (activateTime == null) return false
        return System.currentTimeMillis() > activateTime + keepDays * DateUtils.DAY_IN_MILLIS
    }

    fun isAvailable(context: Context, activateTime: Long?): Boolean =
        !AppUtils2.isPackageInstalled(context, id) && !isExpired(activateTime)
}
