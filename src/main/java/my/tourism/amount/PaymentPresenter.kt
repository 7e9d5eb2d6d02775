/*
 * Connects the payment screen to PaymentModel. User events are forwarded into the model, and the
 * model's price and wallet subjects are subscribed once at construction and rendered on the view.
 * Because the view is a PaymentViewDelegate, calls made while no screen is attached are cached and
 * replayed later. onPaymentConfigured must come first, since the model's other calls read the
 * action and pair it sets.
 */
package my.tourism.amount

import my.tourism.config.Action
import my.tourism.exchange.model.CurrencyPair
import my.tourism.exchange.model.SavedWallet
import my.tourism.exchange.model.WalletCheckResult
import my.tourism.ui.base.BasePresenter
import java.math.BigDecimal

class PaymentPresenter
    : BasePresenter<PaymentViewDelegate>() {

    private val model = PaymentModel()

    init {
        subscriptions.add(
                model.priceSubject
                        .subscribe({
                            view.showPrice(it)
                        })
        )
        subscriptions.add(
                model.walletSubject
                        .subscribe({
                            applyWallet(it)
                        })
        )
    }

    override fun createView()
            : PaymentViewDelegate {
        return PaymentViewDelegate()
    }

    var wallet
        : WalletCheckResult?
            = null
        private set

    // There are three view states: null clears, a valid result shows found and an invalid one
    // shows not found.
    private fun applyWallet(result: WalletCheckResult?) {
        wallet = result
        if (result == null) {
            view.clearWallet()
        } else {
            if (result.isValid) {
                view.showWalletFound()
            } else {
                view.showWalletNotFound()
            }
        }
    }

    fun onAmountEntered(amount: BigDecimal) {
        // Clears the old estimate at once, since the new one arrives only after the debounce and
        // the request.
        view.showPrice(null)
        model.amountSubject.onNext(amount.toString())
        // Submit depends only on the min/max range check, not on whether an estimate has arrived.
        view.setSubmitEnabled(model.applyAmount(amount))
    }

    fun submitPayment(requestedSave: Boolean) {
        view.showLoading()
        if (requestedSave) {
            // The wallet is saved and the options refreshed before the payment is requested,
            // whatever the payment's outcome.
            model.saveWallet()
            view.showOptions(model.options)
        }
        model.createPayment()
                .subscribe({
                    view.hideLoading()
                    view.showPayment(it)
                }, {
                    view.hideLoading()
                    view.showAmountError()
                })
    }

    fun onScanClick() {
        view.startScan()
    }

    fun onAddressEntered(address: String) {
        // Resets the check state right away, so the previous address's result is not shown while
        // the new check waits out the debounce.
        wallet = null
        applyWallet(null)
        model.addressSubject.onNext(
                address
        )
    }

    fun onWalletDeleteConfirmed(savedWallet: SavedWallet) {
        model.removeWallet(savedWallet)
        view.showOptions(model.options)
    }

    fun onNoteChanged(note: String) {
        model.setNote(note)
    }

    fun onPaymentConfigured(payment: Action, pair: CurrencyPair) {
        model.setPayment(payment)
        model.selectPair(pair)
        view.showOptions(model.options)
    }
}
