/*
 * Picks the default navigation entry: the first one that navigates to the main path, otherwise the
 * first entry of the menu.
 */
package my.tourism.ui.main_menu_screen

import my.tourism.config.Action
import my.tourism.config.ActionUtils
import my.tourism.config.AppConfig

fun findDefaultItem(config: AppConfig): Action {
    for (action in config.navMenu) {
        if (isSpecialItem(action)) {
            return action
        }
    }
    // Throws IndexOutOfBoundsException when navMenu is empty.
    return config.navMenu[0]
}

fun isSpecialItem(action: Action?): Boolean {
    // A null action is never special; both the navigate type and the main path must match.
    return action != null && ActionUtils.actionTypeNavigate == action.type
            && ActionUtils.actionNavigateMain == action.path
}
