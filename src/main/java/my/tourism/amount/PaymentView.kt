/*
 * These are the operations the payment presenter performs on the screen: submit state, wallet
 * check state, price estimate, saved wallet options, loading, payment result and starting a scan.
 */
package my.tourism.amount

import my.tourism.config.Action
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.SavedWallet
import my.tourism.ui.base.ActionTarget

interface PaymentView : ActionTarget {
    fun setSubmitEnabled(b: Boolean)
    fun showWalletFound()
    fun showPayment(payment: Action)
    fun clearWallet()
    fun showAmountError()
    fun showLoading()
    fun hideLoading()
    fun showPrice(price: ExchangeEstimate?)
    fun showWalletNotFound()
    fun showOptions(options: List<SavedWallet>)
    fun startScan()
}
