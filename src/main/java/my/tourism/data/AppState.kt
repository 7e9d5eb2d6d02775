/*
 * Reports the miner-initialized event to EventReporter under a fixed event name and keeps no state
 * of its own.
 */
package my.tourism.data

import unnamed.EventReporter

/**
 * App-wide events of the miner's life cycle.
 */
object AppState {

    /**
     * Called once, when the miner storage is set up from the config on the first run.
     */
    fun onMinerInitialized() {
        EventReporter.logEvent("Miner_Initialized")
    }
}
