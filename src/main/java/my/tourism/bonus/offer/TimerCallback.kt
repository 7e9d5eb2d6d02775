/*
 * Wraps a Kotlin (Int?) lambda as an RxJava Action1 subscriber.
 */
package my.tourism.bonus.offer

import rx.functions.Action1

class TimerCallback(private val function: (Int?) -> Unit) : Action1<Int?> {
    override fun call(value: Int?) {
        function(value)
    }
}
