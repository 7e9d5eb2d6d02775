/*
 * Hosts the main screen as the view side of MainPresenter: the presenter calls inflateLayout, then
 * fills up to eight fixed buttons, the image pager and an optional child fragment. inflateLayout
 * must run before the other MainView calls, since it assigns the lateinit buttons and pager they
 * use, inside the container created in onCreateView. Touches on the pager pause and resume the
 * presenter's timer, and a tap without scrolling opens the current page. The starting Action
 * arrives in the arguments as JSON written by toBundle.
 */
package my.tourism.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import cloud.money.server.mining.R
import com.google.gson.Gson
import my.tourism.config.Action
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.PresenterFragment
import my.tourism.ui.main_screen.pager.ImagePagerAdapter
import my.tourism.ui.main_screen.pager.InfinitePagerAdapter
import my.tourism.ui.main_screen.pager.ScalePageTransformer
import my.tourism.util.AppUtils2

class MainFragment : PresenterFragment<MainPresenter>(), MainView {

    companion object {
        private val actionKey = "EXTRA_ACTION"

        /**
         * Returns null when the arguments, the key or the JSON are missing or invalid; any parse
         * exception is swallowed.
         */
        private fun parseAction(args: Bundle?): Action? {
            try {
                return Gson().fromJson(args?.getString(actionKey), Action::class.java)
            } catch (e: Exception) {
            }
            return null
        }

        fun toBundle(action: Action): Bundle {
            return Bundle().apply {
                putString(actionKey, Gson().toJson(action))
            }
        }
    }

    // Set once the pager scrolls, so releasing the touch does not open the current page
    private var userScrolling = false
    private lateinit var viewPager: ViewPager
    /**
     * Filtered copy of the pager actions, indexed by the pager's real position; only set by
     * showMiddleList.
     */
    private lateinit var pages: List<Action>
    private lateinit var firstButton: MainButton
    private lateinit var secondButton: MainButton
    private lateinit var thirdButton: MainButton
    private lateinit var fourthButton: MainButton
    private lateinit var fifthButton: MainButton
    private lateinit var sixthButton: MainButton
    private lateinit var seventhButton: MainButton
    private lateinit var eighthButton: MainButton
    private lateinit var container: ViewGroup

    /**
     * Nullable because it is found by tag and only some layouts have it.
     */
    private var shareButton: View? = null

    /**
     * Returns null when the data manager maps the action to no class; newInstance needs a public
     * no-argument constructor.
     */
    private fun createPageFragment(action: Action): BaseFragment? {
        val fragmentClass = getDataManager().getFragmentClass(action)
        val pageFragment = fragmentClass?.newInstance()
        pageFragment?.arguments = getDataManager().getFragmentArgs(action)
        return pageFragment
    }

    /**
     * realCurrentItem maps the pager's position back to an index in pages; an empty list is
     * skipped.
     */
    private fun selectCurrentPage() {
        if (viewPager.adapter != null && pages.isNotEmpty()) {
            presenter.onActionClick(pages[(viewPager.adapter as InfinitePagerAdapter).realCurrentItem], false)
        }
    }

    override fun createPresenter(): MainPresenter {
        return MainPresenter(parseAction(arguments))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Only the outer container is inflated here; inflateLayout later fills it with the layout
        // for the display mode.
        this.container = inflater.inflate(MainLayouts.picker.getContainerLayout(), container, false) as ViewGroup
        return this.container
    }

    /**
     * getOrNull binds null past the end of the list, so with three actions the fourth to eighth
     * buttons lose their click handling.
     */
    private fun bindButton(button: MainButton, actions: List<Action>, index: Int) =
            button.bind(actions.getOrNull(index)) {
                presenter.onActionClick(it, false)
            }

    override fun onDestroy() {
        removeContainedFragment()
        super.onDestroy()
    }

