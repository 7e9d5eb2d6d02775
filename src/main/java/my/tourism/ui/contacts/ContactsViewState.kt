/*
 * Remembers the last loading, error and contacts state pushed by the presenter and forwards each
 * call to the attached view, if there is one. onViewReady replays that state in order: loading or
 * content, then error, then contacts. A newly attached view therefore ends up matching the current
 * state.
 */
package my.tourism.ui.contacts

import my.tourism.config.PlaceInfo
import my.tourism.ui.base.AttachablePresenter

class ContactsViewState : AttachablePresenter<ContactsView>(), ContactsView {
    private var loading = false
    private var errorShown: Boolean = false
    private var contacts: PlaceInfo? = null

    override fun onViewReady() {
        when {
            loading -> showLoading()
            else -> showContent()
        }
        when {
            errorShown -> showError()
            else -> hideError()
        }
        // Contacts are replayed only if some were already shown; the call goes through this
        // object, so it forwards them and stores them again.
        contacts?.run(this::showContacts)
    }

    override fun showLoading() {
        view?.showLoading()
        loading = true
    }

    override fun showContent() {
        view?.showContent()
        loading = false
    }

    override fun showError() {
        view?.showError()
        errorShown = true
    }

    override fun hideError() {
        view?.hideError()
        errorShown = false
    }

    override fun showContacts(contacts: PlaceInfo) {
        view?.showContacts(contacts)
        this.contacts = contacts
    }
}
