/*
 * Shows an Appodeal banner inside a caller's ViewGroup and passes Appodeal's banner events on to
 * that caller. showAd inflates the banner layout, stores the group and callbacks, registers with
 * AppodealNetwork and tries to show. If no banner is cached yet, onBannerLoaded retries showBanner
 * later with the stored container. removeAd unregisters, clears state and sets destroyed, after
 * which the click and load callbacks return early.
 */
package my.tourism.ads.appodeal

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cloud.money.server.mining.R
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerCallbacks
import com.appodeal.ads.BannerView
import my.tourism.ads.AdRenderer
import my.tourism.ads.adapters.AppodealNetwork

internal class AppodealBanner(private val activity: Activity) : AdRenderer, BannerCallbacks {

    /**
     * Reset to an empty lambda after it fires; together with bannerLoaded, this limits the failure
     * callback to a single call.
     */
    private var onFailed: (() -> Unit)? = {}
    private var container: ViewGroup? = null
    private var onClicked: (() -> Unit)? = null
    private var onLoaded: (() -> Unit)? = null
    private var destroyed = false
    private var showing = false
    private var bannerLoaded = false

    /**
     * Unregisters first so AppodealNetwork stops routing callbacks here before state is cleared.
     */
    override fun removeAd(group: ViewGroup) {
        AppodealNetwork.removeBannerListener(this)
        onClicked = null
        onLoaded = null
        container = null
        destroyed = true
        group.visibility = View.GONE
        group.removeAllViews()
        showing = false
    }

    private fun inflateBanner(group: ViewGroup): BannerView? {
        val context = group.context
        LayoutInflater.from(context).inflate(R.layout.view_appodeal_banner, group, true)
        return group.findViewById(R.id.appodealBannerView)
    }

    private fun showBanner(group: ViewGroup?, onLoaded: (() -> Unit)?) {
        // showing stops a banner that is already shown from being shown again on each later
        // onBannerLoaded, and destroyed blocks any show after removeAd.
        if(!showing && !destroyed) {
            // Becomes true only if Appodeal already has a banner cached; otherwise it stays false,
            // so a later onBannerLoaded can try again.
            showing = Appodeal.isLoaded(Appodeal.BANNER)
            if (showing) {
                bannerLoaded = true
                onLoaded?.invoke()
                Appodeal.show(activity, Appodeal.BANNER_VIEW)
                group?.visibility = View.VISIBLE
            }
        }
    }

    override fun showAd(
        group: ViewGroup,
        onClicked: () -> Unit,
        onLoaded: (() -> Unit)?,
        onFailed: (() -> Unit)?
    ) {
        inflateBanner(group)
        this@AppodealBanner.container = group
        this@AppodealBanner.onClicked = onClicked
        this@AppodealBanner.onLoaded = onLoaded
        this@AppodealBanner.onFailed = onFailed
        AppodealNetwork.addBannerListener(this@AppodealBanner)
        showBanner(group, onLoaded)
    }

    override fun onBannerClicked() {
        if (destroyed)
            return
        onClicked?.invoke()
    }

    override fun onBannerExpired() {
        if (destroyed)
            return
    }

    override fun onBannerFailedToLoad() {
        // Fires onFailed only if no load or earlier failure was seen. This runs before the
        // destroyed check, so it can still fire after removeAd.
        if (!bannerLoaded) {
            bannerLoaded = true
            onFailed?.invoke()
            onFailed = {}
        }
        if (destroyed)
            return
    }

    override fun onBannerLoaded(height: Int, isPrecache: Boolean) {
        // Set before the destroyed check, so once any load has been reported, a later failure
        // never calls onFailed.
        bannerLoaded = true
        if (destroyed)
            return
        showBanner(container, onLoaded)
    }

    override fun onBannerShowFailed() {

    }

    override fun onBannerShown() {
        if (destroyed)
            return
    }
}
