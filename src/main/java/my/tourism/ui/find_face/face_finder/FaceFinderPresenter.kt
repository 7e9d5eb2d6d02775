/*
 * Keeps the slot state in a FaceSelector and, after each change, pushes the slot list and then the
 * next button state, which is shown only when every slot holds a face with an image. createView
 * supplies a PendingViewState, so calls made before the fragment's view is ready are held and
 * replayed.
 */
package my.tourism.ui.find_face.face_finder

import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.SelectableFace
import my.tourism.ui.base.BasePresenter

class FaceFinderPresenter : BasePresenter<FaceFinderView>() {

    private val selector = FaceSelector()

    override fun createView(): FaceFinderView {
        return PendingViewState()
    }

    private fun updateNextButton() {
        if (selector.isAllChecked()) {
            view.showNextButton()
        } else {
            view.hideNextButton()
        }
    }

    fun addDetection(croppedFace: CroppedFace) {
        selector.assignDetection(croppedFace)
        view.showFaces(selector.getItems())
        updateNextButton()
    }

    /**
     * If the tapped slot was already selected, the rectangles view selects its first face instead.
     */
    fun onFaceClicked(selectableFace: SelectableFace) {
        if (selector.toggleSelection(selectableFace)) {
            view.showFaces(selector.getItems())
            updateNextButton()
        } else {
            view.resetRectangles()
        }
    }

    fun isAllChecked(): Boolean = selector.isAllChecked()

    /**
     * On error only the progress is cleared, and no result is returned.
     */
    fun submitPhoto() {
        view.showProgress()
        selector.getDetectionsObservable().subscribe({ str ->
            view.hideProgress()
            view.returnResult(str)
        }) { th -> view.hideProgress() }
    }

    /**
     * faceCount 0 gives no slots, so isAllChecked is true and the button shows.
     */
    fun setFaceCount(faceCount: Int) {
        selector.reset(faceCount)
        view.showFaces(selector.getItems())
        updateNextButton()
    }
}
