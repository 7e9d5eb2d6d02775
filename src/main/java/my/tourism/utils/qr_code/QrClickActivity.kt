/*
 * Lets ImagePicker start the scanner screen and read its answer. createIntent targets this class,
 * and getResult turns the returned Intent into a QrResult only when the content extra is present.
 */
package my.tourism.utils.qr_code

import android.content.Context
import android.content.Intent

/**
 * The scanner screen as ImagePicker starts it: QrScannerActivity under the builder and result
 * reader that ImagePicker calls.
 */
class QrClickActivity : QrScannerActivity() {

    class QrIntentBuilder {
        fun createIntent(context: Context): Intent = Intent(context, QrClickActivity::class.java)
    }

    class QrResult(val contents: String?) {
        /**
         * When the extra is present but holds no string, contents is null, so the result exists
         * but isSuccess is false.
         */
        val isSuccess: Boolean
            get() = contents != null
    }

    companion object {
        /**
         * Null when the result did not come from the scanner, e.g. an image picked from the gallery.
         */
        fun getResult(data: Intent?): QrResult? {
            if (data == null || !data.hasExtra(EXTRA_QR_CONTENT)) return null
            return QrResult(data.getStringExtra(EXTRA_QR_CONTENT))
        }

        private const val EXTRA_QR_CONTENT = "EXTRA_QR_CONTENT"
    }
}
