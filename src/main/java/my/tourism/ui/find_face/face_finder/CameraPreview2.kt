/*
 * Keeps one camera and one face finder bound to a SurfaceView's holder and passes their events to
 * host-set callbacks. Each surfaceChanged call, restartPreview and reset go through openCamera. It
 * first releases the current finder and camera, then opens a camera via CameraSelector and
 * attaches the preview. Next it builds a finder whose listeners forward to onFacesDetected and
 * onFaceSelected. The camera and finder fields are the shared state, and release clears the finder
 * before the camera.
 */
package my.tourism.ui.find_face.face_finder

import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.FaceDetection
import my.tourism.ui.find_face.face_finder.k.FaceFinder
import my.tourism.ui.find_face.face_finder.k.FaceFinderFactory

class CameraPreview2(private val surfaceView: SurfaceView) : SurfaceHolder.Callback {
    private var finder: FaceFinder? = null
    private var camera: Camera? = null
    private val cameraManager = CameraSelector()

    var onFinderReady: (FaceFinder?) -> Unit = { }
    var onCameraOpened: (Camera?) -> Unit = { }
    var onFacesDetected: (List<FaceDetection>) -> Unit = { }
    var onFaceSelected: (CroppedFace) -> Unit = { }

    /**
     * Registering here starts surface callbacks at construction, so surfaceChanged can open the
     * camera without any host call.
     */
    init {
        surfaceView.holder.addCallback(this)
    }

    // SurfaceHolder.Callback implementation
    override fun surfaceCreated(holder: SurfaceHolder) {
        // do nothing here; actual opening happens in surfaceChanged
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        openCamera()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // do nothing; call stop() if you want to release resources
    }

    private fun openCamera(cameraId: Int? = null) {
        // release previous
        release()

        // If no camera opens, release has already cleared both fields, so neither onCameraOpened
        // nor onFinderReady fires.
        val cam = cameraManager.openCamera(cameraId) ?: return
        camera = cam
        onCameraOpened(cam)

        try {
            cam.setDisplayOrientation(90)
            // A failure here is only logged, and the finder is still built for this camera.
            cam.setPreviewDisplay(surfaceView.holder)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // create the finder for the opened camera
        val f = FaceFinderFactory.createFaceFinder(cam, surfaceView, cameraManager.isFront)
        finder = f
        f?.setFacesListener { faces ->
            onFacesDetected(faces)
        }
        f?.setResultListener { face ->
            onFaceSelected(face)
        }

        // finally, give the finder (may be null) to host
        onFinderReady(f)
    }

    private fun release() {
        finder?.release()
        finder = null

        camera?.setPreviewDisplay(null)
        camera?.release()
        camera = null
    }

    // ---------- Public controls ----------
    fun hasCamera(): Boolean = cameraManager.hasBothCameras()

    fun autoFocus() {
        try {
            camera?.autoFocus { _, _ -> }
        } catch (e: Exception) {
            // ignore
        }
    }

    fun isFrontCamera(): Boolean = cameraManager.isFront

    fun stop() {
        release()
    }

    fun selectFace(f: FaceDetection?) {
        finder?.selectFace(f)
    }

    fun restartPreview() {
        // reopen the currently selected camera
        openCamera()
    }

    fun reset() {
        // switch between front and back and reopen
        if (!hasCamera()) return
        // Toggling first makes openCamera reopen on the other side; the empty list then clears
        // faces the host shows.
        cameraManager.toggleCamera()
        openCamera()
        onFacesDetected(emptyList())
    }
}
