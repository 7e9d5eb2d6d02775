/*
 * Lets a fragment get QR code text either from a QR camera screen or by decoding a picked image.
 * buildPickerIntent merges the camera and gallery intents into one chooser, launchPicker starts it
 * for a result, and handlePickerResult takes the returned data. A camera result is used directly.
 * Otherwise the picked image URI goes through FileChooser to QrPickCallback, which decodes it off
 * the main thread with ZXing and reports the text, or null, on the main thread.
 */
package my.tourism.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import cloud.money.server.mining.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.io.FileNotFoundException
import my.tourism.util.FileChooser
import my.tourism.utils.qr_code.QrClickActivity
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

object ImagePicker {

    /**
     * decodeQrCode runs on the io thread when subscribed, and what it throws reaches the error
     * callback.
     */
    private fun decodeQrCodeAsync(context: Context, imageUri: Uri?): Observable<String?> {
        return Observable.fromCallable { decodeQrCode(context, imageUri) }
            .map(Func1<Result?, String?> { it?.text })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Copies the whole image into an ARGB int array with width times height entries; a 2000 by
     * 1500 image gives 3,000,000 ints, about 12 MB. ZXing then binarises it and scans for any
     * supported barcode format. Returns null for a null URI, an image that cannot be decoded, a
     * missing file or no code found; other exceptions propagate.
     */
    private fun decodeQrCode(context: Context, imageUri: Uri?): Result? {
        if (imageUri == null)
            return null

        try {
            val imageStream = context.contentResolver.openInputStream(imageUri)
            val bitmap = BitmapFactory.decodeStream(imageStream)
            bitmap ?: return null
            val width = bitmap.width
            val height = bitmap.height
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            // The bitmap can be recycled here because the luminance source reads only the copied
            // pixel array.
            bitmap.recycle()
            val source = RGBLuminanceSource(width, height, pixels)
            val binaryBitmap = BinaryBitmap(HybridBinarizer(source))
            val reader = MultiFormatReader()
            try {
                return reader.decode(binaryBitmap)
            } catch (ignore: NotFoundException) {
            }
        } catch (ignore: FileNotFoundException) {
        }

        return null
    }

    /**
     * Returns null when both sources are off. With only one source, that intent is returned
     * unchanged; with both, they are merged into a single chooser.
     */
    fun buildPickerIntent(context: Context, allowImages: Boolean, allowQrCamera: Boolean): Intent? {
        if (!allowQrCamera && !allowImages) {
            return null
        }

        val qrCameraIntent = if (allowQrCamera) QrClickActivity.QrIntentBuilder().createIntent(context) else null
        val galleryIntent = if (allowImages) FileChooser.createChooserIntent(true, false, context, null) else null
        return when {
            qrCameraIntent == null -> galleryIntent
            galleryIntent == null -> qrCameraIntent
            else -> {
                var imageGetIntent = Intent(Intent.ACTION_GET_CONTENT)
                imageGetIntent.addCategory(Intent.CATEGORY_OPENABLE)
                imageGetIntent.type = "image/*"

                // An existing chooser is reused: its target becomes a plain image GET_CONTENT and
                // the QR camera is added as an extra option. Otherwise a new titled chooser is
                // built that offers the camera and gallery intents alongside image GET_CONTENT.
                if (galleryIntent.action == Intent.ACTION_CHOOSER) {
                    imageGetIntent =
                        galleryIntent.putExtra(Intent.EXTRA_INTENT, imageGetIntent)
                            .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(qrCameraIntent))
                } else {
                    imageGetIntent =
                        Intent(Intent.ACTION_CHOOSER).putExtra(Intent.EXTRA_INTENT, imageGetIntent)
                            .putExtra(
                                Intent.EXTRA_TITLE,
                                context.getString(R.string.file_chooser_title)
                            )
                            .putExtra(
                                Intent.EXTRA_INITIAL_INTENTS,
                                arrayOf(qrCameraIntent, galleryIntent)
                            )
                }
                imageGetIntent
            }
        }
    }

    /**
     * Does nothing when buildPickerIntent returns null. Otherwise the result returns to the
     * fragment under requestCode, ready for handlePickerResult.
     */
    fun launchPicker(fragment: BaseFragment, requestCode: Int, allowImages: Boolean, allowQrCamera: Boolean) {
        val context = fragment.activity
        val pickerIntent = buildPickerIntent(context, allowImages, allowQrCamera)
        if (pickerIntent != null) {
            fragment.startActivityForResult(pickerIntent, requestCode)
        }
    }

    /**
     * Results other than RESULT_OK are ignored, and onResult is not called. A successful QR camera
     * result with contents wins. Anything else is treated as a picked file whose URI is decoded
     * asynchronously, so onResult may run later.
     */
    fun handlePickerResult(context: Context, resultCode: Int, data: Intent?, onResult: (String?) -> Unit) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        val qrCodeResult = QrClickActivity.getResult(data)
        if (qrCodeResult != null && qrCodeResult.isSuccess && qrCodeResult.contents != null) {
            onResult(qrCodeResult.contents)
        } else {
            FileChooser.handleResult(resultCode, data, QrPickCallback(context) {
                onResult(it)
            })
        }
    }

    /**
     * Adapts FileChooser's URI callback to the async decoder; decode errors reach onResult as null
     * instead of being thrown.
     */
    private class QrPickCallback(private val context: Context, private val onResult: (String?) -> Unit) : (Uri?) -> Unit {

        override operator fun invoke(uri: Uri?) {
            decodeQrCodeAsync(context, uri).subscribe(Action1<String?> {
                onResult(it)
            }, Action1<Throwable?> {
                onResult(null)
            })
        }

    }

}
