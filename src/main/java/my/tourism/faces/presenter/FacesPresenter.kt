/*
 * Runs the faces screen through a FaceSearchPresenter. startSelection gives it the config and
 * selection path, loads the face list and subscribes to the search. The view is a FacesViewState,
 * so these results are kept even while no real view is attached.
 */
package my.tourism.faces.presenter

import my.tourism.face.detect.model.AppConfig
import my.tourism.ui.base.BasePresenter

class FacesPresenter : BasePresenter<FacesView>() {
    private val repository = FaceSearchPresenter()
    override fun createView(): FacesView {
        return FacesViewState()
    }

    fun openFace() {
        view.showFace(repository.result)
    }

    fun startSelection(appConfig: AppConfig, selectionPath : String?) {
        // A null path, or a search that is already running, makes the call do nothing.
        if (selectionPath != null && !repository.isRunning) {
            repository.setData(appConfig)
            repository.setFaces(selectionPath)

            loadFaces()
            observeResult()

            repository.isRunning = true
        }
    }

    private fun observeResult() {
        // If search returns null, nothing is subscribed and the view state stays as it is.
        repository.search()
            ?.subscribe({
                view.showContent()
            }, {
                view.showEmptyState()
            })
    }

    fun onResume() {
        view.hideEmptyState()
        observeResult()
    }

    private fun loadFaces() {
        view.showProgress()
        repository.faceList
            .subscribe({ faceList ->
                view.showFaces(faceList)
                view.hideProgress()
            }, { view.hideProgress() })
    }
}
