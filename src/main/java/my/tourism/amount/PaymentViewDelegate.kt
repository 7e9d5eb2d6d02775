/*
 * Stands between PaymentPresenter and the real PaymentView, forwarding each call to the attached
 * view if there is one and recording it so onViewReady can bring a newly attached view up to date.
 * Persistent state, meaning the submit flag, loading, price and wallet state, is always recorded.
 * One-off events, meaning payment, options, amount error and scan, are kept only when no view was
 * attached to receive them.
 */
package my.tourism.amount

import my.tourism.config.Action
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.SavedWallet
import my.tourism.ui.base.AttachablePresenter

class PaymentViewDelegate
    : AttachablePresenter<PaymentView>(),
        PaymentView {

    private var amountErrorPending = false
    private var submitEnabled = false
    private var scanPending = false
    private var loadingPending = false
    // Holds three states: null for cleared, true for found and false for not found, each replayed
    // through the matching method.
    private var walletState: Boolean? = null
    private var priceState: ExchangeEstimate? = null
    private var paymentState: Action? = null
    private var optionsState: List<SavedWallet>? = null

    override fun setSubmitEnabled(b: Boolean) {
        view?.setSubmitEnabled(b)
        submitEnabled = b
    }

    override fun showWalletFound() {
        view?.showWalletFound()
        walletState = true
    }

    override fun showPayment(payment: Action) {
        view?.showPayment(payment)
        // The payment is kept only if it was undelivered. When onViewReady replays it with a view
        // attached, takeIf yields null and the pending payment is dropped, so it is shown once.
        paymentState = payment.takeIf { view == null }
    }

    override fun clearWallet() {
        view?.clearWallet()
        walletState = null
    }

    override fun showAmountError() {
        view?.showAmountError()
        amountErrorPending = view == null
    }

    // Replays the cached state onto a newly attached view.
    override fun onViewReady() {
        setSubmitEnabled(submitEnabled)
        if (amountErrorPending) {
            showAmountError()
        }
        if (scanPending) {
            startScan()
        }
        if (loadingPending) {
            showLoading()
        } else {
            hideLoading()
        }

        priceState?.let {
            showPrice(it)
        }

        paymentState?.let {
            showPayment(it)
        }

        optionsState?.let {
            showOptions(it)
        }

        when (walletState) {
            null -> clearWallet()
            true -> showWalletFound()
            false -> showWalletNotFound()
        }
    }

    override fun showLoading() {
        view?.showLoading()
        loadingPending = true
    }

    override fun hideLoading() {
        view?.hideLoading()
        loadingPending = false
    }

    override fun showPrice(price: ExchangeEstimate?) {
        view?.showPrice(price)
        priceState = price
    }

    override fun showWalletNotFound() {
        view?.showWalletNotFound()
        walletState = false
    }

    override fun showOptions(options: List<SavedWallet>) {
        view?.showOptions(options)
        optionsState = options.takeIf { view == null }
    }

    override fun startScan() {
        view?.startScan()
        // Follows the same rule as amountErrorPending: it is set only when no view took the call.
        scanPending = view == null
    }
}
