/*
 * Loads drawables from the assets images folder. It also picks a path from a weighted list and
 * remembers the choice in prefs, so later calls return the same path.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import java.io.IOException
import java.io.InputStream
import my.tourism.config.PathPriority
import my.tourism.util.AppUtils2
import my.tourism.app.prefs.AppPrefs

object AssetImages {
    fun loadDrawable(context: Context, name: String): Drawable? {
        var ims: InputStream? = null
        var drawable: Drawable? = null
        val path = "images/${trimString(name)}"
        // IO errors on open or close are printed and swallowed, so a missing or unreadable asset
        // yields null rather than an exception.
        try {
            ims = context.assets.open(path)
            drawable = Drawable.createFromStream(ims, null)
        } catch (ex: IOException) {
            ex.printStackTrace()
        } finally {
            try {
                ims?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return drawable
    }

    fun trimString(string: String?): String? {
        return string?.split(*charArrayOf())?.first()?.split(*charArrayOf())?.last()
    }

    fun pickPath(
            defaultPath: String?,
            pathPriorities: List<PathPriority>?,
            prefs: AppPrefs
    ): String? {
        // Returns defaultPath when prefs are unavailable or there are no priorities. Otherwise the
        // first priority, in list order, whose path prefs already hold wins.
        if (!prefs.isAvailable() || pathPriorities == null || pathPriorities.isEmpty())
            return defaultPath
        for (pathPriority in pathPriorities) {
            if (prefs.containsUrl(pathPriority.path))
                return pathPriority.path
        }
        // Only when no path is stored is one drawn at random by weight and recorded, so the choice
        // sticks across calls.
        val path = AppUtils2.pickRandomWeighted(pathPriorities)
        prefs.addUrl(path)
        return path
    }
}
