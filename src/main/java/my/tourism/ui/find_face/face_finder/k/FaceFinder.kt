/*
 * Contract for face finders: size updates, listeners for detected faces and the chosen crop,
 * selection, and release.
 */
package my.tourism.ui.find_face.face_finder.k

import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.FaceDetection

interface FaceFinder {
    fun setPreviewSize(width: Int, height: Int)
    fun setResultListener(listener: (CroppedFace) -> Unit)
    fun setFacesListener(listener: (List<FaceDetection>) -> Unit)
    fun selectFace(face: FaceDetection?)
    fun release()
}
