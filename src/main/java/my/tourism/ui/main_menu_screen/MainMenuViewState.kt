/*
 * Forwards each MainMenuView call to the attached view, if any, keeping the menu list always and
 * the title and opened item only when they arrived with no view.
 */
package my.tourism.ui.main_menu_screen

import my.tourism.config.Action
import my.tourism.ui.base.AttachablePresenter

// keeps the last calls made while no view is attached and replays them once it is
class MainMenuViewState : AttachablePresenter<MainMenuView>(), MainMenuView {

    private var pendingItems: List<Action>? = null
    private var pendingTitle: String? = null
    private var pendingItem: Action? = null

    override fun showMenuItems(menuItems: List<Action>) {
        pendingItems = menuItems
        view?.showMenuItems(menuItems)
    }

    /**
     * Replays menu, then title, then item; with a view now attached, the replayed showTitle and
     * openItem clear their pending values, while the menu list is kept and rebuilt on every
     * attach.
     */
    protected override fun onViewReady() {
        if (pendingItems != null) {
            showMenuItems(pendingItems!!)
        }
        if (pendingTitle != null) {
            showTitle(pendingTitle!!)
        }
        if (pendingItem != null) {
            openItem(pendingItem!!)
        }
    }

    override fun openItem(action: Action) {
        view?.openItem(action)
        // Set after forwarding, so a call made with a view attached clears any older pending item.
        pendingItem = if (view == null) action else null
    }

    override fun showTitle(title: String) {
        view?.showTitle(title)
        pendingTitle = if (view == null) title else null
    }
}
