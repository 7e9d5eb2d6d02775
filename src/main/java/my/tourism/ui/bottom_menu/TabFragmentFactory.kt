/*
 * Builds the tab fragments for one bottom-menu category, keeping only the child actions the
 * navigator can turn into a fragment class. Title, order and default tab come from the category.
 * The chosen tab is stored in AppPrefs under the category id. trackSelection, saveSelection and
 * indexOf all use positions in the filtered items list.
 */
package my.tourism.ui.bottom_menu

import my.tourism.app.prefs.AppPrefs
import my.tourism.config.Action
import my.tourism.navigation.ScreenNavigator
import my.tourism.ui.base.BaseFragment
import unnamed.EventReporter

class TabFragmentFactory(private val category: Action,
                         private val host: ScreenNavigator,
                         private val settings: AppPrefs) {

    /**
     * A null action list gives no tabs. Positions index this filtered list: with actions [A, B, C]
     * and no fragment class for B, items is [A, C] and position 1 is C.
     */
    val items: List<Action> = (category.actions ?: emptyList()).filter { host.getFragmentClass(it) != null }

    /**
     * Values may be null; a null entry is rebuilt on the next getFragment call, because only a
     * missing or null fragment triggers creation.
     */
    private val fragmentCache = HashMap<Action, BaseFragment?>()

    val title: String?
        get() = category.description

    val order: Int?
        get() = category.finishPosition

    val defaultIndex: Int?
        get() = category.position

    /** The saved tab when the category keeps its state and the tab still exists, else defaultIndex. */
    val selectedIndex: Int?
        get() = settings.getBottomId(category.id)?.takeIf { category.saveState }
            ?.let { indexOf(it, -1) }?.takeIf { it >= 0 } ?: defaultIndex

    /**
     * Actions with saveFragment reuse one instance per action; others get a new fragment on each
     * call.
     */
    fun getFragment(action: Action?): BaseFragment? = when {
        action == null -> null
        !action.saveFragment -> createFragment(action)
        else -> {
            if (fragmentCache[action] == null) {
                fragmentCache[action] = createFragment(action)
            }
            fragmentCache[action]
        }
    }

    /**
     * Returns the position in items of the first action whose id matches, else defaultId; with
     * item ids ["a", "b"], indexOf("b", -1) is 1 and indexOf("z", -1) is -1.
     */
    fun indexOf(initialId: String?, defaultId: Int) = when (initialId) {
        null -> defaultId
        else -> items.find { initialId == it.id }?.let { items.indexOf(it) } ?: defaultId
    }

    /**
     * position must lie within items, or the list lookup throws.
     */
    fun trackSelection(position: Int) {
        val action = items[position]
        EventReporter
                .logEventWithParams(action.tapEvent, action.tapEventParams)
    }

    fun saveSelection(position: Int) {
        // Only categories with saveState remember the chosen tab.
        if (category.saveState)
            settings.putBottomId(category.id, items[position].id)
    }

    /**
     * True only when there is a title and the settings report this category id as new.
     */
    val hasDescription: Boolean
        get() = title != null && settings.isNewBottomId(category.id)

    /**
     * Instantiates the fragment class by reflection with its no-argument constructor and attaches
     * the navigator's arguments for the action; null when the action has no fragment class.
     */
    private fun createFragment(action: Action): BaseFragment? =
            host.getFragmentClass(action)?.newInstance()?.also { it.arguments = host.getFragmentArgs(action) }
}
