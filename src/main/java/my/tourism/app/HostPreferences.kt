/*
 * Keeps the server host in the default SharedPreferences and encodes it with AppUtils while
 * AppUtils2.isEncryptionEnabled is on. A read returns ConfigLoader's default host when nothing is
 * stored or when decoding yields null.
 */
package my.tourism.app

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import my.tourism.util.AppUtils
import my.tourism.util.AppUtils2
import my.tourism.util.ConfigLoader

class HostPreferences(private val context: Context) {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val hostKey = "host"

    init {
        // The host returned here is discarded.
        ConfigLoader.getDefaultHost(context);
    }

    var host: String
        get() {
            return readHost()
        }
        set(value) = writeHost(value)

    private fun readHost() : String {
        val preference = preferences.getString(hostKey, null)
        return resolveHost(preference, ConfigLoader.getDefaultHost(context))
    }

    private fun writeHost(value: String?) {
        // Writing null stores null under the key, which SharedPreferences treats as removing it,
        // so the next read returns the default host.
        val v = if (AppUtils2.isEncryptionEnabled) {
            if (value != null) {
                AppUtils.encode(value)
            } else {
                null
            }
        } else {
            value
        };
        preferences.edit().putString(hostKey, v).apply()
    }

    private fun resolveHost(h: String?, defaultHost: String) : String {
        if (h != null) {
            return if (AppUtils2.isEncryptionEnabled) {
                // Decoding follows the flag at read time, so a value written while encryption was
                // off is still passed through decode.
                AppUtils.decode(h) ?: defaultHost;
            } else {
                h;
            }
        } else {
            return defaultHost;
        }
    }
}
