/*
 * Shows a place's contacts: two logos, text, description, a phone button, a map image and a site
 * link. A progress bar, an error view and the content scroll view are switched on and off as the
 * presenter reports progress. The ContactsView methods are called by the presenter and dereference
 * view!!, so they need the fragment's view to exist. Images load through Glide, using a parsed URI
 * and the request options from withCacheAndError.
 */
package my.tourism.ui.contacts

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import cloud.money.server.mining.R
import my.tourism.config.PlaceInfo
import my.tourism.ui.base.PresenterFragment
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError

class ContactsFragment : PresenterFragment<ContactsPresenter>(), ContactsView {
    override fun showLoading() {
        // Only the progress bar stays visible while loading; error and content are hidden.
        view!!.findViewById<View>(R.id.progressBar).visibility = VISIBLE
        view!!.findViewById<View>(R.id.error_view).visibility = GONE
        view!!.findViewById<ScrollView>(R.id.content).visibility = GONE
    }

    /**
     * The error view is left as it is here; showError and hideError control it separately, so an
     * error can appear on top of the content.
     */
    override fun showContent() {
        view!!.findViewById<View>(R.id.progressBar).visibility = GONE
        view!!.findViewById<ScrollView>(R.id.content).visibility = VISIBLE
    }

    override fun showError() {
        view!!.findViewById<View>(R.id.error_view).visibility = VISIBLE
    }

    override fun hideError() {
        view!!.findViewById<View>(R.id.error_view).visibility = GONE
    }

    override fun createPresenter(): ContactsPresenter =
            preferences.getInstance(ContactsPresenter::class.java)

    /**
     * The layout is inflated without attaching it to the container; the base class result is
     * ignored.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dialing uses the phone number of the contacts shown, not the button text.
        this.view!!.findViewById<Button>(R.id.about_phone_textView).setOnClickListener { presenter.dialPhone() }
        // The retry button asks the presenter to load the contacts again.
        view?.findViewById<View>(R.id.error_view_button)?.setOnClickListener { presenter.retry() }
    }

    override fun showContacts(contacts: PlaceInfo) {
        loadLogo(contacts.logoLeft, view!!.findViewById<ImageView>(R.id.logo_left))
        loadLogo(contacts.logoTop, view!!.findViewById<ImageView>(R.id.logo_top))
        view!!.findViewById<TextView>(R.id.about_TextView).text = contacts.text
        view!!.findViewById<TextView>(R.id.about_description_textView).text = contacts.description
        view!!.findViewById<Button>(R.id.about_phone_textView).text = contacts.phone
        // TextUtils.isEmpty hides the button for both a null and an empty phone.
        view!!.findViewById<Button>(R.id.about_phone_textView).visibility = if (TextUtils.isEmpty(contacts.phone)) GONE else VISIBLE
        // Runs only for a non-null map URL; for null, the map view keeps the visibility it already
        // has.
        contacts.mapImageUrl?.run {
            view!!.findViewById<View>(R.id.about_map_imageView).visibility = VISIBLE
            Glide
                    .with(activity)
                    .load(AppUtils2.parseFixedUri(this))
                    .apply(RequestOptions().withCacheAndError(activity, this))
                    .into(view!!.findViewById<ImageView>(R.id.about_map_imageView))
        }
        // A null or empty site hides the link view.
        if (!TextUtils.isEmpty(contacts.site)) {
            view!!.findViewById<TextView>(R.id.about_site_TextView).isClickable = true
            view!!.findViewById<TextView>(R.id.about_site_TextView).movementMethod = LinkMovementMethod.getInstance()
            // For a site value S this builds an anchor whose target and visible text are both S,
            // with the text padded by one space on each side. LinkMovementMethod makes the anchor
            // open when tapped.
            val hyperLink = "<a href='" + contacts.site + "'> " + contacts.site + " </a>"
            view!!.findViewById<TextView>(R.id.about_site_TextView).text = Html.fromHtml(hyperLink)
            view!!.findViewById<TextView>(R.id.about_site_TextView).visibility = VISIBLE
        } else
            view!!.findViewById<TextView>(R.id.about_site_TextView).visibility = GONE
    }

    /**
     * An empty or null URL hides the logo and skips loading; otherwise the logo is shown and Glide
     * fills it.
     */
    private fun loadLogo(url: String?, logoView: ImageView) {
        val isEmpty = TextUtils.isEmpty(url)
        logoView.visibility = if (isEmpty) GONE else VISIBLE
        if (!isEmpty) {
            Glide
                    .with(activity)
                    .load(AppUtils2.parseFixedUri(url))
                    .apply(RequestOptions().withCacheAndError(activity, url))
                    .into(logoView)
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
