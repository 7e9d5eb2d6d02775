/*
 * Stands in for the fragment, forwarding each call when a view is attached and otherwise recording
 * it for onViewReady. Progress and next button state are always recorded, so every re-attach
 * restores them. Faces, a rectangle reset and a result are kept only while no view is attached,
 * and dropped once delivered.
 */
package my.tourism.ui.find_face.face_finder

import my.tourism.face.detect.model.SelectableFace
import my.tourism.ui.base.AttachablePresenter

class PendingViewState : AttachablePresenter<FaceFinderView>(), FaceFinderView {

    private var pendingProgress = false
    private var pendingFaces: List<SelectableFace>? = null
    private var pendingNextButtonDone = false
    private var pendingResetRectangles = false
    private var pendingResult: String? = null

    /**
     * Replay order: result, then reset, then the two flags, then the last face list.
     */
    override fun onViewReady() {
        if (pendingResult != null) {
            returnResult(pendingResult!!)
        }

        if (pendingResetRectangles) {
            resetRectangles()
        }

        if (pendingProgress) {
            showProgress()
        } else {
            hideProgress()
        }

        if (pendingNextButtonDone) {
            showNextButton()
        } else {
            hideNextButton()
        }

        val faces = pendingFaces
        if (faces != null) {
            showFaces(faces)
        }
    }

    override fun showProgress() {
        if (view != null) {
            view!!.showProgress()
        }
        pendingProgress = true
    }

    override fun hideProgress() {
        if (view != null) {
            view!!.hideProgress()
        }
        pendingProgress = false
    }

    override fun showFaces(faces: List<SelectableFace>) {
        if (view != null) {
            view!!.showFaces(faces)
        }

        // Only the latest list reference is kept.
        pendingFaces = if (view != null) null else faces
    }

    override fun resetRectangles() {
        if (view != null) {
            view!!.resetRectangles()
        }

        pendingResetRectangles = view == null
    }

    override fun returnResult(result: String) {
        if (view != null) {
            view!!.returnResult(result)
        }

        // A result raised while detached waits here, so the screen still finishes once a view
        // attaches.
        pendingResult = if (view != null) null else result
    }

    override fun hideNextButton() {
        if (view != null) {
            view!!.hideNextButton()
        }

        pendingNextButtonDone = false
    }

    override fun showNextButton() {
        if (view != null) {
            view!!.showNextButton()
        }

        pendingNextButtonDone = true
    }
}
