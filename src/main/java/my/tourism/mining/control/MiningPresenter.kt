/*
 * Presenter for the mining dashboard. It reads config and storage through MiningDependencies and
 * starts or stops ForegroundService by sending intents through startService. It always writes to a
 * MiningViewProxy, which outlives the real view. Values are pushed once on attach, then come from
 * MinerStorage's change streams until detach.
 */
package my.tourism.mining.control

import my.tourism.app.TourismApplication
import my.tourism.config.Action
import my.tourism.config2.RemoteConfig
import my.tourism.miner.MinerStorage
import my.tourism.services.ForegroundService
import my.tourism.ui.base.BasePresenter

/**
 * Drives the mining dashboard: balance, hashrate and progress from MinerStorage, and the mining
 * state, which runs PlaybackTimer in ForegroundService.
 */
class MiningPresenter(private val action: Action?) : BasePresenter<MiningView>() {

    /**
     * Declared before the init block, so it is constructed and injected before the init block
     * reads the config and storage.
     */
    private val dependencies = MiningDependencies()

    init {
        // First run only: start values and miners from the config.
        getWallet().initFromConfig(getConfig())
        getWallet().onLinkedRef(getConfig())
    }

    override fun createView(): MiningView {
        return MiningViewProxy()
    }

    fun getConfig(): RemoteConfig {
        return dependencies.config
    }

    fun getWallet(): MinerStorage {
        return dependencies.wallet
    }

    /**
     * Restarts the service when mining is on but the service is not running.
     */
    fun startServiceIfNeeded() {
        // Sends the start intent again when the stored launch flag is set but the service's
        // in-memory state is not running.
        if (getWallet().isAlreadyLaunched() &&
            ForegroundService.currentState() != ForegroundService.runningState()) {
            TourismApplication.getAppContext().startService(ForegroundService.createStartIntent())
        }
    }

    fun startMining() {
        // The flag is written before showState runs, so the dashboard shows the running state.
        getWallet().setAlreadyLaunched(true)
        getWallet().setMiningStarted(true)
        TourismApplication.getAppContext().startService(ForegroundService.createStartIntent())
        showState()
    }

    fun pauseMining() {
        // Cleared before the stop intent, so the service's onDestroy sees mining off and resets
        // the stored start time.
        getWallet().setAlreadyLaunched(false)
        TourismApplication.getAppContext().startService(ForegroundService.createStopIntent())
        showState()
    }

    override fun onViewAttached() {
        showState()
        // Current values come first, so the view has data before any stream emits.
        view.setBalance(getWallet().getBalance())
        view.setProgress(getWallet().getProgress())
        subscriptions.add(MinerStorage.balanceChanges().subscribe { view.setBalance(it) })
        subscriptions.add(MinerStorage.hashrateChanges().subscribe { view.setHashrate(it) })
        subscriptions.add(MinerStorage.progressChanges().subscribe { view.setProgress(it) })
    }

    override fun onViewDetached() {
        // Ends the three subscriptions made in onViewAttached; the next attach makes them again.
        subscriptions.clear()
    }

    private fun showState() {
        if (getWallet().isAlreadyLaunched()) view.showRunning() else view.showPaused()
        // The hashrate shown with the state is the stored total, so it is refreshed on every start
        // and pause.
        view.setHashrate(getWallet().getTotalHashrate())
    }
}
