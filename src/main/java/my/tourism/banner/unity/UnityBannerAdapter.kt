/*
 * Hosts a Unity banner inside a caller-supplied container as an AdRenderer. showAd installs an SDK
 * listener, then requests the banner. Each SDK callback is reposted through a Handler, so view
 * changes and the caller's callbacks run on the thread that built the adapter. removeAd hides the
 * container and destroys the banner through the static UnityBanners API.
 */
package my.tourism.banner.unity

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners
import my.tourism.ads.AdRenderer
import my.tourism.util.removeFromParent

class UnityBannerAdapter(
        private val activity: Activity,
        private val placementId: String
) : AdRenderer {
    /**
     * Handler() binds to the constructing thread's Looper, so the adapter has to be created on a
     * thread that has one.
     */
    private val handler = Handler()

    override fun removeAd(group: ViewGroup) {
        group.visibility = View.GONE
        UnityBanners.destroy()
    }

    override fun showAd(group: ViewGroup, onClickCallback: () -> Unit, onShowCallback: (() -> Unit)?, onError: (() -> Unit)?) {
        // The listener is set before loadBanner is called, so callbacks from this load reach it.
        // The listener is set on the static UnityBanners API rather than on this adapter.
        UnityBanners.setBannerListener(object : IUnityBannerListener {
            override fun onUnityBannerHide(s: String?) {
            }

            override fun onUnityBannerUnloaded(s: String?) {
            }

            override fun onUnityBannerClick(s: String?) {
                handler.post { onClickCallback() }
            }

            override fun onUnityBannerError(s: String?) {
                handler.post { onError?.invoke() }
            }

            // The loaded view is detached from any previous parent before being added, because
            // addView throws if the child already has a parent.
            override fun onUnityBannerLoaded(s: String?, view: View?) {
                handler.post {
                    view?.let {
                        it.removeFromParent()
                        group.addView(it)
                    }
                }
            }

            override fun onUnityBannerShow(s: String?) {
                handler.post {
                    group.visibility = View.VISIBLE
                    onShowCallback?.invoke()
                }
            }
        })
        UnityBanners.loadBanner(activity, placementId)
    }
}
