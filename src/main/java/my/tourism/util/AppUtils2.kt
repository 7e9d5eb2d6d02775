/*
 * Gathers stateless helpers for urls, Base64 and MD5, text styling, package checks, image loading,
 * views and formatting in one object, with thin top-level wrappers that callers use without the
 * object name. Many helpers read app resources through AppInfo or the base url from ConfigLoader,
 * so they need the application to be running. unzipFile does its work only when the returned
 * observable is subscribed.
 */
package my.tourism.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import cloud.money.server.mining.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import my.tourism.config.Action
import my.tourism.config.ActionUtils
import my.tourism.config.AppConfig
import my.tourism.config.PathPriority
import my.tourism.app.TourismApplication
import my.tourism.miner.MinerStorage
import my.tourism.services.ForegroundService
import rx.Observable
import java.io.File
import java.math.BigDecimal
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.zip.ZipInputStream

/**
 * App-wide helpers. The top-level functions at the end are the same helpers under the names other
 * files import.
 */
object AppUtils2 {

    /**
     * The stored host, api_host and reserve_hosts are all encoded or all plain, as host_enc says; the
     * other stored values that may be encoded follow the same flag.
     */
    val isEncryptionEnabled: Boolean
        get() = AppInfo.getBoolean(R.bool.host_enc)

    val supportEmail: String
        get() = AppInfo.getString(R.string.email)

    val deviceName: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * Paths without a scheme are relative to the current host; absolute urls stay as they are.
     */
    fun resolveAgainstBase(url: String?): String? {
        // Null and absolute urls come back unchanged. A relative url drops one leading slash
        // before being joined, so a base ending in a slash plus "/x" gives the base followed by
        // "x".
        if (url == null || Uri.parse(url).scheme != null) return url
        return ConfigLoader.getBaseUrl() + url.removePrefix("/")
    }

