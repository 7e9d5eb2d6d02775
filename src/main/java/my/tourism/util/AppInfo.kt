/*
 * Gives static access to app resources and builds a JSON snapshot of the stored user. Most helpers
 * get the application context from TourismApplication on each call, so they work only once that
 * context exists. getUserAppJson fills fields on the object returned by the preferences' appUser
 * from the preferences, the system locale and the user data store. It then serializes that object
 * with Gson and passes the text through maybeEncrypt.
 */
package my.tourism.util

import android.content.res.Resources
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import com.google.gson.Gson
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs

class AppInfo {
    companion object ResourceHelper {
        fun getString(id: Int): String {
            val context = TourismApplication.getAppContext()
            return context.resources.getString(id)
        }

        fun getStringByName(name: String): String? {
            val context = TourismApplication.getAppContext()
            // getIdentifier returns 0 when no string resource has this name in the app package,
            // and that case gives null instead of reaching getString with an id that does not
            // exist.
            val id = context.resources.getIdentifier(name, "string", context.packageName)
            return if (id == 0) {
                null
            } else getString(id)
        }

        fun getBoolean(id: Int) = TourismApplication.getAppContext().resources.getBoolean(id)

        fun getColor(id: Int) = TourismApplication.getAppContext().resources.getColor(id)

        fun getDimension(id: Int) = TourismApplication.getAppContext().resources.getDimension(id)

        fun getDimensionPixelSize(id: Int) = TourismApplication.getAppContext().resources.getDimensionPixelSize(id)

        fun getDrawable(id: Int) = ContextCompat.getDrawable(TourismApplication.getAppContext(), id)

        fun getInteger(id: Int) = TourismApplication.getAppContext().resources.getInteger(id)

        /**
         * Reads the system-wide configuration, not the app's, so an in-app locale override does
         * not change the result, and only the language code of the first (preferred) locale is
         * returned.
         */
        fun getSystemLanguage(): String = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].language

        val userApp: AppPrefs
            get() = AppUtils.getAppPreferences(TourismApplication.getAppContext())

        fun getUserName() = userApp.repository.let {
            if (it.shouldSync()) it.getSelfCode() else ""
        }

        fun getSessionToken() = userApp.appUser.id

        fun getUserAppJson(): String {

            val user = userApp

            val userBean = user.appUser.apply {
                build = 31
                // This reads userApp again, which fetches the preferences a second time through
                // AppUtils instead of using the local user.
                previewsBuild = userApp.previewsBuild
                locale = getSystemLanguage()
                market = user.marketNameValue
                data = AppPrefs.userDataStore().userData
                refreshCheck()
            }

            return Gson().toJson(userBean).maybeEncrypt()
        }
    }
}
