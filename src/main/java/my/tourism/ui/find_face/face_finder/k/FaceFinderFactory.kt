/*
 * Picks a detector for a camera: null without a camera, the camera's own detection when it reports
 * at least one detectable face, otherwise frame-based software detection.
 */
package my.tourism.ui.find_face.face_finder.k

import android.hardware.Camera
import android.view.SurfaceView

object FaceFinderFactory {
    fun createFaceFinder(camera: Camera?, surfaceView: SurfaceView, mirrored: Boolean): FaceFinder? {
        if (camera == null) return null
        val cameraParams = camera.parameters
        val maxFaces = cameraParams?.maxNumDetectedFaces
        return if (maxFaces == null || maxFaces<1) {
            SoftwareFaceDetector(camera, surfaceView, mirrored)
        } else {
            CameraFaceDetector(camera, surfaceView, mirrored)
        }
    }
}
