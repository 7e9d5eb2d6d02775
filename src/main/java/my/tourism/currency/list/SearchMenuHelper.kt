/*
 * Inflates a search action into an options menu and reports typed text and expand or collapse
 * changes through the two optional callbacks. collapse and isExpanded act on the menu item kept by
 * inflate, so before inflate they do nothing and report false.
 */
package my.tourism.currency.list

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import cloud.money.server.mining.R

class SearchMenuHelper(

    val onQueryChanged: ((String) -> Unit)?,
    val onExpandChanged: ((Boolean) -> Unit)?) {

    private var searchItem: MenuItem? = null

    fun inflate(menu: Menu?, inflater: MenuInflater?) {

        if (menu == null) return
        if (inflater == null) return

        inflater.inflate(R.menu.menu_search, menu)
        searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as SearchView?

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // On submit the view is iconified and the item collapsed; returning false leaves
                // the SearchView's default submit handling in place.
                if (!searchView.isIconified) {
                    searchView.isIconified = true
                }
                collapse()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                onQueryChanged?.invoke(newText)
                return false
            }
        })

        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Returning true lets the item expand or collapse as requested.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                onExpandChanged?.invoke(true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                onExpandChanged?.invoke(false)
                return true
            }
        })
    }

    fun collapse() {
        searchItem?.collapseActionView()
    }

    fun isExpanded(): Boolean = searchItem?.isActionViewExpanded ?: false
}
