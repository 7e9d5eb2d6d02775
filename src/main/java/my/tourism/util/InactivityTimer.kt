/*
 * Measures wall-clock time since reset, minus paused spans, and reports it in whole units through
 * onTick. resume schedules the first check after timeoutMs. Each check then reposts itself every
 * checkIntervalMs while running is true, and skips onTick when visibleCheck returns false.
 */
package my.tourism.util

import android.os.Handler

class InactivityTimer {

    var onTick: (timeoutUnitsDepleted: Long) -> Unit = {}
    var activeCheck: () -> Boolean = { true}
    var visibleCheck: () -> Boolean = { true}
    var timeoutMs = 0L
    var checkIntervalMs = 500L
    var unitMs = 1000

    private var startTime = 0L
    private var pauseStart = 0L
    private var running = false
    private var triggered = false
    private var pausedDuration = 0L


    private val handler = Handler()

    private fun elapsedUnits(): Long{
        // Integer division truncates. With 2,700 ms since reset and 500 ms paused, a unitMs of
        // 1000 gives 2.
        return (System.currentTimeMillis() - startTime - pausedDuration)/unitMs
    }

    private fun check(){
        // When activeCheck fails, nothing is reposted, so the loop stops until resume posts a new
        // check.
        if(!activeCheck()) return

        if (running){

            if (visibleCheck()){
                val units = elapsedUnits()
                onTick(units)
            }

            handler.postDelayed({
                triggered = false
                check()
            }, checkIntervalMs)
        }
    }

    fun pause() {
        pauseStart = System.currentTimeMillis()
        running = false
    }

    fun reset() {
        startTime = System.currentTimeMillis()
        pauseStart = startTime
        pausedDuration = 0L
    }

    fun resume() {
        pausedDuration += System.currentTimeMillis() - pauseStart
        running = true
        handler.postDelayed({
            check()
        }, timeoutMs)
    }


    init {
        reset()
    }
}
