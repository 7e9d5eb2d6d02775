package my.tourism.mining.control

import my.tourism.ui.base.ActionTarget

/**
 * The mining dashboard as MiningPresenter drives it.
 */
interface MiningView : ActionTarget {
    fun setBalance(hashrate: Long)
    fun setTimer(hashrate: Long)
    fun setLimit(hashrateLimit: Long)
    fun showStopped()
    fun showPaused()
    fun showRunning()
}
