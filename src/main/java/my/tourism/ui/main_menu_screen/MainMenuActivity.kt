/*
 * Runs the main screen: a navigation drawer whose menu is built from a list of Action entries
 * pushed by MainMenuPresenter, and one fragment container, R.id.container, that shows the content
 * of the selected entry. When menu items arrive, the toolbar and drawer are set up, the menu is
 * rebuilt and taps are sent back to the presenter, which answers with openItem to either hand the
 * action to navigationUtils or swap the fragment. Back presses go to an open drawer first, then to
 * the current fragment if it is a BackHandler, then to the presenter, and only then to the default
 * behaviour.
 */
package my.tourism.ui.main_menu_screen

import android.app.Fragment
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.navigation.NavigationView
import kotlinx.android.synthetic.main.activity_main.*
import my.tourism.config.Action
import my.tourism.ui.contacts.ContactsPresenter
import my.tourism.feedback.FeedbackPresenter
import my.tourism.main.MainPresenter
import my.tourism.news.NewsDataSourceFactory
import my.tourism.promotion.PromotionListController
import my.tourism.ui.base.BackHandler
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.PresenterActivity
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError

class MainMenuActivity : PresenterActivity<MainMenuPresenter>(), MainMenuView {

    /**
     * The toggle currently registered as a drawer listener, kept so setupDrawer can unregister it
     * before adding a new one; null until the drawer is first set up unlocked.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    private fun setupDrawer() {
        // When the presenter hides the drawer it is locked closed so a swipe cannot open it and no
        // toggle is created.
        if (presenter.shouldShowDrawer()) {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            val toggle =
                ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            // A boolean resource, so the choice of indicator can differ per resource
            // configuration.
            val useCustomBurger = resources.getBoolean(R.bool.use_custom_burger)
            if (useCustomBurger) {
                // replace the default indicator with a custom icon that opens the drawer
                toggle.isDrawerIndicatorEnabled = false
                toggle.toolbarNavigationClickListener = View.OnClickListener { drawer_layout.openDrawer(Gravity.START) }
                toggle.setHomeAsUpIndicator(R.drawable.ic_custom_burger)
            }
            // showMenuItems runs on every resume: the previous toggle is replaced, not stacked.
            drawerToggle?.let { drawer_layout.removeDrawerListener(it) }
            drawerToggle = toggle
            drawer_layout.addDrawerListener(toggle)
            // Aligns the toolbar indicator with the drawer's current open or closed state.
            toggle.syncState()
        } else {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // setupToolbar runs before setupDrawer in showMenuItems, so the icon is cleared first and
        // only a drawer toggle, when the drawer is shown, puts an indicator back.
        toolbar.navigationIcon = null
        toolbar.visibility = if (presenter.isToolbarVisible()) View.VISIBLE else View.GONE
    }

    /**
     * Actions without an icon get none; otherwise the icon is fetched asynchronously as a 100 by
     * 100 bitmap, and the placeholder or error drawable replaces the item's icon only when
     * non-null, so a missing one leaves the previous icon in place.
     */
    private fun loadMenuIcon(item: Action, menuItem: MenuItem) {
        val icon = item.icon ?: return
        Glide.with(this).asBitmap()
            .load(AppUtils2.parseFixedUri(icon))
            .apply(RequestOptions().withCacheAndError(this, icon))
            .into(object : SimpleTarget<Bitmap>(100, 100) {
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    if (placeholder != null) {
                        menuItem.icon = placeholder
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    if (errorDrawable != null) {
                        menuItem.icon = errorDrawable
                    }
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    menuItem.icon = BitmapDrawable(resources, resource)
                }
            })
    }

    /**
     * True only when the container holds a fragment that implements BackHandler and that fragment
     * consumed the press; an empty container or any other fragment gives false so the press falls
     * through.
     */
    private fun handleFragmentBack(): Boolean {
        val fragment: Fragment? = fragmentManager.findFragmentById(R.id.container)
        return fragment != null && fragment is BackHandler && fragment.onBackPressed()
    }