    /**
     * Glide model of an image url; a path without a scheme (a file of a local config folder) becomes a
     * file uri.
     */
    fun parseFixedUri(url: String?): Uri? {
        if (url == null) return null
        // The url is trimmed both before parsing and in the file fallback, so surrounding spaces
        // never reach Glide.
        val uri = Uri.parse(url.trim())
        return if (uri.scheme == null) Uri.fromFile(File(url.trim())) else uri
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, always 32 characters.
     */
    fun md5OfString(text: String): String = text.toByteArray(Charsets.UTF_8).md5Hex()

    fun generateUniqueId(): String = UUID.randomUUID().toString()

    /**
     * DEFAULT output wraps lines and ends with a newline, while URL_SAFE uses - and _ in place of
     * + and /. Encoder and decoder must use the same flag.
     */
    fun base64Encode(bytes: ByteArray, urlSafe: Boolean = false): String =
        Base64.encodeToString(bytes, if (urlSafe) Base64.URL_SAFE else Base64.DEFAULT)

    /**
     * Malformed input gives null instead of throwing.
     */
    fun base64DecodeBytes(text: String, urlSafe: Boolean): ByteArray? = try {
        Base64.decode(text, if (urlSafe) Base64.URL_SAFE else Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * Null text or undecodable Base64 gives null; the decoded bytes are read as UTF-8.
     */
    fun base64DecodeString(text: String?, urlSafe: Boolean): String? =
        text?.let { base64DecodeBytes(it, urlSafe) }?.let { String(it, Charsets.UTF_8) }

    fun base64OfString(text: String, urlSafe: Boolean): String = base64Encode(text.toByteArray(Charsets.UTF_8), urlSafe)

    fun applyTextColor(text: CharSequence, color: Int): CharSequence =
        SpannableString(text).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    /**
     * A path is picked with a chance proportional to its priority.
     */
    fun pickRandomWeighted(items: List<PathPriority>): String? {
        // Draws a number below the total priority, then subtracts each priority until the
        // remainder goes negative. For example, priorities 1 and 3 draw from 0 to 3: 0 picks the
        // first path and 1 to 3 pick the second. If every priority is 0, the last path is
        // returned; an empty list gives null.
        var left = Random().nextInt(items.sumOf { it.priority }.coerceAtLeast(1))
        for (item in items) {
            left -= item.priority
            if (left < 0) return item.path
        }
        return items.lastOrNull()?.path
    }

    fun isBlankString(text: String?): Boolean = text.isNullOrBlank()

    fun isNetworkConnected(context: Context?): Boolean {
        // A null context, or a missing service, gives false.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // activeNetworkInfo is null when there is no default network, which counts as not
        // connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        if (context == null || packageName == null) return false
        return try {
            // Flags 0 asks only for the basic package info; only NameNotFoundException means the
            // package is not installed.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The app of a store link (its id parameter) is installed.
     */
    fun isInstalledStoreApp(context: Context?, link: String?): Boolean = isPackageInstalled(context, extractIdParam(link))

    /** Stops mining (the foreground service and the stored flag) and closes the screen. */
    fun stopAndFinish(activity: Activity?, storage: MinerStorage) {
        // The service is stopped through the application context, so a null activity still stops
        // mining; the flag is cleared before the screen finishes.
        TourismApplication.getAppContext().startService(ForegroundService.createStopIntent())
        storage.setMiningStarted(false)
        activity?.finish()
    }

    /** Tells the user that the bonus hashrate target has been reached. */
    fun showNotification(activity: Activity?, storage: MinerStorage) {
        if (activity == null) return
        ToastHelper.show(activity, activity.getString(R.string.hashrate_target_reached, storage.getTotalHashrate()), 1)
    }

    fun getMarketIntent(packageName: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(ActionUtils.marketPrefix + packageName))

    fun getTintedDrawable(context: Context, resId: Int = R.drawable.ic_coin_placeholder): Drawable? =
        ContextCompat.getDrawable(context, resId)?.mutate()?.also {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.colorAccent))
        }

    fun getPlaceholder(context: Context): Drawable? = getTintedDrawable(context)

    /**
     * Images are kept on disk when the app has to work offline.
     */
    fun getDiskCacheStrategy(context: Context): DiskCacheStrategy =
        if (context.resources.getBoolean(R.bool.should_has_internet)) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.ALL

    fun tintMenuIcon(item: MenuItem?) = setMenuIconTint(item, AppInfo.getColor(R.color.colorAccent))

    fun getOuterWidth(view: View): Int {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        // A view without margin params counts as having zero margins; measuredWidth holds a value
        // only after the view has been measured.
        return view.measuredWidth + (params?.leftMargin ?: 0) + (params?.rightMargin ?: 0)
    }

    /**
     * Pages are laid out again when the pager changes size.
     */
    fun refreshPagerOnResize(pager: ViewPager) {
        pager.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                pager.post { pager.adapter?.notifyDataSetChanged() }
            }
        }
    }

    /**
     * Passing true also deletes the disk cache files, and that cache is shared by every WebView in
     * the app.
     */
    fun clearWebCache(webView: WebView) = webView.clearCache(true)

    /**
     * Always shows two decimals with grouping, for example 1234.5 becomes 1,234.50; the separators
     * follow the default locale.
     */
    fun formatPrice(value: BigDecimal): String = DecimalFormat("#,##0.00").format(value)

    /**
     * Days are Calendar numbers (1 = Sunday … 7 = Saturday), shown by their short names.
     */
    fun formatWeekDays(context: Context?, days: List<Int>?): CharSequence {
        if (context == null || days == null) return ""
        val names = intArrayOf(R.string.sunday_short, R.string.monday_short, R.string.tuesday_short, R.string.wednesday_short,
                R.string.thursday_short, R.string.friday_short, R.string.saturday_short)
        // Numbers outside 1..7 are dropped, so [2, 9, 7] gives the short names for Monday and
        // Saturday.
        return days.filter { it in 1..7 }.joinToString(", ") { context.getString(names[it - 1]) }
    }

    /**
     * A date given in epoch seconds is shown in the format; any other text is shown as it is.
     */
    fun formatDateOrOriginal(date: String?, format: String?): String? {
        // Non-numeric text, or null, comes back as given, and so does any date when the format is
        // null.
        val seconds = date?.toLongOrNull() ?: return date
        return try {
            // Seconds are multiplied by 1000 to make the Date, so 86400 is one day after the
            // epoch. An invalid pattern throws IllegalArgumentException, and the original text is
            // returned.
            formatDate(Date(seconds * 1000), format ?: return date)
        } catch (e: IllegalArgumentException) {
            date
        }
    }

    fun filterAvailableItems(context: Context, items: List<Action>, config: AppConfig?): List<Action> =
        items.filter { ActionUtils.isActionAvailable(it, context, config) }

    /**
     * Unpacks the archive into the folder and emits the folder; onFile gets each file written.
     */
    fun unzipFile(zip: File, folder: File, onFile: ((File) -> Unit)?): Observable<File> = Observable.fromCallable {
        // Runs on whichever scheduler subscribes; an IO error goes to onError.
        folder.mkdirs()
        ZipInputStream(zip.inputStream()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val file = File(folder, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    // Entry names may contain subfolders, so parent folders are created before the
                    // file is written.
                    file.parentFile?.mkdirs()
                    // ZipInputStream ends each entry's data at its boundary, so copyTo reads only
                    // the current entry; an existing file is overwritten.
                    file.outputStream().use { input.copyTo(it) }
                    // Called once per written file after the file is closed, never for folders.
                    onFile?.invoke(file)
                }
                entry = input.nextEntry
            }
        }
        folder
    }
}

