/*
 * Opens a camera and remembers which side last opened, using its own ids 1 for back and 2 for
 * front. openCamera tries the remembered side, then the requested id, then back, then front; each
 * success records its id, which toggleCamera flips and isFront reads.
 */
package my.tourism.ui.find_face.face_finder

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import my.tourism.app.TourismApplication

class CameraSelector() {
    private val appContext: Context
        get() = TourismApplication.getAppContext()

    val isFront: Boolean
        get() = selectedId != null && selectedId == frontCameraId

    fun toggleCamera() {
        // Does nothing until a camera has opened, since selectedId starts null and matches neither
        // id.
        if (selectedId == backCameraId) selectedId = frontCameraId
        else if (selectedId == frontCameraId) selectedId = backCameraId
    }

    private var selectedId: Int? = null

    fun openCamera(id: Int?): Camera? {
        // A null id or one other than 1 or 2 opens nothing at that step and falls through to the
        // next.
        var camera = openForFacing(selectedId)
        if(camera==null) camera = openForFacing(id)
        if(camera==null) camera = openForFacing(backCameraId)
        if(camera==null) camera = openForFacing(frontCameraId)
        return camera
    }

    /**
     * Both open methods check the package-manager feature first and turn any exception from
     * Camera.open into null.
     */
    fun openBackCamera(): Camera? {
        if (!hasBackCamera()) return null
        return try {
            Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
        } catch (e: Exception) {
            null
        }
    }

    fun openFrontCamera(): Camera? {
        if (!hasFrontCamera()) return null
        return try {
            Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT)
        } catch (e: Exception) {
            null
        }
    }

    fun hasBackCamera(): Boolean {
        return appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    fun hasFrontCamera(): Boolean {
        return appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
    }

    fun hasBothCameras(): Boolean {
        return hasBackCamera() && hasFrontCamera()
    }

    private fun openForFacing(facing: Int?): Camera? {
        var camera: Camera? = null
        if (facing == backCameraId) {
            camera = openBackCamera()
        }

        if (facing == frontCameraId) {
            camera = openFrontCamera()
        }
        if (camera != null) selectedId = facing
        return camera
    }

    companion object {
        private val backCameraId = 1
        private val frontCameraId = 2
    }
}
