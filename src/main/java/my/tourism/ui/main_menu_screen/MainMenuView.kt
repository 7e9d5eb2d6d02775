/*
 * Calls MainMenuPresenter makes on its screen, implemented by MainMenuActivity and
 * MainMenuViewState.
 */
package my.tourism.ui.main_menu_screen

import my.tourism.config.Action
import my.tourism.ui.base.ActionTarget

interface MainMenuView : ActionTarget {
    fun showMenuItems(menuItems: List<Action>)

    fun showTitle(title: String)

    fun openItem(action: Action)
}
