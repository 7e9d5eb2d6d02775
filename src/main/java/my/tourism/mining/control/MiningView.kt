/*
 * Contract between MiningPresenter and the dashboard: three value setters and three state calls.
 * MiningViewProxy implements it too.
 */
package my.tourism.mining.control

import my.tourism.ui.base.ActionTarget

/**
 * The mining dashboard as MiningPresenter drives it.
 */
interface MiningView : ActionTarget {
    fun setBalance(balance: Long)
    fun setHashrate(hashrate: Long)
    fun setProgress(progress: Long)
    fun showStopped()
    fun showPaused()
    fun showRunning()
}
