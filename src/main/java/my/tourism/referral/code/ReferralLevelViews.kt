/*
 * Holds the tagged child views of one referral level row and fills them with text. bind must run
 * first: it finds the children by tag under rootView and sets the currency and hint. updateCounts
 * then writes the count and balance and shows or hides the whole row.
 */
package my.tourism.referral.code

import android.view.View
import android.widget.TextView
import my.tourism.config2.RemoteConfig
import my.tourism.util.setVisibilitySafe

class ReferralLevelViews{
    private var hintView: View? = null
    private var countView: View? = null
    private var amountView: View? = null
    private var currencyView: View? = null
    private var rootView:View? = null;

    private fun setTextIfTextView(view: View?, text: String?) {
        // Views that are null or not TextViews are skipped, so a layout missing a tag leaves that
        // field untouched.
        if (view is TextView) {
            view.text = text
        }
    }

    fun bind(rootView:View?, config: RemoteConfig , coinRate: String?){
        this.rootView = rootView;

        hintView = this.rootView?.findViewWithTag("ref_level_hint")
        countView = this.rootView?.findViewWithTag("ref_level_count")
        amountView = this.rootView?.findViewWithTag("ref_level_amount")
        currencyView = this.rootView?.findViewWithTag("ref_level_currency")

        setTextIfTextView(currencyView,config.currency);
        setTextIfTextView(hintView,coinRate);
    }

    fun updateCounts(count: Long, balance: Long, exist: Boolean) {
        setTextIfTextView(countView,java.lang.Long.toString(count))
        setTextIfTextView(amountView,java.lang.Long.toString(balance))
        rootView?.setVisibilitySafe(exist)
    }
}
