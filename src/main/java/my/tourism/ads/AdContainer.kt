/*
 * Keeps at most one AdRenderer attached to a single ViewGroup, removing the previous renderer's ad
 * and emptying the view before each new show.
 */
package my.tourism.ads

import android.view.View
import android.view.ViewGroup

class AdContainer(private val container: ViewGroup) {

    private var adView: AdRenderer? = null

    fun clear() {
        adView?.removeAd(container)
        adView = null

        container.removeAllViews()
        // Nothing in this class makes the container visible again.
        container.visibility = View.GONE
    }

    fun show(
        adView: AdRenderer,
        clickCallback: () -> Unit,
        openCallback: () -> Unit,
        showToBottom: Boolean,
        loadCallback: (() -> Unit)?
    ) {
        clear() // detach previous first
        this.adView = adView

        adView.showAd(container, clickCallback, openCallback, loadCallback)
    }

}
