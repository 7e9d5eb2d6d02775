package unnamed

internal class ReferralDelayTask(private val owner: ReferrerCallback) : Runnable {
    override fun run() {
        if (!owner.flag.element) {
            owner.flag.element = true
            owner.callback.invoke(true)
        }
    }
}
