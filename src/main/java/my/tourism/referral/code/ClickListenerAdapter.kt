/*
 * Adapts a no-argument Kotlin lambda to View.OnClickListener, running it on each click and
 * ignoring the clicked view.
 */
package my.tourism.referral.code

import android.view.View

/**
 * 点击监听适配类
 */
internal class ClickListenerAdapter(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action.invoke()
    }
}
