package my.tourism.mining.control

import my.tourism.ui.base.AttachablePresenter

/**
 * Forwards each call to the attached view, if any, and keeps the last values so onViewReady can
 * replay them to a view that attaches later.
 */
class MiningViewProxy : AttachablePresenter<MiningView>(), MiningView {
    private var balance: Long? = null
    private var timer: Long? = null
    private var limit: Long? = null
    private var state: ((MiningView) -> Unit)? = null

    override fun onViewReady() {
        balance?.let { setBalance(it) }
        timer?.let { setTimer(it) }
        limit?.let { setLimit(it) }
        view?.let { state?.invoke(it) }
    }

    override fun setBalance(hashrate: Long) {
        view?.setBalance(hashrate)
        balance = hashrate
    }

    override fun setTimer(hashrate: Long) {
        view?.setTimer(hashrate)
        timer = hashrate
    }

    override fun setLimit(hashrateLimit: Long) {
        view?.setLimit(hashrateLimit)
        limit = hashrateLimit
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
