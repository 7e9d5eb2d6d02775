/*
 * A per-view callback that sets the stored text on TextViews tagged "text" and passes whether that
 * text is non-null to setVisibilitySafe; other views are skipped.
 */
package my.tourism.referral.code

import android.view.View
import android.widget.TextView
import my.tourism.util.setVisibilitySafe

/**
 * 文本绑定适配类
 */
internal class TextBinder(private val text: String?) : (View) -> Unit {
    override fun invoke(view: View) {
        if (view.tag != "text" || view !is TextView) return

        view.text = this.text
        view.setVisibilitySafe(this.text != null)
    }
}
