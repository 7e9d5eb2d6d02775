/*
 * Handles storage and camera runtime permissions and offers a snackbar that opens the app's
 * settings page when access is still missing. An ensure call that finds the permission missing
 * stores its callback and suggestion in that permission's shared slot. The matching on...Result
 * method checks again, and if access is still missing it shows the snackbar and calls the stored
 * callback with false. It then clears the callback. Because each slot holds one callback, a second
 * ensure call before the result replaces the first caller's callback.
 */
package my.tourism.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import cloud.money.server.mining.R
import com.google.android.material.snackbar.Snackbar

object PermissionManager {
    private var storageCallback: ((Boolean) -> Unit)? = null
    private var storageSuggestion: String? = null
    private var cameraCallback: ((Boolean) -> Unit)? = null
    private var cameraSuggestion: String? = null

    val instance: PermissionManager
        get() = this

    val storagePermissions
        get() = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    val cameraPermissions
        get() = arrayOf(Manifest.permission.CAMERA)

    /**
     * When permission is missing, the callback and suggestion are stored for a later
     * onStoragePermissionResult; when granted, the callback runs at once with true and nothing is
     * stored.
     */
    fun ensureStoragePermission(context: Context?, callback: ((Boolean) -> Unit)? = null, suggestion: String? = null): Boolean {
        val hasPermission = hasPermissions(context, *storagePermissions)
        if (!hasPermission) {
            storageCallback = callback
            storageSuggestion = suggestion
        } else {
            callback?.invoke(true)
        }
        return hasPermission
    }

    fun ensureCameraPermission(context: Context?, callback: ((Boolean) -> Unit)? = null, suggestion: String? = null): Boolean {
        val hasPermission = hasPermissions(context, *cameraPermissions)
        if (!hasPermission) {
            cameraCallback = callback
            cameraSuggestion = suggestion
        } else {
            callback?.invoke(true)
        }
        return hasPermission
    }

    fun onStoragePermissionResult(view: View, onPermitted: () -> Unit) {
        val context = view.context
        // The stored values are passed back in, so a now-granted permission reports true through
        // the stored callback, while a still-missing one stores the same values again.
        if (!ensureStoragePermission(context, storageCallback, storageSuggestion)) {
            val bar = buildSnackbar(view,
                text = storageSuggestion ?: context.getString(R.string.storage_access_permission_suggestion),
                isAlert = false,
                callback = onPermitted)
            bar.show()
            storageCallback?.invoke(false)
        }
        // Only the callback is cleared. The suggestion stays until a later ensure call that finds
        // the permission missing overwrites it.
        storageCallback = null
    }

    /**
     * Same flow as onStoragePermissionResult, using the camera callback slot.
     */
    fun onCameraPermissionResult(view: View, onPermitted: () -> Unit) {
        val context = view.context
        if (!ensureCameraPermission(context, cameraCallback, cameraSuggestion)) {
            buildSnackbar(view,
                text = cameraSuggestion ?: context.getString(R.string.camera_access_permission_suggestion),
                isAlert = false, callback = onPermitted).show()
            cameraCallback?.invoke(false)
        }
        cameraCallback = null
    }

    /**
     * isAlert only picks an indefinite or a short duration. The action button in both cases runs
     * callback first and then opens the app details settings.
     */
    fun buildSnackbar(view: View, text: CharSequence, isAlert: Boolean, callback: () -> Unit): Snackbar {
        val context = view.context
        val duration = if (isAlert) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_SHORT
        val formatted = AppUtils2.applyTextColor(text, ContextCompat.getColor(view.context, R.color.snackbar_text_color))
        return Snackbar.make(view, formatted, duration).apply {
            setAction(R.string.toast_settings_button, SettingsClickListener(callback, context))
            val snackView = this.view
            setActionTextColor(ContextCompat.getColor(snackView.context, R.color.snackbar_action_text_color))
            snackView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        }
    }

    private class SettingsClickListener(private val callback: () -> Unit, private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            callback()
            // If no activity can handle the settings intent, the exception is caught and a toast
            // is shown, and callback has already run by then.
            try {
                context.startActivity(createAppSettingsIntent(context))
            } catch (e: Exception) {
                ToastHelper.show(context, R.string.couldnt_open_app_settings, 0)
            }
        }
    }

    fun createAppSettingsIntent(context: Context): Intent {
        return Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${context.packageName}"))
    }

    fun hasWakeLockPermission(context: Context): Boolean {
        return hasManifestPermissions(context, Manifest.permission.WAKE_LOCK)
    }

    // Checks the permissions declared in the manifest, not the granted ones
    private fun hasManifestPermissions(context: Context?, vararg perms: String): Boolean {
        // A null context, no names, or an app that declares no permissions all give false.
        // Otherwise every name must be listed in requestedPermissions.
        if (context == null || perms.isEmpty()) return false
        val reqd = context.packageManager.getPackageInfo(context.packageName,
            PackageManager.GET_PERMISSIONS)?.requestedPermissions
        return if (reqd == null || reqd.isEmpty()) false else perms.all { it in reqd }
    }

    fun hasPermissions(context: Context?, vararg perms: String): Boolean {
        // A null context or an empty name list gives false, so nothing to check counts as not
        // granted.
        return context != null && perms.isNotEmpty() && perms.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
