/*
 * Service that owns at most one PlaybackTimer. Any start intent creates the timer if it is
 * missing, the stop intent stops the service, and onDestroy stops the timer. The running state is
 * kept in a companion field, so MiningPresenter can check it without binding; that field lasts
 * only as long as the process.
 */
package my.tourism.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.miner.MinerStorage
import my.tourism.miner.PlaybackTimer
import my.tourism.util.getAppPreferences

/**
 * Runs the mining ticker (PlaybackTimer) while mining is on. Started with createStartIntent and
 * stopped with createStopIntent, both through startService.
 */
class ForegroundService : Service() {

    lateinit var configHolder: SessionStore

    private var timer: PlaybackTimer? = null

    private val wallet: MinerStorage
        get() = getAppPreferences().repository

    override fun onCreate() {
        super.onCreate()
        TourismApplication.getAppComponent().injectForegroundService(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop intent ends the service at once and asks the system not to restart it.
        if (intent?.action == ACTION_STOP) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Repeated start intents reach the same instance, so this check keeps only one timer.
        if (timer == null) {
            timer = PlaybackTimer(wallet, configHolder).also { it.start() }
            state = STATE_RUNNING
        }
        // START_STICKY lets the system recreate the service after killing it and call this with a
        // null intent. A null intent is not a stop, so the timer starts again.
        return START_STICKY
    }

    override fun onDestroy() {
        timer?.stop()
        timer = null
        // After the user stopped mining no start time is kept, so the stopped time is not credited
        // on the next start.
        if (!wallet.isAlreadyLaunched()) {
            wallet.setStartTime(0L)
        }
        state = STATE_STOPPED
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val ACTION_STOP = "my.tourism.services.ForegroundService.STOP"
        private const val STATE_STOPPED = 0
        private const val STATE_RUNNING = 1

        /**
         * Static and in memory only, so it reads stopped again in a new process even when storage
         * says mining is on.
         */
        private var state = STATE_STOPPED

        fun currentState(): Int = state

        fun runningState(): Int = STATE_RUNNING

        fun createStartIntent(): Intent {
            return Intent(TourismApplication.getAppContext(), ForegroundService::class.java)
        }

        fun createStopIntent(): Intent {
            // Same component as the start intent; only the action tells onStartCommand to stop.
            return createStartIntent().setAction(ACTION_STOP)
        }
    }
}