    override fun showMenuItems(menuItems: List<Action>) {
        setupToolbar()
        setupDrawer()
        nav_view.menu.clear()
        var menu = nav_view.menu
        // Group id passed to menu.add; each empty separator increments it so later items form a
        // new group.
        var category = 0
        val lastPosition = menuItems.size - 1
        // items without a type are separators: an empty text starts a new group, otherwise a titled submenu
        for (i in 0..lastPosition) {
            val item = menuItems[i]
            if (item.type == null) {
                if (TextUtils.isEmpty(item.text)) {
                    category++
                    menu = nav_view.menu
                } else {
                    val subMenu = nav_view.menu.addSubMenu(item.text)
                    menu = subMenu
                }
            } else {
                // The item id is the index in menuItems, so the click listener can look the Action
                // up again; separators use up indices, so for [A, empty separator, B] A gets id 0
                // in group 0 and B gets id 2 in group 1. After a titled separator items go into
                // that submenu until the next empty separator resets menu to the top level.
                menu.add(category, i, Menu.NONE, item.text)
                // findItem also searches submenus, so it returns the item just added whether it
                // sits at the top level or in a submenu.
                val menuItem = menu.findItem(i)
                loadMenuIcon(item, menuItem)
            }
        }
        nav_view.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                drawer_layout.closeDrawer(Gravity.START)
                // The listener captures this call's menuItems list and is replaced on every
                // rebuild, so ids always index the list they were built from.
                presenter.onNavigationClick(menuItems[menuItem.itemId])
                return true
            }
        })
    }

    /**
     * Returns false only when no class was given; the fragment is created reflectively, so it
     * needs a public no-argument constructor, and it replaces the current one or is added when the
     * container is empty. commit schedules the transaction rather than running it at once.
     */
    fun <FragmentType : BaseFragment> openFragment(fragmentClass: Class<FragmentType>?, args: Bundle?): Boolean {
        if (fragmentClass == null) {
            return false
        }
        val fragmentContainer = fragmentManager.findFragmentById(R.id.container)
        val transaction = fragmentManager.beginTransaction()

        val fragment = fragmentClass.newInstance()
        fragment.setArguments(args)

        if (fragmentContainer != null) {
            transaction.replace(R.id.container, fragment)
        } else {
            transaction.add(R.id.container, fragment)
        }
        transaction.commit()
        return true
    }

    /**
     * finish is not called when the activity is recreated for a configuration change, so
     * MainPresenter is released only when the screen is really closing.
     */
    override fun finish() {
        super.finish()
        presenterProvider.release(MainPresenter::class.java)
    }

    override fun showTitle(title: String) {
        toolbar.title = title
    }

    /**
     * After the base handling, the visible fragment is refreshed if it is a BaseFragment; other
     * fragments are left as they are.
     */
    override fun onPinRequired() {
        super.onPinRequired()
        val fragment = fragmentManager.findFragmentById(R.id.container)
        if (fragment != null && fragment is BaseFragment) {
            fragment.onRefresh()
        }
    }

    override fun openItem(action: Action) {
        hideKeyboard(container)
        // When navigationUtils handles the action itself, the fragment and the title stay
        // unchanged.
        if (navigationUtils.handleExternally(this, action)) {
            return
        }
        // The title changes only when a fragment was actually opened, i.e. a fragment class was
        // found for the action.
        if (openFragment(navigationUtils.getFragmentClass(action), navigationUtils.getFragmentArgs(action))) {
            toolbar.title = action.promoHeaderOrText
        }
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(nav_view)) {
            drawer_layout.closeDrawers()
        } else if (!handleFragmentBack() && !presenter.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPinLockEnabled(true)
        setContentView(R.layout.activity_main)
        // Checked on every onCreate, including recreation, so shouldShow alone decides whether the
        // prompt appears again.
        if (rateAppController.shouldShow()) {
            rateAppController.show(this)
        }
    }

    override fun getCachedClasses(): Array<Class<*>> {
        return arrayOf<Class<*>>(MainPresenter::class.java, ContactsPresenter::class.java, FeedbackPresenter::class.java,
                NewsDataSourceFactory::class.java, PromotionListController::class.java)
    }

    override fun createPresenter(): MainMenuPresenter {
        return presenterProvider.getInstance(MainMenuPresenter::class.java)
    }

    /**
     * The presenter ignores an action equal to the one already selected, so calling this twice
     * opens it once.
     */
    fun selectItem(action: Action) {
        presenter.setSelectedItem(action)
    }
}
