/*
 * Stores one detected face as a pixel rectangle and as the same rectangle in fractions of the
 * bitmap. flip mirrors both vertically, the fractional one within height 1.
 */
package my.tourism.face.detect.model

import android.graphics.RectF
import com.google.gson.annotations.SerializedName

class FaceDetection(
    @SerializedName("confidence")
    val confidence: Float,
    @SerializedName("rect")
    val rect: RectF,
    @SerializedName("proportional_rect")
    val proportionalRect: RectF
) {

    fun flip(shouldFlip: Boolean, bitmapHeight: Float) {
        adjustRect(rect, shouldFlip, bitmapHeight)
        adjustRect(proportionalRect, shouldFlip, 1f)
    }

    // Mirrors the rect vertically within the given height
    private fun adjustRect(rect: RectF, shouldFlip: Boolean, bitmapHeight: Float) {
        if (!shouldFlip) {
            return
        }

        val top = bitmapHeight - rect.top
        val bottom = bitmapHeight - rect.bottom

        // Height 100 with top 10 and bottom 30 becomes top 70 and bottom 90.
        rect.set(rect.left, bottom, rect.right, top)
    }

}
