/*
 * Declares the two calls a presenter uses to show or hide the rate button.
 */
package my.tourism.referral.code

import my.tourism.ui.base.ActionTarget

interface ReferralCodeView:ActionTarget{
    fun hideRateButton()
    fun showRateButton()
}
