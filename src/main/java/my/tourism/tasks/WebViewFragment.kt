/*
 * Shows an action's page in a WebView and sends each navigation through handleUrl, which either
 * consumes the url under the action's rules or lets the WebView load it. The action and an
 * optional offer arrive as JSON in the arguments built by newBundle, and onCreate reads them
 * before the view is set up. PageClient drives the progress bar and refresh spinner, runs the
 * blocking scripts after each page, and lets SSL errors through only for fingerprints the action
 * lists. Time between onResume and onPause is summed to mark an offer for review.
 */
package my.tourism.tasks

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cloud.money.server.mining.R
import com.google.gson.Gson
import javax.inject.Inject
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.Action
import my.tourism.config.HeaderRedirect
import my.tourism.config.PasswordHints
import my.tourism.config.SpecialUrlRules
import my.tourism.data.model.Offer
import my.tourism.password.ui.PasswordFragment
import my.tourism.ui.base.BackHandler
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.ui.task.offer_list.OfferListModel
import my.tourism.util.AppUtils2
import my.tourism.util.parseColorOrNull
import my.tourism.util.sslCertificateFingerprint
import unnamed.EventReporter

/**
 * In-app web view for url actions and task offers. The action's url rules decide what happens to
 * each address the page navigates to: stop urls close the screen with the rule as result, blocked
 * urls are not loaded, app urls go to outside apps, exchange urls are replaced by their path, and
 * new-screen urls open in a new screen. Blocked page elements are removed after each load.
 */
class WebViewFragment : BaseFragment(), BackHandler {

    @Inject
    lateinit var configHolder: SessionStore

    @Inject
    lateinit var prefs: AppPrefs

    /**
     * Set in onCreate from the arguments; reading it before then throws.
     */
    private lateinit var action: Action
    /**
     * Null when no offer was passed; spentTime still grows, but it never marks a review.
     */
    private var offer: Offer? = null
    private var webView: WebView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var progressBar: View? = null

