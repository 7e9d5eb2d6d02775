/*
 * The presenter always talks to this proxy; its AttachablePresenter base supplies the view field
 * and the onViewReady call. Each setter caches its value, and each state call replaces the one
 * stored lambda, so only the newest of stopped, paused and running survives.
 */
package my.tourism.mining.control

import my.tourism.ui.base.AttachablePresenter

/**
 * Forwards each call to the attached view, if any, and keeps the last values so onViewReady can
 * replay them to a view that attaches later.
 */
class MiningViewProxy : AttachablePresenter<MiningView>(), MiningView {
    private var balance: Long? = null
    private var hashrate: Long? = null
    private var progress: Long? = null
    /**
     * A lambda rather than a flag, so a replay calls the same method the presenter last called; it
     * is null until the first state call.
     */
    private var state: ((MiningView) -> Unit)? = null

    override fun onViewReady() {
        balance?.let { setBalance(it) }
        hashrate?.let { setHashrate(it) }
        progress?.let { setProgress(it) }
        // Values replay through the setters, which forward them and store the same value again.
        // The state lambda needs the view itself.
        view?.let { state?.invoke(it) }
    }

    override fun setBalance(balance: Long) {
        view?.setBalance(balance)
        this.balance = balance
    }

    override fun setHashrate(hashrate: Long) {
        view?.setHashrate(hashrate)
        this.hashrate = hashrate
    }

    override fun setProgress(progress: Long) {
        view?.setProgress(progress)
        this.progress = progress
    }

    override fun showStopped() {
        view?.showStopped()
        state = { it.showStopped() }
    }

    override fun showPaused() {
        view?.showPaused()
        state = { it.showPaused() }
    }

    override fun showRunning() {
        view?.showRunning()
        state = { it.showRunning() }
    }
}
