/*
 * Hosts the onboarding flow: a pager of slides, previous, next and complete buttons, tab and dot
 * indicators, and a fading second image behind the pages. onViewCreated wires the buttons and
 * hands the adapter two callbacks, updateButtons and setSecondImage. The adapter calls them on
 * construction, on page changes, on checkbox toggles and while scrolling. Navigation goes only
 * through the buttons, because tab touches are swallowed and the pager is locked while a slide's
 * required box is unchecked. Completing sets an OK result and closes the activity, optionally
 * after showing a loading text.
 */
package my.tourism.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import cloud.money.server.mining.R
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.util.parseFixedUri
import my.tourism.util.setVisibilitySafe
import my.tourism.util.withCacheAndError
import my.tourism.utils.custom_views.BlockingViewPager
import my.tourism.utils.custom_views.PageIndicator
import my.tourism.utils.custom_views.PagingSnapHelper

class OnboardingFragment() : BaseFragment() {

    companion object Factory {

        fun createIntent(context: Context): Intent {
            return HostActivity.createIntent(context, null, null, OnboardingFragment::class.java)
        }
    }

    /**
     * Its pages are read once, when the adapter is built in onViewCreated.
     */
    private val config = OnboardingConfig()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.button_complete).setOnClickListener {
            finishOnboarding()
        }
        requireView().findViewById<ImageView>(R.id.button_next).setOnClickListener {
            // Moves one slide forward with smooth scrolling; updateButtons hides this button on
            // the last slide.
            requireView().findViewById<BlockingViewPager>(R.id.viewPager).setCurrentItem(requireView().findViewById<BlockingViewPager>(R.id.viewPager).currentItem + 1, true)
        }
        requireView().findViewById<ImageView>(R.id.button_prev).setOnClickListener {
            requireView().findViewById<BlockingViewPager>(R.id.viewPager).setCurrentItem(requireView().findViewById<BlockingViewPager>(R.id.viewPager).currentItem - 1, true)
        }

        // The adapter's constructor calls updateButtons immediately, so the view must already
        // exist. The adapter is also set before the tabs, because the tabs are built from it.
        requireView().findViewById<BlockingViewPager>(R.id.viewPager).adapter = OnboardingAdapter(config.pages, requireView().findViewById<BlockingViewPager>(R.id.viewPager), ::updateButtons, ::setSecondImage)
        setupTabsAndDots()
        snapHelper?.reattach()
    }

    private var snapHelper: PagingSnapHelper? = null
    private var secondImageUrl: String? = null

    private fun setupTabsAndDots() {

        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<BlockingViewPager>(R.id.viewPager))
        // The tab layout's first child is the strip holding one view per tab, and each of those
        // views gets the touch-consuming listener.
        val slidingTabStrip = requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as LinearLayout
        for (i in 0 until slidingTabStrip.childCount) {
            val view = slidingTabStrip.getChildAt(i)
            view.setOnTouchListener(ConsumeTouchListener)
        }

        // Looked up by tag and may be null; the indicator is attached to the same pager.
        val container = view?.findViewWithTag<ViewGroup>("dotsContainer")
        PageIndicator(container, R.layout.view_dot).apply {
            attachToPager(requireView().findViewById<BlockingViewPager>(R.id.viewPager))
        }
    }

    /**
     * isFirstPage hides prev and isLastPage swaps next for complete. When enableButtons is false,
     * all buttons are dimmed and swiping on the pager is locked.
     */
    private fun updateButtons(isFirstPage: Boolean, isLastPage: Boolean, enableButtons: Boolean) {
        // With one slide both flags are true, so prev and next are hidden and only complete shows.
        requireView().findViewById<ImageView>(R.id.button_prev).visibility = if (isFirstPage) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.button_next).visibility = if (isLastPage) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.button_complete).visibility = if (isLastPage) View.VISIBLE else View.GONE

        // All three are dimmed together, hidden ones included, so their state is already right
        // when they reappear.
        setEnabledWithDim(requireView().findViewById<ImageView>(R.id.button_prev), enableButtons)
        setEnabledWithDim(requireView().findViewById<ImageView>(R.id.button_next), enableButtons)
        setEnabledWithDim(requireView().findViewById<ImageView>(R.id.button_complete), enableButtons)

        requireView().findViewById<BlockingViewPager>(R.id.viewPager).unlocked = enableButtons
    }

    private fun setEnabledWithDim(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        // Disabled buttons stay visible at 30% opacity.
        view.alpha = if (enabled) 1.0f else 0.3f
    }

    private fun loadImage(view: ImageView, imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) {
            view.visibility = View.GONE
            view.setImageDrawable(null)
            return
        }

        view.visibility = View.VISIBLE
        Glide.with(view.context)
                .load(imageUrl.parseFixedUri())
                .apply(RequestOptions().withCacheAndError(view.context, imageUrl).centerInside())
                .into(view)
    }

    private fun setSecondImage(alpha: Float, url: String?) {
        val containerLayout = requireView().findViewById<FrameLayout>(R.id.second_image_container)
        containerLayout.alpha = alpha

        // Alpha changes on every scroll frame, but the image reloads only when the slide's URL
        // differs from the last one loaded.
        if (url != secondImageUrl) {
            secondImageUrl = url

            val secondImageView = requireView().findViewById<ImageView>(R.id.second_image)
            loadImage(secondImageView, url)
        }
    }

    private fun finishOnboarding() {
        // The result is set before either finish path, so the caller receives RESULT_OK in both.
        setResultCode(Activity.RESULT_OK)

        val loadingTextView = view?.findViewWithTag<TextView>("loading")
        val loadingText = config.loadingText
        // The text is shown only when the layout has the tagged view and the config supplies
        // loading text; otherwise the activity closes at once.
        if (loadingTextView != null && loadingText != null) {
            loadingTextView.text = loadingText
            loadingTextView.setVisibilitySafe(true)

            // Keeps the loading text on screen for 300 ms before the activity closes, unless the
            // fragment has left its activity by then.
            loadingTextView.postDelayed({ activity?.finish() }, 300L)
        } else {
            activity!!.finish()
        }
    }

    // Consumes touches on tabs so pages are switched only with the buttons
    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }
}
