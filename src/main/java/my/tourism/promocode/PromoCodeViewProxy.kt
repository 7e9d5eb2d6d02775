/*
 * Stands between PromoCodePresenter and the fragment, forwarding each call when a view is attached
 * and remembering it otherwise. Progress state is recorded on every call, while the success, error
 * and invalid flags end up true only when no view was attached. onViewReady replays all of these
 * once a view is ready.
 */
package my.tourism.promocode

import my.tourism.ui.base.AttachablePresenter

class PromoCodeViewProxy : AttachablePresenter<PromoCodeView>(),
    PromoCodeView {
    private var errorPending: Boolean = false
    private var successPending: Boolean = false
    private var progressVisible: Boolean = false
    private var invalidPending: Boolean = false

    /**
     * Replays through the proxy's own methods, so each flag is cleared again once the attached
     * view has received it.
     */
    override fun onViewReady() {
        if (progressVisible) {
            showProgress()
        } else {
            hideProgress()
        }
        if (successPending) {
            showSuccess()
        }
        if (errorPending) {
            showSendError()
        }
        if (invalidPending) {
            showInvalidCode()
        }
    }

    override fun showInvalidCode() {
        view?.showInvalidCode()
        invalidPending = view == null
    }

    override fun showSuccess() {
        view?.showSuccess()
        successPending = view == null
    }

    override fun showProgress() {
        view?.showProgress()
        progressVisible = true
    }

    override fun hideProgress() {
        view?.hideProgress()
        progressVisible = false
    }

    override fun showSendError() {
        view?.showSendError()
        errorPending = view == null
    }
}
