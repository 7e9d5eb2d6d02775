/*
 * A click listener that does nothing; ReferralFragment uses it to replace an earlier retry
 * handler.
 */
package my.tourism.referral.code

import android.view.View

/**
 * 空点击监听适配类
 */
internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {

    }
}
