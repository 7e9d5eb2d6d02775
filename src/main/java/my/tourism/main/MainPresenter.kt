/*
 * Drives the main screen from the session config: on attach it renders the view and starts
 * PagerAutoScroller, whose ticks advance the pager, and detaching or a touch stops it. The bottom
 * child fragment is shown only in fragment display mode and only when the page list's JSON differs
 * from the last one shown.
 */
package my.tourism.main

import android.util.Log
import com.google.gson.Gson
import javax.inject.Inject
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.config.Action
import my.tourism.config.AppConfig
import my.tourism.ui.base.BasePresenter
import rx.functions.Action1

class MainPresenter(initialAction: Action?) : BasePresenter<MainPresenter2>() {

    @Inject
    lateinit var configHolder: SessionStore

    private val ticker = PagerAutoScroller()

    private var lastPagesJson: String? = null
    val initialAction: Action?

    init {
        // Injection must precede the log below, since config reads configHolder; a null session
        // throws there.
        TourismApplication.getAppComponent().injectMainPresenter(this)
        this.initialAction = initialAction
        // Each tick calls showNextPage, which advances the pager.
        subscriptions.add(ticker.observeTicks().subscribe(object : Action1<Any?> {
            override fun call(o: Any?) {
                view.showNextPage()
            }
        }))
        Log.d("CONFIG", config.toString())
    }

    val config: AppConfig
        get() = configHolder.session!!

    val displayMode: Int
        get() = config.screenType

    /**
     * Compares serialized JSON and stores it on change; lastPagesJson starts null, so the first
     * call returns true and an identical second call false.
     */
    private fun hasPagesChanged(pages: List<Action>): Boolean {
        val json = Gson().toJson(pages)
        if (json != lastPagesJson) {
            lastPagesJson = json
            return true
        }
        return false
    }

    private fun render(config: AppConfig) {
        view.inflateLayout()
        view.showTopList(config.buttons)
        view.showMiddleList(config.pager)
        val pages = initialAction?.actions
        // hasPagesChanged comes last so the stored JSON updates only when the other checks pass.
        if (displayMode == MainLayouts.getFragmentType() && pages != null && pages.isNotEmpty() && hasPagesChanged(pages)) {
            view.showBottomList(pages)
        }
    }

    override fun onViewAttached() {
        render(config)
        ticker.start()
    }

    override fun onViewDetached() {
        ticker.stop()
    }

    override fun createView(): MainPresenter2 {
        return MainPresenter2()
    }

    fun pauseTimer() {
        ticker.stop()
    }

    fun resumeTimer() {
        ticker.start()
    }
}