    /**
     * Exceptions are swallowed, for instance the IllegalStateException that commit throws after
     * the state has been saved.
     */
    private fun removeContainedFragment() {
        try {
            childFragmentManager.findFragmentById(R.id.fragmentContainer)?.let {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only the first action is used, and first throws on an empty list, which the presenter avoids
     * by checking before calling. The old child is removed only when a new one could be built.
     */
    override fun showBottomList(actions: List<Action>) {
        val pageFragment = createPageFragment(actions.first())
        if (pageFragment != null) {
            removeContainedFragment()
            childFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, pageFragment).commit()
        }
    }

    override fun showTopList(actions: List<Action>) {
        bindButton(firstButton, actions, 0)
        bindButton(secondButton, actions, 1)
        bindButton(thirdButton, actions, 2)
        bindButton(fourthButton, actions, 3)
        bindButton(fifthButton, actions, 4)
        bindButton(sixthButton, actions, 5)
        bindButton(seventhButton, actions, 6)
        bindButton(eighthButton, actions, 7)
    }

    override fun showNextPage() {
        if (viewPager.adapter != null) {
            (viewPager.adapter as InfinitePagerAdapter).goToNext()
        }
    }

    /**
     * A page is hidden only when its flag is set and AppUtils2 reports the app for its deep link
     * as installed.
     */
    private fun isPageVisible(action: Action) =
            !(action.hideIfInstalled && AppUtils2.isInstalledStoreApp(activity, action.deepLink))


    /**
     * Example: five actions with two hidden leave three pages. Any earlier adapter is released
     * before a new one is built.
     */
    override fun showMiddleList(actions: List<Action>) {
        pages = actions.filter { isPageVisible(it) }
        if (viewPager.adapter != null) {
            (viewPager.adapter as InfinitePagerAdapter).release()
        }
        viewPager.setPageTransformer(false, ScalePageTransformer())
        val adapter = InfinitePagerAdapter(ImagePagerAdapter(pages), viewPager, {})
        adapter.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                userScrolling = true
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

    }

    override fun inflateLayout() {
        val rid = MainLayouts.picker.layoutFor(presenter.displayMode)
        // Clearing first keeps repeated renders from stacking layouts in the container.
        container.removeAllViews()
        LayoutInflater.from(activity).inflate(rid, container, true)
        shareButton = view?.findViewWithTag("share_button")
        // A missing id gives a MainButton with a null root, whose bind then changes nothing.
        firstButton = MainButton(view?.findViewById(R.id.first_button))
        secondButton = MainButton(view?.findViewById(R.id.second_button))
        thirdButton = MainButton(view?.findViewById(R.id.third_button))
        fourthButton = MainButton(view?.findViewById(R.id.fourth_button))
        fifthButton = MainButton(view?.findViewById(R.id.fifth_button))
        sixthButton = MainButton(view?.findViewById(R.id.sixth_button))
        seventhButton = MainButton(view?.findViewById(R.id.seventh_button))
        eighthButton = MainButton(view?.findViewById(R.id.eighth_button))
        viewPager = container.findViewById(R.id.viewPager)
        viewPager.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // DOWN pauses auto-scroll so the page stays put under the finger. UP, CANCEL and
                // OUTSIDE resume it, and an UP that never scrolled opens the current page.
                when (motionEvent.action) {
                    MotionEvent.ACTION_OUTSIDE,
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP -> {
                        presenter.resumeTimer()
                        if (!userScrolling && motionEvent.action == MotionEvent.ACTION_UP) {
                            selectCurrentPage()
                        }
                    }
                    MotionEvent.ACTION_DOWN -> {
                        userScrolling = false
                        presenter.pauseTimer()
                    }
                }
                // Returning false leaves the event to the pager, so swiping still works.
                return false
            }
        })
        shareButton?.setOnClickListener {
            // Read at click time, so a config without a share action makes the click do nothing.
            val action = presenter.config.shareButton
            if (action != null) {
                presenter.onActionClick(action, false)
            }
        }
        AppUtils2.refreshPagerOnResize(viewPager)
    }

    override fun getMenuActions(): List<Action> {
        return presenter.initialAction?.actions ?: emptyList()
    }

    /**
     * The superclass runs only when no child fragment exists; a child returning false does not
     * fall back.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return childFragmentManager.findFragmentById(R.id.fragmentContainer)?.onOptionsItemSelected(item)
                ?: super.onOptionsItemSelected(item)
    }
}
