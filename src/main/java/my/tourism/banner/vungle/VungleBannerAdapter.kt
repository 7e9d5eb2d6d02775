/*
 * Loads a Vungle banner and places it centered in a caller-supplied container, as an AdRenderer.
 * The flow has three stages: showAd hides the container and requests a load; on success,
 * attachBanner fetches the banner view and adds it; play callbacks then report start, click and
 * error. Every SDK callback is reposted through a Handler bound to the constructing thread, so
 * view changes and caller callbacks run there.
 */
package my.tourism.banner.vungle

import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vungle.warren.AdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import my.tourism.ads.AdRenderer

class VungleBannerAdapter(
        private val placementId: String
) : AdRenderer {
    private val handler = Handler()

    /**
     * The container is neither hidden nor emptied here; only the banner views found among its
     * direct children are told to destroy their ads.
     */
    override fun removeAd(group: ViewGroup) {
        // getChildAt returns null past the last index, so the inclusive range is harmless
        (0..group.childCount).map { group.getChildAt(it) }.filterIsInstance<VungleBanner>().forEach {
            it.destroyAd()
        }
    }

    override fun showAd(group: ViewGroup, onClickCallback: () -> Unit, onShowCallback: (() -> Unit)?, onError: (() -> Unit)?) {
        // The container is kept hidden until a banner view has been attached, so an empty slot
        // never shows.
        group.visibility = View.GONE
        Banners.loadBanner(placementId, AdConfig.AdSize.BANNER, object : LoadAdCallback {
            override fun onAdLoad(id: String) {
                handler.post {
                    // A successful load is checked again with canPlayAd before the view is
                    // fetched. If it fails, the caller gets onError and the container stays
                    // hidden.
                    if (Banners.canPlayAd(id, AdConfig.AdSize.BANNER)) {
                        attachBanner(group, onClickCallback, onShowCallback, onError)
                    } else {
                        onError?.invoke()
                    }
                }
            }

            override fun onError(s: String, throwable: VungleException?) {
                handler.post {
                    onError?.invoke()
                }
            }
        })
    }

    /**
     * This has to run on the Handler's thread because it adds a view and changes visibility. It is
     * only reached after canPlayAd has returned true for the placement.
     */
    private fun attachBanner(group: ViewGroup, onClickCallback: () -> Unit, onShowCallback: (() -> Unit)?, onError: (() -> Unit)?) {
        val banner = Banners.getBanner(placementId, AdConfig.AdSize.BANNER, object : PlayAdCallback {
            override fun onAdEnd(s: String?) {
            }

            override fun onAdEnd(id: String?, completed: Boolean, clicked: Boolean) {
            }

            override fun onAdLeftApplication(id: String?) {
            }

            override fun onAdRewarded(id: String?) {
            }

            override fun onAdViewed(id: String?) {
            }

            // A click collapses the container after the caller's callback has run.
            override fun onAdClick(id: String?) {
                handler.post {
                    onClickCallback()
                    group.visibility = View.GONE
                }
            }

            override fun onError(id: String?, e: VungleException?) {
                handler.post { onError?.invoke() }
            }

            override fun onAdStart(id: String?) {
                handler.post { onShowCallback?.invoke() }
            }
        })
        // MATCH_PARENT width and WRAP_CONTENT height with centre gravity centre the banner
        // horizontally within the container.
        group.addView(banner, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })
        group.visibility = View.VISIBLE
    }
}
