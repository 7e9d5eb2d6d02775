/*
 * Shows and hides a banner with an offer's name and upgrade text. Child views are found by tag,
 * and every view access is null-safe, so a null banner only posts no-op work. Showing reveals the
 * outer banner first and the inner view 200 ms later; hiding reverses that order.
 */
package my.tourism.bonus.offer

import android.os.Handler
import android.view.View
import android.widget.TextView
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.offer.model.Offer
import my.tourism.util.setVisibilitySafe

class MessageBanner(
        private val messageBanner: View?
) {

    /**
     * The no-arg Handler binds to the constructing thread's Looper, so construct this on a thread
     * that has one, such as the main thread.
     */
    private val handler = Handler()
    private val message: TextView?
    private val header: TextView?
    private val messageView: View?

    init {
        messageBanner?.setOnClickListener { hideMessage() }
        message = messageBanner?.findViewWithTag("message_text")
        header = messageBanner?.findViewWithTag("message_header")
        messageView = messageBanner?.findViewWithTag("message_view")
    }

    private fun hideMessage() {
        handler.post { messageView?.setVisibilitySafe(false) }
        handler.postDelayed({
            messageBanner?.setVisibilitySafe(false)
        }, 200)
    }

    /**
     * Reports visibility as it was before hiding; the hide is posted even when the banner was
     * already hidden.
     */
    fun dismissIfVisible(): Boolean {
        val visible = messageBanner?.visibility == View.VISIBLE
        hideMessage()
        return visible
    }

    fun display(item: Offer, storage: MinerStorage, config: RemoteConfig) {
        if (bindMessage(item, storage, config)) {
            showMessage()
        }
    }

    private fun bindMessage(
            item: Offer,
            storage: MinerStorage,
            config: RemoteConfig
    ): Boolean {
        // Offers with no upgrade text return false, and nothing is shown or changed.
        val text = item.getUpgradeInfoText(storage, config) ?: return false
        header?.text = item.name
        message?.text = text
        return true
    }

    private fun showMessage() {
        handler.post { messageBanner?.setVisibilitySafe(true) }
        handler.postDelayed({ messageView?.setVisibilitySafe(true) }, 200)
    }

}
