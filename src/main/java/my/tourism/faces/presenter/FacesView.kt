/*
 * Lists what the faces screen must do: show the face list and one search result, and show or hide
 * progress, content and the empty state.
 */
package my.tourism.faces.presenter

import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.SearchResult
import my.tourism.ui.base.ActionTarget

interface FacesView : ActionTarget {
    fun showFaces(faces: List<CroppedFace>)
    fun showFace(searchResult: SearchResult)

    fun showProgress()
    fun hideProgress()

    fun hideContent()
    fun showContent()

    fun showEmptyState()
    fun hideEmptyState()

}
