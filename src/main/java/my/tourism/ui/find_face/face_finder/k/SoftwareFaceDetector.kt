/*
 * Fallback detection for cameras without built-in face detection. Every preview frame is stored
 * and latched, then decoded, shrunk so its long edge is at most 800 pixels, turned 90 degrees and
 * searched with android.media.FaceDetector. The hits are published right away. All of this runs
 * synchronously inside onPreviewFrame, and its duration is logged.
 */
package my.tourism.ui.find_face.face_finder.k

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.hardware.Camera
import android.media.FaceDetector
import android.renderscript.RenderScript
import android.util.Log
import android.view.SurfaceView
import my.tourism.face.detect.model.FaceDetection
import kotlin.math.max
import kotlin.math.min

class SoftwareFaceDetector(private val camera: Camera,
                            private val surface: SurfaceView,
                            mirror: Boolean): PreviewFrameProcessor(camera, surface, mirror),
                                               Camera.PreviewCallback {
    private var faceDetector: FaceDetector? = null
    /**
     * Capacity of the result array and the detector; any faces beyond this count are not reported.
     */
    private val maxFaces = 20
    private val maxSize = 800 // Maximum edge size in pixels

    init {
        RenderScript.create(surface.context)
    }

    private fun toFaceResult(face: FaceDetector.Face, width: Int, height: Int): FaceDetection {
        val center: PointF = PointF()
        face.getMidPoint(center)

        // The midpoint and half-size are normalized, and the half-size uses the width for both
        // axes. Bitmap 450x800, midpoint (225, 400), eyes 60 apart: centre (0.5, 0.5), half-size
        // 0.2, rect (0.3, 0.3, 0.7, 0.7).
        center.x /= width
        center.y /= height
        val distance = face.eyesDistance() / width * 1.5f
        val normalizedLeft = (center.x - distance)
        val normalizedRight = (center.x + distance)
        val normalizedTop = (center.y - distance)
        val normalizedBottom = (center.y + distance)
        val rect = RectF(normalizedLeft, normalizedTop, normalizedRight, normalizedBottom)

        val viewRect = RectF(normalizedLeft * surface.width, normalizedTop * surface.height,
                normalizedRight * surface.width, normalizedBottom * surface.height)

        // With a range of 0..1 this only clamps negative confidences to 0.
        val confidence = normalizeValue(face.confidence(), 0f, 1f)

        return FaceDetection(confidence, viewRect, rect)
    }

    private fun detectFaces(bitmap: Bitmap?): List<FaceDetection> {
        if (bitmap == null) return emptyList()

        val faces = Array<FaceDetector.Face?>(maxFaces, {null})
        // A new detector sized to this bitmap is built for every frame, and findFaces fills the
        // first result slots.
        faceDetector = FaceDetector(bitmap.width, bitmap.height, maxFaces)

        val result = faceDetector?.findFaces(bitmap, faces) ?: 0

        if (result<1) {
            return emptyList()
        }

        return (0..(result-1)).mapNotNull { index ->faces[index]}
                .map { face -> toFaceResult(face, bitmap.width, bitmap.height) }
    }

    private fun computeScale():Float {
        // Capped at 1 so small previews are not enlarged: 1280x720 gives 800/1280 = 0.625, an
        // 800x450 target that becomes 450x800 after rotation.
        return min(1f, maxSize.toFloat() / max(getPreviewWidth(), getPreviewHeight()))
    }

    private fun getScaledHeight(): Int = (computeScale() * getPreviewHeight()).toInt()

    private fun getScaledWidth(): Int = (computeScale() * getPreviewWidth()).toInt()

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        super.onPreviewFrame(data, camera)
        // Latched at once, so selectFace crops exactly the frame analyzed here.
        latchFrame()

        val startTime = System.currentTimeMillis()

        // rotateAndScale returns RGB_565, the bitmap format FaceDetector needs.
        val bitmap = rotateAndScale(decodeFrame(data, getPreviewWidth(), getPreviewHeight()),
                90f, getScaledWidth(), getScaledHeight())

        val bitmapTime = System.currentTimeMillis() - startTime

        val faces = detectFaces(bitmap)

        Log.d("ouhgoerheoirhg","Spent: ${System.currentTimeMillis() - startTime}, bitmap: $bitmapTime, size: ${faces.size}")

        publishFaces(faces)
    }

    override fun release() {
        camera.setPreviewCallback(null)
    }
}
