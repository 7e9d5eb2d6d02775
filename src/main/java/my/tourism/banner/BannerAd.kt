/*
 * Renders a self-served banner into a host ViewGroup, either as an image fetched through Glide or
 * as a page loaded into a WebView by WebBanner. showAd inflates the banner layout into the group,
 * measures the full display width and the fixed banner height, then starts the load chosen by
 * selfType. Success and failure go back through the caller's callbacks, and a shared loaded flag
 * keeps onFailed from firing after a success or twice. The loadedAt timestamp is shared by the
 * click listener and both load paths, so clicks stay inert until the banner has loaded.
 */
package my.tourism.banner

import android.app.Activity
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.webkit.WebView
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import my.tourism.ads.AdRenderer
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.config.AdModel
import my.tourism.navigation.ScreenNavigator
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError
import unnamed.AssetImages

class BannerAd(private val settings: AdModel) : AdRenderer {
    /**
     * Epoch milliseconds when the current banner finished loading; null while a load is pending.
     * Callers can read it, but only this class writes it.
     */
    var loadedAt: Long? = null
        private set

    private fun openLink(url: String) {
        ScreenNavigator().openDeepLink(url, settings.appsToOpen, settings.useFirstAppToOpen)
    }

    private fun recordLoadTime() {
        loadedAt = System.currentTimeMillis()
    }

    /**
     * Walks indices 0 through childCount inclusive; the last index has no child, so getChildAt
     * gives null there and the null-safe id check drops it. Matching banner views have their
     * drawing cache destroyed and stay attached to the group.
     */
    override fun removeAd(group: ViewGroup) {
        (0..group.childCount)
            .map { group.getChildAt(it) }
            .filter { it?.id == R.id.self_banner }
            .forEach { it.destroyDrawingCache() }
    }

    override fun showAd(group: ViewGroup, onClick: () -> Unit, onLoaded: (() -> Unit)?, onFailed: (() -> Unit)?) {
        // Cleared first so a click on a banner left from an earlier call is ignored until this
        // load succeeds.
        loadedAt = null
        // Inflation is tried with the group's own context first and falls back to the application
        // context if it throws; attachToRoot adds the banner to the group either way.
        try {
            LayoutInflater.from(group.context).inflate(R.layout.self_ad_banner, group, true)

        } catch (e: Exception) {
            LayoutInflater.from(group.context.applicationContext).inflate(R.layout.self_ad_banner, group, true)

        }
        // The !! calls throw if the inflated layout lacks any of these ids. With several banners
        // in one group, findViewById returns the earliest match.
        val view = group.findViewById<View>(R.id.self_banner)!!
        val imageView = view.findViewById<ImageView>(R.id.imageView)!!
        val webView = view.findViewById<WebView>(R.id.webView)!!
        var loaded = false
        val size = Point()
        // The cast requires the group's context to be an Activity, and any other context throws
        // here.
        val windowManager = (group.context as Activity).windowManager
        windowManager.defaultDisplay.getSize(size)
        size.y = AppInfo.getDimensionPixelSize(R.dimen.ad_banner_height)
        AnalyticsEvents.sendSelfAdSize("Banner", size.x, size.y)
        imageView.setOnClickListener {
            // Clicks are accepted only once the banner has loaded and the configured delay has passed
            val last = loadedAt
            // With selfClickDelay of 2000 and a load at time T, a click at T+1500 is dropped and
            // one at T+2500 opens the link.
            if (last != null && System.currentTimeMillis() > last + settings.selfClickDelay) {
                onClick()
                var url = settings.selfClick
                // Without a configured click URL, one is built from the source URL for the
                // measured size, with the WebView's current URL passed through trimString as the
                // go parameter.
                if (url == null) {
                    url = settings.buildSelfSourceUrl(size.x, size.y, "go=" + AssetImages.trimString(webView.url)).toString()
                }
                // If resolveAgainstBase returns null, the unresolved url is opened instead.
                openLink(AppUtils2.resolveAgainstBase(url) ?: url)
            }
        }
        when {
            // Any other selfType value starts no load, so neither onLoaded nor onFailed fires.
            settings.selfType == AdModel.SOURCE_IMAGE -> {
                imageView.visibility = View.VISIBLE
                val requestBuilder: RequestBuilder<Drawable> = Glide.with(imageView).load(AppUtils2.parseFixedUri(AppUtils2.resolveAgainstBase(settings.buildSelfSourceUrl(size.x, size.y))))
                requestBuilder.apply(RequestOptions().withCacheAndError(imageView.context, settings.buildSelfSourceUrl(size.x, size.y)).diskCacheStrategy(DiskCacheStrategy.ALL))
                requestBuilder.listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        // The group is hidden only while this banner is still one of its children.
                        if (group.indexOfChild(view) >= 0) group.visibility = View.GONE
                        if (!loaded) {
                            loaded = true
                            onFailed?.invoke()
                        }
                        // Returning false lets Glide continue with its own handling of the target.
                        return false
                    }


                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        loaded = true
                        recordLoadTime()
                        onLoaded?.invoke()
                        return false
                    }
                })
                requestBuilder.into(imageView)
                // The group is shown at once, before the image arrives, and a failure hides it
                // again.
                group.visibility = View.VISIBLE
            }
            settings.selfType == AdModel.SOURCE_URL -> {
                imageView.visibility = View.VISIBLE
                webView.visibility = View.VISIBLE
                // Both callbacks act only while the banner is still a child of the group, so a
                // result that arrives after the view was removed changes nothing.
                val showBanner: () -> Unit = {
                    if (group.indexOfChild(view) >= 0) {
                        group.visibility = View.VISIBLE
                        onLoaded?.invoke()
                        recordLoadTime()
                        loaded = true
                    }
                }
                val hideOnce: () -> Unit = {
                    if (group.indexOfChild(view) >= 0) {
                        group.visibility = View.GONE
                        if (!loaded) {
                            loaded = true
                            onFailed?.invoke()
                        }
                    }
                }
                // The WebBanner constructor configures the WebView and starts the load, and the
                // instance is not kept.
                WebBanner(webView, settings, showBanner, hideOnce, size.x, size.y)
            }
        }
    }
}
