/*
 * Display commands the presenter sends to the fragment, which PendingViewState also implements.
 */
package my.tourism.ui.find_face.face_finder

import my.tourism.face.detect.model.SelectableFace
import my.tourism.ui.base.ActionTarget

interface FaceFinderView : ActionTarget {

    fun hideNextButton()

    fun showProgress()

    fun hideProgress()

    fun showFaces(faces: List<SelectableFace>)

    fun resetRectangles()

    fun returnResult(result: String)

    fun showNextButton()
}
