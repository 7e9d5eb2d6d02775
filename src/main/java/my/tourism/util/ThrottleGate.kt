package my.tourism.util

import kotlin.math.abs

// Lets a call through when more than 100 ms have passed since the last call that was let through; call isIntervalElapsed on this class each tick
class ThrottleGate(private val baseTime: Long) {
    /**
     * Starting baseTime ms in the past lets the first call through when baseTime exceeds 100.
     */
    private var lastTick = System.currentTimeMillis() - baseTime

    fun isIntervalElapsed(): Boolean {
        val currentTime = System.currentTimeMillis()
        return  (abs(lastTick - currentTime) > 100).also {
            if (it) lastTick = currentTime
        }
    }
}
