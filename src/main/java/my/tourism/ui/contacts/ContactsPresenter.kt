/*
 * Loads the contacts when it is created and again on retry, and reports loading, content, error
 * and contacts through a ContactsViewState. Injection runs in init before the first load. Each
 * subscription goes into the base class's subscriptions. dialPhone uses the contacts stored by the
 * last successful load.
 */
package my.tourism.ui.contacts

import android.content.Context
import android.content.Intent
import android.net.Uri
import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.config.PlaceInfo
import my.tourism.ui.base.BasePresenter

class ContactsPresenter : BasePresenter<ContactsViewState>() {
    @Inject
    lateinit var context: Context
    /**
     * The repository is created per presenter, so its in-memory cache lasts as long as this
     * presenter.
     */
    private val repository: ContactsRepository = ContactsRepository()
    /** The contacts last shown, from the network or the saved or default copy. */
    private var shownContacts: PlaceInfo? = null

    init {
        TourismApplication.getAppComponent().injectContactsPresenter(this)
        observeContacts()
    }

    /**
     * Calls are routed through a view state that records them for a view that attaches later.
     */
    override fun createView(): ContactsViewState = ContactsViewState()

    fun dialPhone() {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shownContacts?.phone))

        // Lets the activity start from a context that is not an Activity.
        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Failures such as having no dialer app are printed and otherwise ignored.
        try {
            context.startActivity(dialIntent)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun retry() = observeContacts()

    private fun observeContacts() {
        // Each load resets the screen to the progress bar with no error.
        view.showLoading()
        view.hideError()
        subscriptions.add(repository
                .loadContacts()
                .subscribe(
                        {
                            shownContacts = it
                            view.showContent()
                            view.showContacts(it)
                        },
                        {
                            // On failure, showContent hides the progress bar, then the error view
                            // is shown over the content.
                            view.showContent()
                            view.showError()
                            it.printStackTrace()
                        }
                ))
    }
}
