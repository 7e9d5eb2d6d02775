/*
 * Selection callback that ignores the face and flag it receives.
 */
package my.tourism.ui.find_face.face_finder

import my.tourism.face.detect.model.FaceDetection

object NoopFaceSelectHandler : (FaceDetection?, Boolean) -> Unit {
    override fun invoke(p1: FaceDetection?, p2: Boolean) {
        // no-op
    }
}