    /** Time spent on the offer's site, summed over the resumed periods. */
    private var spentTime = 0L
    /**
     * Elapsed-realtime mark of the last onResume; onPause adds the gap since then to spentTime.
     */
    private var resumedAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        TourismApplication.getAppComponent().inject(this)
        action = Action.fromJson(arguments?.getString(ACTION_KEY))
        // A missing OFFER_KEY leaves offer null instead of parsing anything.
        offer = arguments?.getString(OFFER_KEY)?.let { Gson().fromJson(it, Offer::class.java) }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a null view, webView stays unset, so onRefresh does nothing and onBackPressed
        // returns false.
        val root = view ?: return
        val webView = root.findViewById<WebView>(R.id.webView)
        this.webView = webView
        progressBar = root.findViewById(R.id.progressBar)
        swipeRefreshLayout = root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply {
            // Only an explicit true turns swipe refresh on; a null counts as off. onPageFinished
            // and onReceivedError stop the spinner.
            isEnabled = action.useSwipeToRefresh == true
            setOnRefreshListener { webView.reload() }
        }
        // A colour that fails to parse leaves the default background.
        action.backgroundColor?.parseColorOrNull()?.let { webView.setBackgroundColor(it) }
        setupSettings(webView.settings)
        webView.webViewClient = PageClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Hidden once progress reaches 100; onPageStarted and onPageFinished also toggle
                // it.
                progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
        if (action.hasPassManager) {
            setPasswordInfo(PasswordHints.resolve(configHolder.session, action), null)
        }
        // A path without a scheme is relative to the app server.
        val url = AppUtils2.resolveAgainstBase(action.formatPath(prefs))
        // The start url goes through the same rules as later navigations, so a start url that
        // matches a stop or app rule is never loaded. A null url loads nothing.
        if (url != null && !handleUrl(webView, url)) {
            webView.loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupSettings(settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // LOAD_NO_CACHE sends every load to the network and ignores cached copies.
        settings.cacheMode = if (action.useCache) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_NO_CACHE
        // autoZoom gives pinch zoom without on-screen buttons and fits wide pages to the screen
        // width.
        settings.builtInZoomControls = action.autoZoom
        settings.displayZoomControls = false
        settings.loadWithOverviewMode = action.autoZoom
        settings.useWideViewPort = action.autoZoom
        // The suffix is appended whether or not a custom agent is given. For example, with no
        // userAgent and a suffix of " X", the WebView's default agent gets " X" added.
        settings.userAgentString = (action.userAgent ?: settings.userAgentString) + action.userAgentSuffix
    }

    /**
     * Applies the action's url rules. Returns true when the url was taken care of here and must not
     * be loaded as it is.
     */
    private fun handleUrl(view: WebView, url: String): Boolean {
        // Every url event whose prefix matches is logged, even when a later rule consumes the url.
        action.urlEvents.filter { it.url != null && url.startsWith(it.url!!) }
            .forEach { EventReporter.logEvent(it.event) }

        // Rules are checked in this order and the first match wins, so a url that is in both
        // stopUrls and blockedUrls still closes the screen.
        action.stopUrls.firstOrNull { matches(it, url) }?.let {
            setResult2(Activity.RESULT_OK, it.attachToIntent())
            activity?.finish()
            return true
        }
        if (matches(action.blockedUrls, url)) {
            // A blocked url opens the rule's screen if it has one; otherwise the navigation is
            // simply dropped.
            action.blockedUrls.action?.let { getDataManager().openScreen(activity, it, false) }
            return true
        }
        if (matches(action.appUrls, url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            openOutside(url)
            return true
        }
        action.exchangeUrls.firstOrNull { it.path != null && it.matches(url) }?.let {
            // The replacement path is resolved against the app server and loaded in place of the
            // url; a path that has a scheme is loaded as it is.
            view.loadUrl(AppUtils2.resolveAgainstBase(it.path)!!)
            return true
        }
        // A null newScreenUrls skips this step.
        action.newScreenUrls?.firstOrNull { it.from != null && url.startsWith(it.from!!) }?.let {
            openNewScreen(it, url)
            return true
        }
        // False lets the WebView load the url itself.
        return false
    }

    private fun matches(rules: SpecialUrlRules, url: String): Boolean {
        // Exact entries must equal the whole url, so a trailing slash makes them differ. Empty
        // startsWith and contains entries are skipped because every url would match them.
        return rules.exact.contains(url)
                || rules.startsWith.any { it.isNotEmpty() && url.startsWith(it) }
                || rules.contains.any { it.isNotEmpty() && url.contains(it) }
    }

    private fun openOutside(url: String) {
        // With no app for the url, startActivity throws; the exception is only printed, and
        // handleUrl still keeps the WebView from loading the url.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Opens the redirect target (or the url itself) in a new web view screen with the redirect's header. */
    private fun openNewScreen(redirect: HeaderRedirect, url: String) {
        // The new screen gets this action's settings with the path and header replaced; a redirect
        // without a target opens the clicked url itself.
        val target = action.copy().apply {
            path = redirect.to ?: url
            header = redirect.header
        }
        // Without an attached activity nothing opens, yet handleUrl still reports the url as
        // handled.
        startActivity(createIntent(activity ?: return, target))
    }

    private inner class PageClient : WebViewClient() {
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true cancels the WebView's own load of url.
            return handleUrl(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
            swipeRefreshLayout?.isRefreshing = false
            // Each blocking script is passed to loadUrl after every finished page, including
            // reloads.
            action.blockedBlocks.buildScripts().forEach { view.loadUrl(it) }
        }

        @Suppress("OverridingDeprecatedMember")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Stops the refresh spinner and shows the error message; the progress bar is left to
            // onPageFinished.
            swipeRefreshLayout?.isRefreshing = false
            showStringResource(R.string.error_loading_webview)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            // Only certificates the action trusts by fingerprint are let through.
            if (action.trustedSslCerts.contains(error.sslCertificateFingerprint())) {
                handler.proceed()
            } else {
                handler.cancel()
            }
        }
    }

    override fun shouldShowRefresh(): Boolean {
        // A null useRefreshMenu hides the refresh item.
        return action.useRefreshMenu == true
    }

    override fun onRefresh() {
        webView?.reload()
    }

    /** The toolbar's login and password items copy the saved value, as the password screen does. */
    override fun onShareContact(contact: String?) {
        // A contact equal to the shared password gets the password message, and any other gets the
        // login message. The copy is skipped when the activity or the contact is null.
        val message = if (contact == shareInfo?.pass) hints?.passCopiedMessage else hints?.userCopiedMessage
        PasswordFragment.copy(activity ?: return, contact ?: return, message)
    }

    override fun onBackPressed(): Boolean {
        val view = webView ?: return false
        // Back walks the WebView history first; false lets the host handle back once the history
        // is empty.
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        resumedAt = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        // Adds the time since onResume. For example, resuming at 10 000 ms and pausing at 25 000
        // ms adds 15 000 ms.
        spentTime += SystemClock.elapsedRealtime() - resumedAt
        // An offer counts as done once its site was kept open for site_spent_time seconds.
        val current = offer
        // siteSpendTime is in seconds, so a value of 30 needs 30 000 ms summed over all visits.
        // The flag is set again on every pause after that.
        if (current != null && spentTime >= current.siteSpendTime * 1000) {
            OfferListModel.reviewPending = true
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // The view is destroyed together with the fragment's view; clearing the field keeps
        // refresh and back from using it afterward.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val ACTION_KEY = "EXTRA_ACTION"
        private const val OFFER_KEY = "EXTRA_OFFER"

        fun newBundle(action: Action, offer: Offer? = null): Bundle {
            return Bundle().apply {
                putString(ACTION_KEY, action.toJson())
                // A null offer is left out of the bundle, and onCreate reads that back as no
                // offer.
                offer?.let { putString(OFFER_KEY, Gson().toJson(it)) }
            }
        }

        fun createIntent(context: Context, action: Action, offer: Offer? = null): Intent {
            // The host activity creates this fragment with the bundle built here.
            return HostActivity.createIntentFromItem(context, action, newBundle(action, offer), WebViewFragment::class.java)
        }
    }
}
