/*
 * Camera lifecycle and frame decoding for QR scanning. The constructor adds a full-size
 * SurfaceView and listens to its holder. The preview needs both an open camera and a surface, and
 * those come from start and surfaceCreated in either order, so whichever runs second begins it.
 * Each frame goes from onPreviewFrame to decode, and decoded text goes to the listener. stop
 * releases the camera so a later start can open it again, while surfaceDestroyed only halts the
 * preview.
 */
package my.tourism.utils.qr_code.scanner

import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.view.WindowManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Shows the back camera's preview in the container and decodes QR codes from its frames with
 * ZXing. The camera is held only between start and stop.
 */
@Suppress("DEPRECATION")
class QrScanner(private val container: ViewGroup, private val listener: ScanListener) : SurfaceHolder.Callback,
    Camera.PreviewCallback {

    interface ScanListener {
        fun onQrDetected(content: String)
    }

    private val surfaceView = SurfaceView(container.context)
    /**
     * Created once and reused for every frame; the hint limits each decode attempt to QR codes.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }
    /**
     * Non-null exactly between a successful start and the next stop; onPreviewFrame also checks it
     * to drop frames.
     */
    private var camera: Camera? = null
    /**
     * Held only while the surface exists, so start can begin the preview at once if the surface
     * came first.
     */
    private var surface: SurfaceHolder? = null

    init {
        container.addView(surfaceView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    fun start() {
        // A second start while the camera is held does nothing, so this scanner never opens the
        // camera twice.
        if (camera != null) return
        // Without a camera or the permission there is nothing to scan.
        val opened = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        } ?: return
        camera = opened
        opened.setDisplayOrientation(displayOrientation())
        val parameters = opened.parameters
        // Continuous autofocus is set only when the camera lists it; otherwise the camera's
        // default focus mode stays.
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            opened.parameters = parameters
        }
        // Registered before the preview starts so the first frames already reach onPreviewFrame.
        opened.setPreviewCallback(this)
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        surface?.let { startPreview(it) }
    }

    fun stop() {
        val current = camera ?: return
        // Cleared before teardown so a frame that arrives meanwhile fails the this.camera check in
        // onPreviewFrame.
        camera = null
        current.setPreviewCallback(null)
        current.stopPreview()
        current.release()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surface = null
        // The camera stays open; only the preview stops, and surfaceCreated starts it again when
        // the surface comes back.
        camera?.stopPreview()
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (data == null || camera == null || this.camera == null) return
        // The preview size is read per frame because it fixes how the bytes are laid out.
        val size = camera.parameters.previewSize ?: return
        // Called for every frame that decodes, so a code that stays in view is reported again and
        // again.
        decode(data, size.width, size.height)?.let { listener.onQrDetected(it) }
    }

    private fun startPreview(holder: SurfaceHolder) {
        val current = camera ?: return
        // A failure to attach the display or to start is printed and swallowed, which leaves the
        // camera open without a preview.
        try {
            current.setPreviewDisplay(holder)
            current.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Frames come in NV21, whose first width*height bytes are the luminance ZXing reads.
     */
    private fun decode(data: ByteArray, width: Int, height: Int): String? {
        // Guards the luminance plane. For example, a 640x480 frame needs at least 307200 bytes,
        // and anything shorter or a non-positive size returns null before the source is built.
        if (width <= 0 || height <= 0 || data.size < width * height) return null
        // The crop is the whole frame, left unmirrored.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        return try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            // Runs after every attempt, successful or not, so no state from decodeWithState
            // carries into the next frame.
            reader.reset()
        }
    }

    private fun displayOrientation(): Int {
        val info = Camera.CameraInfo()
        try {
            // If the camera info cannot be read, the preview keeps orientation 0.
            Camera.getCameraInfo(0, info)
        } catch (e: RuntimeException) {
            return 0
        }
        val windowManager = container.context.getSystemService(android.content.Context.WINDOW_SERVICE) as WindowManager
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // For example, sensor orientation 90 with the display at 90 gives (90 - 90 + 360) % 360 =
        // 0, and with no rotation it gives 90. Adding 360 keeps the value non-negative before the
        // modulo.
        return (info.orientation - degrees + 360) % 360
    }
}
