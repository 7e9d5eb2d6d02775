/*
 * Sits between the presenter and a view that may attach and detach. Every call is passed to the
 * attached view, if there is one, and its effect is recorded: three visibility flags, the last
 * face list and a search result waiting to be shown. onViewReady replays all of these to a newly
 * attached view.
 */
package my.tourism.faces.presenter

import my.tourism.face.detect.model.CroppedFace
import my.tourism.face.detect.model.SearchResult
import my.tourism.ui.base.AttachablePresenter

class FacesViewState : AttachablePresenter<FacesView>(), FacesView {

    private var emptyVisible: Boolean = false
    private var contentVisible: Boolean = false
    private var progressVisible: Boolean = false
    private var faces: List<CroppedFace>? = null
    private var pendingFace: SearchResult? = null

    override fun showFace(searchResult: SearchResult) {
        view?.showFace(searchResult)
        // The result is kept only when no view received it, so it is shown once, either now or at
        // the next onViewReady.
        pendingFace = if (view != null) null else searchResult

    }

    override fun onViewReady() {
        if (contentVisible) {
            showContent()
        } else {
            hideContent()
        }

        if (progressVisible) {
            showProgress()
        } else {
            hideProgress()
        }

        if (emptyVisible) {
            showEmptyState()
        } else {
            hideEmptyState()
        }

        faces?.let {
            showFaces(it)
        }

        faces?.let {
            showFaces(it)
        }

        pendingFace?.let {
            // A view is attached at this point, so this call delivers the result and clears
            // pendingFace.
            showFace(it)
        }

    }

    override fun showProgress() {
        view?.showProgress()
        progressVisible = true
    }

    override fun hideProgress() {
        view?.hideProgress()
        progressVisible = false
    }

    override fun showEmptyState() {
        view?.showEmptyState()
        emptyVisible = true
    }

    override fun hideEmptyState() {
        view?.hideEmptyState()
        emptyVisible = false
    }

    override fun showFaces(faces: List<CroppedFace>) {
        view?.showFaces(faces)
        this.faces = faces
    }

    override fun hideContent() {
        view?.hideContent()
        contentVisible = false
    }

    override fun showContent() {
        view?.showContent()
        contentVisible = true
    }
}
