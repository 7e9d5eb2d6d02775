/*
 * Wraps a no-argument lambda so it can be posted as a Runnable.
 */
package my.tourism.offerwall

class CallbackRunnable(private val callback: () -> Unit) : Runnable {
	override fun run() {
		callback()
	}
}
