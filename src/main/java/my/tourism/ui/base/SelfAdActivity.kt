/*
 * Shows a full-screen ad described by an AdModel passed as JSON in the launch intent, either as a
 * web page through WebBanner or as an image loaded by Glide. Callers go through start, which
 * stores the shown and closed callbacks in companion fields before launching. onLoaded fires the
 * shown callback, and onStop fires the closed one once a click has been reported or remembered.
 * Clicks count only after the ad has loaded and the configured click delay has passed, and a
 * clicked ad finishes itself when the user returns. The system bars are kept hidden, and any parse
 * or load failure finishes the activity.
 */
package my.tourism.ui.base

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import kotlinx.android.synthetic.main.self_ad_activity.*
import my.tourism.banner.WebBanner
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.config.AdModel
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError
import unnamed.AssetImages

class SelfAdActivity : BaseActivity() {
    /**
     * Parsed from the intent extra; null means parsing failed and the activity finishes at once.
     */
    private var adData: AdModel? = null
    /**
     * Carried across recreation through onSaveInstanceState; once true, onStart finishes the
     * activity.
     */
    private var clicked = false
    /**
     * Set when a click opened the deep link and reset on each resume, so only a click since the
     * last resume makes onStop treat the ad as clicked.
     */
    private var reported = false
    /**
     * Time the ad finished loading; it stays null until onLoaded runs, and onAdClicked ignores
     * clicks while it is null.
     */
    private var startTime: Long? = null
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * Clearing the companion callbacks here means the onStop that follows finish calls no-ops
     * instead of the launcher's callbacks.
     */
    override fun finish() {
        onShownCallback = {}
        onClosedCallback = {}
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-applies immersive mode whenever the status bar becomes visible again.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility: Int ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) hideSystemUi()
        }
        // A missing or malformed extra leaves adData null instead of crashing.
        try {
            adData = Gson().fromJson(intent.getStringExtra(EXTRA_AD_KEY), AdModel::class.java)
        } catch (ignored: Exception) {
        }
        if (adData == null) {
            onError()
            return
        }
        // If inflating through the activity fails, the layout is inflated with the application
        // context instead.
        try {
            setContentView(R.layout.self_ad_activity)
        } catch (ignored: Exception) {
            setContentView(
                LayoutInflater.from(applicationContext).inflate(
                    R.layout.self_ad_activity,
                    null
                )
            )
        }
        // Restores the click flag after recreation; without saved state the initial false stays.
        clicked = if (savedInstanceState != null) savedInstanceState.getBoolean(EXTRA_CLICKED_KEY, clicked) else clicked
        webView.setBackgroundColor(Color.TRANSPARENT)
        // swallow clicks while the ad is loading
        progressBar.setOnClickListener { }
        imageView.setOnClickListener { onAdClicked() }
        exitButton.setOnClickListener { closeOnExit() }
        // The exit button appears only after selfExitDelay milliseconds; the try swallows any
        // failure when the delayed task runs.
        exitButton.postDelayed({
            try {
                exitButton.visibility = View.VISIBLE
            } catch (ignored: Exception) {
            }
        }, if (adData != null) adData!!.selfExitDelay else 0)
        // Posted so the view has been laid out and its real size is known before the source URL is
        // built and the size is reported.
        imageView.post {
            imageView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageWidth = imageView.width
            imageHeight = imageView.height
            val imageUrl = if (adData != null) adData!!.buildSelfSourceUrl(imageWidth, imageView.height) else null
            AnalyticsEvents
                .sendSelfAdSize("FullScreen", imageWidth, imageView.height)
            // Clears the load time so clicks stay ignored until onLoaded runs for this load.
            startTime = null
            // Any selfType other than the two known sources, including null, finishes the activity
            // through onError.
            when (adData?.selfType) {
                AdModel.SOURCE_URL -> {
                    WebBanner(
                        webView, adData!!, this::onLoaded, this::onError,
                        imageWidth, imageHeight
                    )
                }
                AdModel.SOURCE_IMAGE -> {
                    imageView.visibility = View.VISIBLE
                    Glide.with(imageView)
                        .load(AppUtils2.parseFixedUri(AppUtils2.resolveAgainstBase(imageUrl)))
                        .apply(
                            RequestOptions().withCacheAndError(
                                imageView.context,
                                imageUrl
                            )
                        )
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                onError()
                                // Returning false lets Glide go on with its default handling of
                                // the failure.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                onLoaded()
                                // Returning false lets Glide set the loaded drawable on imageView
                                // itself.
                                return false
                            }
                        }).into(imageView)
                }
                else -> {
                    onError()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        reported = false
    }

    /**
     * The flag is put both before and after the superclass call, so the later write wins if the
     * superclass stores the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EXTRA_CLICKED_KEY, clicked)
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_CLICKED_KEY, clicked)
    }

    override fun onStart() {
        super.onStart()
        // A clicked ad closes as soon as the user comes back to it.
        if (clicked) finish()
    }

    override fun onStop() {
        super.onStop()
        // Once a click has been reported, the flag stays true, so it reaches saved state and
        // onStart.
        clicked = reported || clicked
        if (clicked) onClosedCallback()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemUi()
    }

    private fun onAdClicked() {
        // Clicks before the ad has loaded are ignored.
        if (adData == null || startTime == null) return
        val loadTime: Long = startTime!!
        var url: String? = adData!!.selfClick
        // Without a configured click URL, the source URL is rebuilt with a go parameter carrying
        // the web view's current URL as returned by AssetImages.trimString.
        if (url == null) url = adData!!.buildSelfSourceUrl(
            imageWidth, imageHeight,
            "go=" + AssetImages.trimString(webView.url)
        ).toString()
        // Example: loaded at 10000 ms with selfClickDelay 500, a click at 10400 does nothing,
        // while a click at 10600 opens the link and marks the click reported.
        if (System.currentTimeMillis() > loadTime + adData!!.selfClickDelay) {
            navigationUtils.openDeepLink(url, adData!!.appsToOpen, adData!!.useFirstAppToOpen)
            reported = true
        }
    }

    private fun onError() {
        finish()
    }

    private fun closeOnExit() {
        finish()
    }

    private fun onLoaded() {
        // Starts the click-delay window, which lets onAdClicked act from here on.
        startTime = System.currentTimeMillis()
        onShownCallback()
        progressBar.visibility = View.GONE
    }

    private fun hideSystemUi() {
        val decorView = window.decorView
        // Sticky immersive mode: a swipe shows the bars briefly and they hide again.
        val options = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = options
    }

    companion object {
        private const val EXTRA_AD_KEY = "EXTRA_AD"
        private const val EXTRA_CLICKED_KEY = "EXTRA_CLICKED"
        /**
         * Kept in the companion and shared by all instances; start overwrites them and finish
         * resets them, so they belong to the most recent start call.
         */
        private var onShownCallback: () -> Unit = {}
        private var onClosedCallback: () -> Unit = {}

        /**
         * The ad is serialized with Gson into the intent extra, and onCreate parses it back.
         */
        fun start(
            activity: Activity, ad: AdModel, selectedAdShownCallback: () -> Unit,
            selectedAdClosedCallback: () -> Unit
        ) {
            onShownCallback = selectedAdShownCallback
            onClosedCallback = selectedAdClosedCallback
            val intent = Intent(activity, SelfAdActivity::class.java)
            intent.putExtra(EXTRA_AD_KEY, Gson().toJson(ad))
            activity.startActivity(intent)
        }
    }
}
