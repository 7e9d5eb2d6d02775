/*
 * Callbacks the promo code presenter uses to report progress and results.
 */
package my.tourism.promocode

import my.tourism.ui.base.ActionTarget

interface PromoCodeView : ActionTarget {
    fun showInvalidCode()
    fun showSuccess()
    fun showProgress()
    fun hideProgress()
    fun showSendError()
}
