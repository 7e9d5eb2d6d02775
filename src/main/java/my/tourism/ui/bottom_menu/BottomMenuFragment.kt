/*
 * Hosts a BottomMenu built from the TabFragmentFactory items, plus a child container that shows
 * the fragment for the chosen action. onCreate rebuilds the Action from its JSON argument and
 * creates the model. onViewCreated then builds the menu and either shows the description overlay
 * or selects the model's stored index. Each selection saves and tracks the index in the model,
 * swaps the child fragment and closes the overlay. HelperState events pass the blocked and splash
 * screens to the menu. Back presses are tried on the overlay first, then on the child fragment,
 * then by returning to the model's order tab.
 */
package my.tourism.ui.bottom_menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_self_bottom_menu.*
import my.tourism.config.Action
import my.tourism.data.helper.HelperState
import my.tourism.ui.base.BackHandler
import my.tourism.ui.base.BaseFragment
import my.tourism.util.setVisibilitySafe

class BottomMenuFragment : BaseFragment(), BackHandler {

    private lateinit var model: TabFragmentFactory
    private lateinit var bottomMenu: BottomMenu

    private fun setupBottomMenu() {
        // Must run after the view exists, because it uses the synthetic container and model.items.
        bottomMenu = BottomMenu(bottom_menu_items_container, model.items) { menu, index -> this.selectItem(menu, index) }
    }

    private fun hideDescription(): Boolean {
        // The previous visibility is returned so that onBackPressed can treat closing the overlay
        // as a handled back press.
        val visible = bottom_menu_description.visibility == View.VISIBLE
        bottom_menu.clearAnimation()
        bottom_menu_description.visibility = View.GONE
        return visible
    }

    private fun selectItem(action: Action, index: Int) {
        // Hide keyboard
        hideKeyboard(view)
        model.saveSelection(index)
        model.trackSelection(index)
        val f = model.getFragment(action)
        showFragment(f)

        // Hide description if shown
        hideDescription()
    }

    private fun setTitle(text: String?) {
        // The title bar is shown only while there is text, and the inner TextView is updated when
        // it is found.
        val title = top_title.findViewById<TextView>(cloud.money.server.mining.R.id.textView)
        val view = top_title
        if (view != null) {
            view.setVisibilitySafe(text != null)
        }
        if (title != null) {
            title.text = text
        }
    }

    private fun showDescription() {
        // 1. Stop any possible menu scroll
        bottom_menu.clearAnimation()

        // 2. Hide bottom navigation menu
        alphaAnimateView(bottom_menu, toAlpha = 0.3f)

        // 3. Show the description overlay
        bottom_menu_description.visibility = View.VISIBLE
        bottom_menu_description_textView.text = model.title

        // 4. Allow to click anywhere on the overlay to go back to the bottom menu
        bottom_menu_description.setOnClickListener { v: View? -> this.hideDescription() }
    }

    /**
     * Relies on bottomMenu having been built in onViewCreated. The pending index becomes the
     * highlighted row.
     */
    override fun onEvent(state: HelperState) {
        super.onEvent(state)
        bottomMenu.setDisabledIndices(state.navBlockedScreens)
        bottomMenu.setPendingIndex(state.navSplashScreen)
    }

    override fun onBackPressed(): Boolean {
        // Back handling goes in order: close the overlay, let the child fragment handle it, switch
        // to the order tab, and otherwise return false so the caller handles it.
        if (hideDescription()) {
            return true
        }
        val f = childFragmentManager.findFragmentById(cloud.money.server.mining.R.id.bottom_menu_container)
        if (f is BackHandler && (f as BackHandler).onBackPressed()) {
            return true
        }
        if (model.order != null) {
            // For example, with order 0 and tab 2 open, back selects tab 0 and returns true; a
            // second back returns false.
            return if (bottomMenu.selectedIndex != model.order) {
                bottomMenu.selectIndex(model.order)
                true
            } else {
                false
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = readAction(arguments)
        model = TabFragmentFactory(action, getDataManager(), appContainer)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(cloud.money.server.mining.R.layout.fragment_self_bottom_menu, container, false)
    }

    override fun onDestroy() {
        // Any exception from removing the child fragment is swallowed, so super.onDestroy still
        // runs.
        try {
            val fragment = childFragmentManager.findFragmentById(cloud.money.server.mining.R.id.bottom_menu_container)
            childFragmentManager.beginTransaction().remove(fragment).commit()
        } catch (ignored: Exception) {
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        hideDescription()
        // Menu events go to the fragment of the selected action; when there is none, the result is
        // false.
        val baseFragment = model.getFragment(bottomMenu.selectedAction)
        return baseFragment?.onOptionsItemSelected(item) ?: false
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hasDescription = model.hasDescription
        setupBottomMenu()
        bottomMenu.setTitleListener { title: String? -> this.setTitle(title) }
        // On the description path no item is selected, so disabled and pending indices stay unapplied
        // until the user picks one.
        if (hasDescription) {
            // Dismiss any menu scrolls
            // Show overlay
            showDescription()
        } else {
            bottomMenu.selectIndex(model.selectedIndex)
        }
    }

    fun showFragment(fragment: BaseFragment?) {
        if (fragment == null) {
            return
        }
        val hasFragment = childFragmentManager.findFragmentById(cloud.money.server.mining.R.id.bottom_menu_container)
        val transaction = childFragmentManager.beginTransaction()
        // The fragment is added to an empty container and replaces the current one otherwise; a
        // null fragment is ignored.
        if (hasFragment == null) {
            transaction.add(cloud.money.server.mining.R.id.bottom_menu_container, fragment)
        } else {
            transaction.replace(cloud.money.server.mining.R.id.bottom_menu_container, fragment)
        }
        transaction.commit()
    }

    /** Called by a tab's fragment (BaseFragment.handleByParent) to switch to the tab with that id. */
    fun handleAction(link: String): Boolean = selectByKey(link)

    fun selectByKey(key: String): Boolean {
        // An unknown key yields -1 and therefore false. For example, with tab 2 open, a key that
        // maps to 2 returns false, while a key that maps to 0 selects it and returns true.
        val index = model.indexOf(key, -1)
        if (index >= 0) {
            val selectedIndex = bottomMenu.selectedIndex
            if (selectedIndex == null || index != selectedIndex) {
                bottomMenu.selectIndex(index)
                return true
            }
        }
        return false
    }

    companion object {
        private val EXTRA_ACTION_KEY = "EXTRA_ACTION"

        fun newArguments(action: Action): Bundle {
            val arguments = Bundle()
            // The Action travels as Gson JSON under this key, and readAction parses it back with
            // Action.fromJson.
            arguments.putString(EXTRA_ACTION_KEY, Gson().toJson(action))
            return arguments
        }

        private fun readAction(bundle: Bundle): Action {
            return Action.fromJson(bundle.getString(EXTRA_ACTION_KEY))
        }
    }
}
