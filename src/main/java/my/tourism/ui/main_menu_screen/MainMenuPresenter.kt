/*
 * Drives the main screen from the session's AppConfig: supplies the navigation entries, decides
 * drawer and toolbar visibility and tracks the selected Action. Construction already selects the
 * default entry, so openItem and showTitle can be called while no screen is attached;
 * MainMenuViewState, returned by createView, stores such calls. Selecting the entry with the rate
 * header type starts a self-rescheduling title load from CurrencyRepository whose results are
 * shown only while that entry stays selected. Back returns to the default entry unless it is
 * already selected.
 */
package my.tourism.ui.main_menu_screen

import android.util.Log
import javax.inject.Inject
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.config.Action
import my.tourism.config.ActionUtils
import my.tourism.config.AppConfig
import my.tourism.network.crypto.CurrencyRepository
import my.tourism.ui.base.BasePresenter

class MainMenuPresenter : BasePresenter<MainMenuView>() {

    private val dataLoader: CurrencyRepository

    @Inject
    lateinit var configHolder: SessionStore

    private var selectedItem: Action? = null
    private var selectedTitle: String? = null

    /**
     * Requires a session in SessionStore; the !! throws when it is null.
     */
    val config: AppConfig
        get() = configHolder.session!!

    private val reloadDelaySeconds: Float
        get() { return 60f }

    init {
        dataLoader = CurrencyRepository()
        // Injection must precede showInitialFragment, because config reads configHolder, which as
        // a lateinit would otherwise throw.
        TourismApplication.getAppComponent().injectMainMenuScreen(this)
        showInitialFragment()
    }

    override fun createView(): MainMenuView {
        return MainMenuViewState()
    }

    override fun onViewAttached() {
        super.onViewAttached()
        view.showMenuItems(getMenuItems())
    }

    private fun getMenuItems(): List<Action> {
        // A copy, so the view holds a list that later changes to navMenu do not alter.
        return ArrayList(config.navMenu)
    }

    private fun hasSpecialItem(): Boolean {
        for (action in config.navMenu) {
            if (isSpecialItem(action)) {
                return true
            }
        }
        return false
    }

    fun setSelectedItem(action: Action) {
        // Reselecting an equal action (by Action.equals) does nothing, so the fragment is not
        // recreated.
        if (selectedItem == null || action != selectedItem) {
            selectedItem = action
            view.openItem(action)
            updateTitleFromItem()
            if (isRateItemSelected()) {
                // Zero delay makes the first title load start at once; later loads use
                // reloadDelaySeconds.
                loadTitle(0f)
            }
        }
    }

    fun handleBack(): Boolean {
        if (!isInitialSelection()) {
            showInitialFragment()
            return true
        }
        return false
    }

    fun onNavigationClick(action: Action) {
        Log.d("onNavigationMenuClick", action.toString())
        onActionClick(action, true)
    }

    fun shouldShowDrawer(): Boolean {
        // Example: with one entry and isHideMenuIfSingle true this is false; with two entries it
        // is true whatever the flag.
        return config.navMenu.size > 1 || !config.isHideMenuIfSingle
    }

    fun isToolbarVisible(): Boolean {
        return !config.isHideToolbar
    }

    private fun updateTitleFromItem() {
        // Only called after selectedItem is assigned; a null header or text leaves the current
        // title.
        val headerOrText = selectedItem!!.promoHeaderOrText
        headerOrText?.let { view.showTitle(it) }
    }

    private fun isRateItemSelected(): Boolean {
        return selectedItem?.headerType == ActionUtils.actionHeaderTypeRate
    }

    private fun isInitialSelection(): Boolean {
        // && binds tighter than ||: true when the selection navigates to the main path, or when no
        // entry does and the selection is the first entry, matching what findDefaultItem picks.
        return isSpecialItem(selectedItem)
                || !hasSpecialItem() && selectedItem == config.navMenu[0]
    }

    // reloads the title again after the default delay, whether the load succeeded or failed
    private fun loadTitle(delayInSeconds: Float) {
        subscriptions.add(dataLoader.observeCurrenciesAfter(delayInSeconds).subscribe(
                { title ->
                    updateTitle(title)
                    // Each reload waits reloadDelaySeconds (60 seconds), and the loop stops only
                    // when subscriptions are cleared.
                    loadTitle(reloadDelaySeconds)
                },
                { throwable ->
                    throwable.printStackTrace()
                    loadTitle(reloadDelaySeconds)
                }))
    }

    private fun updateTitle(title: String) {
        // The latest title is stored whatever is selected, but shown only while the rate entry is
        // selected.
        selectedTitle = title
        if (isRateItemSelected() && selectedTitle != null) {
            view.showTitle(title)
        }
    }

    private fun showInitialFragment() {
        // findDefaultItem indexes navMenu[0], so an empty menu throws here during construction.
        val defaultItem = findDefaultItem(config)
        setSelectedItem(defaultItem)
    }
}
