/*
 * Uses the camera's built-in face detection: each Camera.FaceDetectionListener callback is turned
 * into view and normalized rectangles and published through the inherited PreviewFrameProcessor.
 * The inherited preview callback keeps the latest frame for selectFace. Detection starts in the
 * constructor and is stopped by release.
 */
package my.tourism.ui.find_face.face_finder.k

import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.view.SurfaceView
import my.tourism.face.detect.model.FaceDetection

class CameraFaceDetector(private val camera: Camera,
                            private val surface: SurfaceView,
                            mirror: Boolean): PreviewFrameProcessor(camera, surface, mirror),
                                               Camera.FaceDetectionListener {
    /**
     * Last size applied by setPreviewSize; both start at zero, so the first call reconfigures the
     * camera.
     */
    private var previewWidth: Int = 0
    private var previewHeight: Int = 0

    init {
        startDetection()
    }

    private fun stopDetection() {
        try {
            camera.setFaceDetectionListener(null)
            camera.stopFaceDetection()
        } catch (ex: Exception) {
            // ignored
        }

    }

    private fun startDetection() {
        camera.setFaceDetectionListener(this)
        try {
            camera.startFaceDetection()
        } catch (e: Exception) {
            // ignored
        }
    }

    private fun expandRect(source: Rect, scale: Float): RectF {
        // Each offset is half the growth, so a 200-wide rect scaled by 1.9 gains 90 on each side.
        val widthOffset = (source.width() * scale - source.width())/2
        val heightOffset = (source.height() * scale - source.height())/2

        return RectF(source.left - widthOffset,
                source.top - heightOffset,
                source.right + widthOffset,
                source.bottom + heightOffset)
    }

    private fun toFaceResult(face: Camera.Face):FaceDetection {
        // Camera.Face rects use -1000..1000 on both axes; adding 1000 shifts them to 0..2000
        // before the box grows 1.9 times around its centre.
        val expandedRect = expandRect(Rect(face.rect.left + 1000,
                face.rect.top + 1000,
                face.rect.right + 1000,
                face.rect.bottom + 1000), 1.9f)
        // Dividing by 2000 gives 0..1, and the result turns a quarter turn with the axes swapped:
        // expanded (800, 900, 1200, 1100) becomes (0.45, 0.4, 0.55, 0.6).
        val faceRect = RectF(
                (2000 - expandedRect.bottom)/2000, expandedRect.left/2000,
                (2000 - expandedRect.top)/2000, expandedRect.right/2000)
        val viewRect = RectF(
                faceRect.left * surface.width, faceRect.top * surface.height,
                faceRect.right * surface.width, faceRect.bottom * surface.height)

        // Camera scores run 1..100; mapping 50..100 onto 0..1 turns 75 into 0.5 and anything at or
        // below 50 into 0.
        return FaceDetection(normalizeValue(face.score.toFloat(), 50f, 100f), viewRect, faceRect)
    }

    override fun setPreviewSize(width: Int, height: Int) {
        if (previewHeight != height || width != previewWidth) {
            previewHeight = height
            previewWidth = width

            // Detection is stopped first and started again only after startPreview, because face
            // detection runs only while the preview is running.
            stopDetection()

            camera.stopPreview()

            val params = camera.parameters
            params?.setPreviewSize(width, height)

            camera.parameters = params

            camera.setPreviewCallback(this)
            camera.startPreview()

            startDetection()
        }
    }

    override fun onFaceDetection(faces: Array<out Camera.Face>?, camera: Camera?) {
        // Pairs these faces with the newest preview frame, so selectFace crops the matching image.
        latchFrame()
        publishFaces((faces ?: emptyArray()).map { face -> toFaceResult(face) })
    }

    override fun release() {
        stopDetection()

        super.release()
    }
}
