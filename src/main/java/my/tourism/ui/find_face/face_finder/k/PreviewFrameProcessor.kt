/*
 * Shared base for both detectors. It registers itself as the camera preview callback and keeps the
 * newest raw frame; subclasses latch that frame when they publish faces, so pendingFrame and faces
 * describe the same moment. selectFace later decodes the latched frame with RenderScript, rotates
 * it 90 degrees, mirrors it if asked and hands a CroppedFace built from it and the stored faces to
 * the result listener. Both listeners start as no-op objects, so events that arrive before the
 * setters are dropped.
 */
package my.tourism.ui.find_face.face_finder.k

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.Camera
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.view.SurfaceView
import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.FaceDetection
import kotlin.math.max

open class PreviewFrameProcessor(private val camera: Camera,
                            private val surface: SurfaceView,
                            private val mirror: Boolean)
    : FaceFinder, Camera.PreviewCallback {

    private val rs: RenderScript = RenderScript.create(surface.context)
    /**
     * Frame latched at the last published detection; selectFace decodes this one, not
     * currentFrame.
     */
    private var pendingFrame: ByteArray? = null
    /**
     * Newest preview buffer from onPreviewFrame, replaced on every frame.
     */
    private var currentFrame: ByteArray? = null

    private var facesListener: (List<FaceDetection>) -> Unit = NoopFacesListener

    private var resultListener: (CroppedFace) -> Unit = NoopResultListener

    init {
        try {
            camera.setPreviewCallback(this)
        } catch (ex: Exception) {
            // ignored
        }
    }

    private object NoopFacesListener : (List<FaceDetection>) -> Unit {
        override fun invoke(p1: List<FaceDetection>) {
            // no-op
        }
    }
    private object NoopResultListener : (CroppedFace) -> Unit {
        override fun invoke(p1: CroppedFace) {
            // no-op
        }
    }

    override fun setResultListener(listener: (CroppedFace) -> Unit) {
        resultListener = listener
    }

    override fun setFacesListener(listener: (List<FaceDetection>) -> Unit) {
        facesListener = listener
    }

    override fun selectFace(face: FaceDetection?) {
        val frame = rotateAndScale(decodeFrame(this.pendingFrame,
                getPreviewWidth(), getPreviewHeight()), 90f, getPreviewWidth(), getPreviewHeight())

        val faces = this.faces ?: emptyList()
        // -1 when no face is passed or indexOf does not find it in the stored list.
        val selected = face?.let { faces.indexOf(face) } ?: -1

        resultListener.invoke(CroppedFace.create(mirrorIfNeeded(frame), faces, selected))
    }

    /**
     * Returns null for a missing frame or when conversion throws, and selectFace then passes null
     * on.
     */
    fun decodeFrame(frame: ByteArray?, width: Int, height: Int): Bitmap? {
        if (frame == null) return null

        try {
            return yuvToBitmap(frame, width, height)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    private fun mirrorIfNeeded(bmp: Bitmap?): Bitmap? {
        return if (mirror && bmp != null) {
            val matrix = Matrix()
            // Flips the rows vertically across the already rotated frame.
            matrix.preScale(1f, -1f)
            Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        } else {
            bmp
        }
    }

    fun yuvToBitmap(nv21: ByteArray, width: Int, height: Int): Bitmap {
        val yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs))

        val params = camera.parameters
        // Buffer size comes from the preview format's bits per pixel: at 12 bits, 640x480 needs
        // 640*480*12/8 = 460800 bytes.
        val length = width * height * ImageFormat.getBitsPerPixel(params.previewFormat) / 8
        val scriptInput = Allocation.createSized(rs, Element.U8(rs), length)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val allocation = Allocation.createFromBitmap(rs, bitmap)

        scriptInput.copyFrom(nv21)
        yuvToRgbIntrinsic.setInput(scriptInput)
        yuvToRgbIntrinsic.forEach(allocation)
        allocation.copyTo(bitmap)

        return bitmap
    }

    fun normalizeValue(oldValue: Float, minValue: Float, maxValue: Float): Float =
            max((oldValue - minValue) / (maxValue - minValue), 0f)

    /**
     * The base version ignores size changes; CameraFaceDetector overrides it.
     */
    override fun setPreviewSize(width: Int, height: Int) {
    }

    fun getPreviewHeight(): Int {
        val params = camera.parameters
        return params.previewSize.height
    }

    fun getPreviewWidth(): Int {
        val params = camera.parameters
        return params.previewSize.width
    }

    private var faces: List<FaceDetection>? = null
    fun publishFaces(faces: List<FaceDetection>) {
        val surfaceHeight = surface.height.toFloat()
        // Each detection is passed to flip with the mirror flag and surface height before storing.
        // The same list is kept for selectFace and given to the listener.
        faces.forEach { it.flip(mirror, surfaceHeight) }

        this.faces = faces
        facesListener(faces)
    }

    fun rotateAndScale(src: Bitmap?, deg: Float, width: Int, height: Int): Bitmap? {
        if (src == null) return null

        val matrix = Matrix()
        matrix.postRotate(deg)
        // Scales to width x height before rotating, so a 90 degree turn of 640x480 yields 480x640.
        // The final copy is a mutable RGB_565 bitmap.
        val scaled = Bitmap.createScaledBitmap(src, width, height, true)

        return Bitmap.createBitmap(scaled, 0, 0,
                scaled.width, scaled.height, matrix, true).copy(Bitmap.Config.RGB_565, true)
    }

    fun latchFrame() {
        // Keeps a reference to the newest frame; this must run when faces are published so that
        // selectFace crops the matching frame.
        pendingFrame = currentFrame
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        this.currentFrame = data
    }

    override fun release() {
        camera.setPreviewCallback(null)
    }
}
