/*
 * Credits mined balance for the time elapsed since a stored start time, at the stored total
 * hashrate scaled by remote miner settings. start arms an InactivityTimer whose ticks call
 * flushTicks. Each flush credits the elapsed interval and moves the start time to now, so no
 * interval is counted twice. Time comes from the server time in storage, and a default
 * RemoteConfig is used when the session holds no miner settings.
 */
package my.tourism.miner

/**
 * Periodically converts the elapsed time into mined balance, using the miner settings of the current session.
 */
class PlaybackTimer(
    private val storage: MinerStorage,
    private val app: my.tourism.app.SessionStore,
) {

    private var running = false
    private var ticker = my.tourism.util.InactivityTimer()
    private var lastStartTime: Long = 0L

    fun start() {
        if (running) return
        running = true
        // When storage.isTimed() is true, the earlier start time is kept and the gap since then is
        // credited at the end of start.
        val resume = storage.isTimed()
        if (!resume) setStartTime(getNow())
        ticker = my.tourism.util.InactivityTimer()
        ticker.checkIntervalMs = getSettings().getMiningPeriod()
        ticker.timeoutMs = getSettings().getMiningTimeout()
        ticker.onTick = { flushTicks() }
        ticker.reset()
        ticker.resume()
        storage.setLastMinedHashrate(storage.getTotalHashrate())
        if (resume) flushTicks()
    }

    fun stop() {
        if (!running) return
        running = false
        ticker.pause()
        // Replacing the callbacks with no-ops stops the paused timer from doing further work.
        ticker.onTick = { }
        ticker.visibleCheck = { false }
        ticker.activeCheck = { false }
        setStartTime(lastStartTime)
        storage.setLastMinedHashrate(storage.getTotalHashrate())
    }

    private fun flushTicks() {
        if (!running) return

        val now = getNow()
        val elapsed = (now - getBaseTime())
        val rate = getSettings().applyHashrateJitter(storage.getTotalHashrate()) ?: 0L
        val mined = (elapsed * rate / 1000).toDouble()
        val hashes = (mined / getSettings().getDifficulty() / getSettings().getExtDifficulty()).toLong()

        // With no progress divider, hashes go straight to the balance; otherwise they build up as
        // progress first.
        if (getSettings().getProgressDivider() == null)
            addBalance(hashes)
        else
            applyDelta(hashes)

        setStartTime(now)
        storage.setLastMinedHashrate(rate)
    }

    private fun addBalance(amount: Long) {
        storage.setBalance(storage.getBalance() + amount)
    }

    private fun applyDelta(delta: Long) {
        val total = storage.getProgress() + delta

        // Progress inside [0, divider) is only stored. With divider 100, progress 90 plus delta 25
        // gives 115. With override on, 100 is credited as 100 / valueDivider and 15 stays as
        // progress. With override off, all 115 is credited and progress becomes 0.
        if (total < (getSettings().getProgressDivider() ?: 1L) && total >= 0L)
            storage.setProgress(total)
        else {
            var credited = total
            if (getSettings().isOverrideProgress() && total > 0L)
                credited -= credited % (getSettings().getProgressDivider() ?: 1L)

            addBalance(credited / getSettings().getProgressValueDivider())

            storage.setProgress(total - credited)
        }
    }

    private fun getNow(): Long {
        return storage.getServerTime()
    }

    private fun getBaseTime(): Long {
        return storage.getStartTime()
    }

    private fun setStartTime(time: Long) {
        lastStartTime = time
        storage.setStartTime(time)
    }

    private fun getSettings(): my.tourism.config2.RemoteConfig {
        return app.session?.data?.miner ?: my.tourism.config2.RemoteConfig()
    }
}
