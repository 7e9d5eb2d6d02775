/*
 * Keeps the state behind one bottom menu: the entry's actions that ScreenNavigator can map to a
 * fragment class, a lazily filled fragment per item, and the remembered tab. Item indices are
 * positions in that filtered list, and the same indices are used by getFragment, trackSelection
 * and saveSelection.
 */
package my.tourism.bottommenu

import my.tourism.app.prefs.AppPrefs
import my.tourism.config.Action
import my.tourism.navigation.ScreenNavigator
import my.tourism.ui.base.BaseFragment
import unnamed.EventReporter

class BottomMenuModel(
    private val entry: Action,
    private val repository: ScreenNavigator,
    private val preferences: AppPrefs
) {
  /**
   * Actions with no fragment class are dropped here, so indices count only the mappable ones; a
   * missing action list gives no items.
   */
  private val items: List<Action> = entry.actions?.filter { repository.getFragmentClass(it) != null } ?: emptyList()
  /**
   * Filled on first use by getFragment, so each index keeps one fragment instance.
   */
  private val fragments: Array<BaseFragment?> = arrayOfNulls(items.size)

  private fun createFragment(index: Int): BaseFragment? {
    val action = items[index]
    val clazz = repository.getFragmentClass(action) ?: return null
    // newInstance requires a public no-argument constructor on the fragment class.
    val fragment = clazz.newInstance()
    fragment.setArguments(repository.getFragmentArgs(action))
    return fragment
  }

  /**
   * A null key or a key matching no id gives 0; with item ids [a, b, c], key "b" gives 1.
   */
  private fun indexOfKey(key: String?): Int {
    var index = 0
    if (key == null) {
      return index
    } else {
      for (action in items) {
        if (key == action.id) {
          return items.indexOf(action)
        }
      }
    }
    return index
  }

  //
  // Public API
  //
  fun getEntry(): Action {
    return entry
  }

  fun getItems(): List<Action> {
    return items
  }

  val title: String?
    get() = entry.description

  fun getFragment(index: Int): BaseFragment? {
    if (fragments[index] == null) {
      fragments[index] = createFragment(index)
    }
    return fragments[index]
  }

  val selectedIndex: Int
    get() = if (entry.saveState) {
      indexOfKey(preferences.getBottomId(entry.id))
    } else {
      0
    }

  fun hasDescription(): Boolean {
    // The description is offered only when text exists and the preferences report this entry's id
    // as new.
    return title != null && preferences.isNewBottomId(entry.id)
  }

  fun trackSelection(index: Int) {
    val action = items[index]
    EventReporter.logEventWithParams(action.tapEvent, action.tapEventParams)
  }

  fun saveSelection(index: Int) {
    if (entry.saveState) {
      // Nothing is stored unless the entry has saveState, which is also the only case where
      // selectedIndex reads a stored id back.
      preferences.putBottomId(entry.id, items[index].id)
    }
  }
}
