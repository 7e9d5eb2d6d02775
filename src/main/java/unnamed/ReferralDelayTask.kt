/*
 * Posted by ReferrerCallback. It reports success unless the timeout has already fired.
 */
package unnamed

internal class ReferralDelayTask(private val owner: ReferrerCallback) : Runnable {
    override fun run() {
        if (!owner.isFinished.element) {
            owner.isFinished.element = true
            owner.callback.invoke(true)
        }
    }
}
