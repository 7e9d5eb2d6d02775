/*
 * Pairs a face image cut from a photo with the detector's confidence for that face. The
 * companion's create scales one detection's proportional rectangle to the bitmap's pixels and cuts
 * that region out, clamped to the bitmap. An index outside the list or a null bitmap yields no
 * image, and an out-of-range index also gives confidence 0.
 */
package my.tourism.face.detect.model

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

class CroppedFace(
    @SerializedName("bitmap")
    var image: Bitmap?,
    @SerializedName("confidence")
    val confidence: Float) {

    fun hasImage(): Boolean {
        return image != null
    }

    companion object {
        fun create(bitmap: Bitmap?, faces: List<FaceDetection>, ind: Int): CroppedFace {
            return CroppedFace(cropFaceAt(ind, faces, bitmap), getConfidenceAt(ind, faces))
        }

        // Shrinks the crop evenly on both sides so that it stays inside the bitmap
        private fun cropBitmap(bitmap: Bitmap, x: Int, y: Int, w: Int, h: Int): Bitmap {
            // The offset is how far the crop spills past the nearer edge. With width 100, x -10
            // and w 60 the offset is 10, giving a crop at 0 of width 40. With x 90 and w 20 the
            // offset 10 is half the width, so the recursion keeps x 90 with width 10.
            val xOffset = Math.max(Math.max(-x, x + w - bitmap.width), 0)
            val yOffset = Math.max(Math.max(-y, y + h - bitmap.height), 0)
            // A face centred outside the bitmap would shrink to nothing; only its part inside is kept.
            if (xOffset > 0 && w <= 2 * xOffset) return cropBitmap(bitmap, Math.max(x, 0), y,
                Math.min(x + w, bitmap.width) - Math.max(x, 0), h)
            if (yOffset > 0 && h <= 2 * yOffset) return cropBitmap(bitmap, x, Math.max(y, 0),
                w, Math.min(y + h, bitmap.height) - Math.max(y, 0))

            return Bitmap.createBitmap(bitmap, x + xOffset, y + yOffset,
                w - 2 * xOffset, h - 2 * yOffset)
        }

        private fun getConfidenceAt(at: Int, faces: List<FaceDetection>): Float {
            return if (at in faces.indices) faces[at].confidence else 0f
        }

        private fun cropToFace(face: FaceDetection?, bitmap: Bitmap?): Bitmap? {
            return bitmap?.let {
                face?.let {
                    // Proportional edges are fractions of the bitmap size: width 200 and left 0.25
                    // give x 50.
                    cropBitmap(bitmap,
                        (bitmap.width * face.proportionalRect.left).toInt(),
                        (bitmap.height * face.proportionalRect.top).toInt(),
                        (bitmap.width * face.proportionalRect.width()).toInt(),
                        (bitmap.height * face.proportionalRect.height()).toInt()
                    )
                }
            }
        }

        private fun cropFaceAt(at: Int, faces: List<FaceDetection>, bitmap: Bitmap?): Bitmap? {
            return if (at in faces.indices) {
                cropToFace(faces[at], bitmap)
            } else {
                null
            }
        }
    }
}
