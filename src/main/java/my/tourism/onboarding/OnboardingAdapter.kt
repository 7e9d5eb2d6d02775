/*
 * Builds the onboarding pager's pages from slides and reports paging state to its host through two
 * callbacks. The constructor registers a page-change listener on the pager and pushes the button
 * state at once, so the list needs at least one slide. Drags fade the host's second image. Page
 * selection and checkbox toggles recompute whether the current slide allows moving on. Checkbox
 * state lives in each Slide and, for GDPR slides, is copied into the ad preferences.
 */
package my.tourism.onboarding

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import my.tourism.ads.AdPrefs
import my.tourism.notice.model.Slide
import my.tourism.util.parseFixedUri
import my.tourism.util.withCacheAndError
import kotlin.math.abs
import kotlin.math.roundToInt

class OnboardingAdapter(
        private val pages: List<Slide>,
        private val viewPager: ViewPager,
        private val buttonsCallback: (isFirstPage: Boolean, isLastPage: Boolean, enableButtons: Boolean) -> Unit,
        private val secondImageCallback: (alpha: Float, secondImageUrl: String?) -> Unit
) : PagerAdapter() {

    /**
     * Written whenever a GDPR slide is bound or toggled, so binding a neighbouring page already
     * updates it.
     */
    private val store = AdPrefs(viewPager.context)

    init {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int,
                                        positionOffset: Float,
                                        positionOffsetPixels: Int) {

                // Rounds to the slide that covers most of the screen: position 1 with offset 0.6
                // gives 1.6, which rounds to 2.
                val pagePosition =  (position + positionOffset).roundToInt()

                // Fully visible at rest, fully transparent halfway through a swipe
                val alpha = abs(positionOffset - 0.5).times(2).toFloat()
                println("offset: " + positionOffset  + ", alpha: " + alpha)
                // Offset 0.6 gives |0.6 − 0.5| × 2 = 0.2, so the image fades back in carrying the
                // next slide's URL.
                secondImageCallback(alpha, pages[pagePosition].secondImage)
            }

            override fun onPageSelected(position: Int) {
                updateButtons()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Sets the buttons for the pager's current item before any page event arrives; the index
        // comes from viewPager.currentItem, not from this adapter.
        updateButtons()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(container.context)

        // The view is added to the container by hand, and the returned view is the key that
        // isViewFromObject and destroyItem rely on.
        val view = layoutInflater.inflate(R.layout.item_page_onboarding, container, false)

        val icon = view.findViewById<ImageView>(R.id.icon)
        val title = view.findViewById<TextView>(R.id.title)
        val text = view.findViewById<TextView>(R.id.text)
        val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
        val checkBoxTouch = view.findViewWithTag<View>("checkboxTouch")

        val page = pages[position]

        bindItem(page, title, text, icon, checkBox, checkBoxTouch)

        container.addView(view)
        return view
    }

    override fun getCount() = pages.size

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    private fun bindItem(item: Slide, tvTitle: TextView, tvText: TextView, ivIcon: ImageView, checkBox: CheckBox, checkBoxTouch: View?) {
        setTextOrHide(tvTitle, item.title)
        setTextOrHide(tvText, item.text)

        val checkBoxLabel = item.checkBox
        checkBox.visibility = if (checkBoxLabel != null) View.VISIBLE else View.GONE
        if (checkBoxLabel != null) {
            checkBox.isChecked = item.checked
            if (item.checkBoxUrl) {
                // The label is parsed as HTML and given a link movement method so links inside it
                // respond to taps.
                checkBox.text = Html.fromHtml(checkBoxLabel)
                checkBox.movementMethod = LinkMovementMethod.getInstance()
            } else {
                checkBox.text = checkBoxLabel
                checkBox.movementMethod = tvText.movementMethod
            }
            // Only the GDPR box carries the ad consent.
            if (item.checkBoxIsGDPR) {
                store.isConfidential = item.checked
            }

            // Writes back into the shared Slide so the state outlives this page view, then
            // re-evaluates the buttons.
            checkBox.setOnCheckedChangeListener { _, checked ->
                item.checked = checked
                if (item.checkBoxIsGDPR) {
                    store.isConfidential = item.checked
                }

                updateButtons()
            }
        }

        checkBoxTouch?.visibility = checkBox.visibility
        // Forwards taps on the separate touch area to the box; the safe calls cover layouts that
        // lack that tagged view.
        checkBoxTouch?.setOnClickListener(CheckBoxClickListener(checkBox))

        loadImage(ivIcon, item.image)
    }

    private fun setTextOrHide(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The third value is false while the slide needs an unchecked box to be checked.
     */
    private fun updateButtons() {
        val position = viewPager.currentItem
        val isFirstPage = position == 0
        val isLastPage = position == pages.size - 1
        val page = pages[position]
        val pageComplete = page.checkBoxSkippable || page.checked
        buttonsCallback(isFirstPage, isLastPage, pageComplete)
    }

    private fun loadImage(view: ImageView, imageUrl: String?) {
        // A null or empty URL hides the icon and clears its drawable so no earlier image stays
        // visible.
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

    private class CheckBoxClickListener(private val checkBox: CheckBox) : View.OnClickListener {
        override fun onClick(view: View?) {
            checkBox.performClick()
        }

    }
}