fun md5OfString(text: String): String = AppUtils2.md5OfString(text)

/**
 * Each byte becomes two lowercase hex digits; %02x on a Byte prints its unsigned value, so -1
 * gives ff.
 */
fun ByteArray.md5Hex(): String = MessageDigest.getInstance("MD5").digest(this).joinToString("") { "%02x".format(it) }

fun base64Encode(bytes: ByteArray, urlSafe: Boolean): String = AppUtils2.base64Encode(bytes, urlSafe)

fun base64DecodeBytes(text: String, urlSafe: Boolean): ByteArray? = AppUtils2.base64DecodeBytes(text, urlSafe)

fun resolveAgainstBase(url: String?): String? = AppUtils2.resolveAgainstBase(url)

fun String?.parseFixedUri(): Uri? = AppUtils2.parseFixedUri(this)

fun Context.getTintedDrawable(resId: Int): Drawable? = AppUtils2.getTintedDrawable(this, resId)

fun Context.getDiskCacheStrategy(): DiskCacheStrategy = AppUtils2.getDiskCacheStrategy(this)

fun isPackageInstalled(context: Context?, packageName: String?): Boolean = AppUtils2.isPackageInstalled(context, packageName)

/**
 * The id parameter of a link, e.g. the package of a store link.
 */
fun extractIdParam(link: String?): String? = link?.let { Uri.parse(it).getQueryParameter("id") }

/**
 * A + becomes a space; a malformed % escape throws IllegalArgumentException.
 */
fun decodeUrl(url: String): String = URLDecoder.decode(url, "UTF-8")

/**
 * Uses the default locale and time zone; a bad pattern throws IllegalArgumentException.
 */
fun formatDate(date: Date, format: String): String = SimpleDateFormat(format).format(date)

fun setMenuIconTint(item: MenuItem?, color: Int) {
    val icon = item?.icon ?: return
    // mutate keeps the tint on this item's icon only, and wrap lets DrawableCompat tint drawables
    // on older platforms.
    item.icon = DrawableCompat.wrap(icon.mutate()).also { DrawableCompat.setTint(it, color) }
}

/**
 * Text for the server goes through the app's payload codec when encoding is on.
 */
fun String.maybeEncrypt(): String = if (AppUtils2.isEncryptionEnabled) encodePayload() else this

fun encodeText(text: String?): String? = unrotate(text)

fun decodeText(text: String?): String? = normalizeText(text)

/**
 * Same codec as AppUtils.decode.
 */
fun decode(text: String): String? = text.decodePayload()

/**
 * Shows up to eight decimals without trailing zeros, for example 1234.5 becomes 1,234.5.
 */
fun formatGrouped(value: BigDecimal): String = DecimalFormat("#,##0.########").format(value)

/**
 * Tints the view's background, not its content.
 */
fun View.tint(color: Int) = ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))

/**
 * With rename set, a preference file or key name is prefixed with the app's package.
 */
fun String.appNaming(rename: Boolean): String =
    if (rename) "${TourismApplication.getAppContext().packageName}.$this" else this
