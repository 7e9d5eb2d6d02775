/*
 * Emits a tick every delay milliseconds, read from an integer resource. Each start cancels any
 * pending timer and schedules one TimerTask that emits and calls start again, so repeated starts
 * restart the countdown instead of stacking; stop cancels both.
 */
package my.tourism.main

import android.os.Handler
import cloud.money.server.mining.R
import my.tourism.util.AppInfo
import java.util.Timer
import java.util.TimerTask
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

class PagerAutoScroller {

    private val timerSubject: PublishSubject<Any?> = PublishSubject.create()

    @Suppress("DEPRECATION")
    private val handler = Handler()

    private var timer: Timer? = null

    val delay: Long
        get() = AppInfo.getInteger(R.integer.main_pager_delay).toLong()

    /**
     * observeOn moves ticks from the Timer thread to the main thread.
     */
    fun observeTicks(): Observable<Any?> = timerSubject.observeOn(AndroidSchedulers.mainThread())

    fun start() {
        handler.post(object : Runnable {
            override fun run() {
                stop()
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        timerSubject.onNext(null)
                        start()
                    }
                }, delay)
            }
        })
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
        timer?.cancel()
        timer = null
    }
}
