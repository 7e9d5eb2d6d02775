/*
 * Builds a picker intent for content, optionally with a camera entry, and routes its activity
 * result to a callback. createChooserIntent stores the callback and, when it adds the camera
 * entry, the photo file's path; handleResult reads both, so it should receive the result of the
 * intent built last. The callback fires once, with the picked uri, the photo file uri, or null.
 */
package my.tourism.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import cloud.money.server.mining.R
import my.tourism.ui.base.BaseFragment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * pendingCallback is a single shared slot, so a second picker started before the first result
 * arrives replaces the first callback.
 */
object FileChooser {
    /**
     * Set by createChooserIntent and cleared at the end of handleResult.
     */
    private var pendingCallback: ((Uri?) -> Unit)? = null

    /**
     * The result goes to the fragment, which must pass it on to handleResult for the callback to
     * run.
     */
    fun launchFileChooser(imagesOnly: Boolean, fragment: BaseFragment, requestCode: Int, enableCamera: Boolean, callback: ((Uri?) -> Unit)?) {
        // requireActivity throws if the fragment is not attached.
        val context = fragment.requireActivity()
        val pickerIntent = createChooserIntent(imagesOnly, enableCamera, context, callback)
        fragment.startActivityForResult(pickerIntent, requestCode)
    }

    fun createChooserIntent(imagesOnly: Boolean, enableCamera: Boolean, context: Context, callback: ((Uri?) -> Unit)?): Intent {
        // imagesOnly limits the picker to image types; otherwise any type is offered.
        val type = if (imagesOnly) "image/*" else "*/*"
        pendingCallback = callback
        // Below API 20 the plain chooser is used and no camera entry is offered.
        return if (Build.VERSION.SDK_INT < 20) {
            createLegacyChooserIntent(type, context)
        } else {
            createChooserIntent(type, enableCamera, context)
        }
    }

    private fun createChooserIntent(mimeType: String, enableCamera: Boolean, context: Context): Intent {
        val cameraIntent: Intent? = createCameraIntent(enableCamera, context)
        val filterIntent = Intent("android.intent.action.GET_CONTENT")
        // OPENABLE limits the results to content that can be opened as a stream.
        filterIntent.addCategory("android.intent.category.OPENABLE")
        filterIntent.type = mimeType
        // The initial intents list the camera next to the GET_CONTENT handlers; the array is empty
        // when there is no camera intent.
        val initialIntents: Array<Intent> =
            if (cameraIntent != null) arrayOf(cameraIntent) as Array<Intent> else arrayOf<Intent>()
        return Intent("android.intent.action.CHOOSER").apply {
            putExtra("android.intent.extra.INTENT", filterIntent)
            putExtra("android.intent.extra.TITLE", context.getString(R.string.file_chooser_title))
            putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents)
        }
    }

    private fun createCameraIntent(shouldCreateFile: Boolean, context: Context): Intent? {
        val cameraIntent = Intent("android.media.action.IMAGE_CAPTURE")
        // Without a resolving camera app there is no camera entry
        if (cameraIntent.resolveActivity(context.packageManager) == null) {
            return null
        }
        // With shouldCreateFile false, or when the file can't be created, this returns null and
        // the chooser gets no camera entry.
        val file: File? = if (shouldCreateFile) {
            try {
                // When creating the file throws, pendingPhotoUri keeps any value left from an
                // earlier call.
                createImageFile().also {
                    // The file path is kept so handleResult can report the photo when the camera
                    // returns no data URI.
                    pendingPhotoUri = "file:${it.absolutePath}"
                }
            } catch (e: IOException) {
                null
            }
        } else null

        return if (file != null) {
            // "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes the photo into
            // this file and returns no data uri.
            cameraIntent.putExtra("output", Uri.fromFile(file))
            cameraIntent
        } else null
    }

    /**
     * createTempFile puts random digits between prefix and suffix, so two calls in the same second
     * still get distinct files.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The timestamp uses the device's default locale and time zone.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_${timestamp}_"
        // Files go to the shared public Pictures folder; createTempFile throws IOException when it
        // cannot write there.
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * Kept across calls: handleResult reads it but never clears it.
     */
    private var pendingPhotoUri: String? = null

    /**
     * Behaves exactly like handleResult.
     */
    fun handleFileResult(resultCode: Int, data: Intent?, fallbackCallback: (Uri?) -> Unit) = handleResult(resultCode, data, fallbackCallback)

    fun handleResult(resultCode: Int, data: Intent?, fallbackCallback: (Uri?) -> Unit) {
        // A stored callback takes precedence over fallbackCallback; it is cleared at the end, so
        // it fires at most once.
        val callback = pendingCallback ?: fallbackCallback
        if (resultCode == Activity.RESULT_OK) {
            // A picked item comes back as the intent's data uri.
            val uri = data?.data
            if (uri != null) {
                callback.invoke(uri)
            } else {
                // A RESULT_OK with no data URI is taken to be a camera capture written to the
                // stored file; if parsing the stored path throws, the callback gets null instead.
                try {
                    callback.invoke(Uri.parse(pendingPhotoUri))
                } catch (e: Exception) {
                    callback.invoke(null)
                }
            }
        } else {
            // A cancel, or any result code other than OK, gives null.
            callback.invoke(null)
        }
        pendingCallback = null
    }

    private fun createLegacyChooserIntent(mimeType: String, context: Context): Intent {
        // A plain GET_CONTENT chooser with no camera entry, used by the older-API branch.
        val intent = Intent("android.intent.action.GET_CONTENT").apply {
            addCategory("android.intent.category.OPENABLE")
            type = mimeType
        }
        return Intent.createChooser(intent, context.getString(R.string.file_chooser_title))
    }
}
