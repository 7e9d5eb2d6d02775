/*
 * Adapts a no-argument Kotlin lambda to Runnable so it can be posted.
 */
package my.tourism.survey

class ActionRunnable(private val action: () -> Unit): Runnable {
    override fun run() = action()
}
