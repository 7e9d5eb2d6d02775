/*
 * Stands between the presenter and an attachable CurrencyView. It forwards each call when a view
 * is attached and remembers what it could not deliver. onViewReady replays that state once a view
 * attaches.
 */
package my.tourism.currency.list

import my.tourism.exchange.model.CurrencyPair
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.ExchangeSelection
import my.tourism.ui.base.AttachablePresenter

class CurrencyViewImpl : AttachablePresenter<CurrencyView>(), CurrencyView {

    /**
     * The empty, error, rate and pair values are kept only when the call found no view, and
     * cleared once a later call delivers them.
     */
    private var empty: Boolean = false
    private var error: Boolean = false
    private var loading: Boolean = false
    private var currencies: ExchangeSelection? = null
    private var pendingRate: ExchangeEstimate? = null
    private var pendingPair: CurrencyPair? = null

    override fun showError() {
        view?.showError()
        error = view == null
    }

    override fun showLoading() {
        loading = true
        view?.showLoading()
    }

    override fun hideLoading() {
        loading = false
        view?.hideLoading()
    }

    override fun showEmpty() {
        view?.showEmpty()
        empty = view == null
    }

    override fun showCurrencies(currencies: ExchangeSelection) {

        this.currencies = currencies
        view?.showCurrencies(currencies)
    }

    override fun showRate(rate: ExchangeEstimate) {
        view?.showRate(rate)
        pendingRate = if (view == null) rate else null
    }

    override fun showPair(pair: CurrencyPair) {
        view?.showPair(pair)
        pendingPair = if (view == null) pair else null
    }

    // Replays the state kept while no view was attached
    override fun onViewReady() {

        // Loading is replayed either way, and the list is kept after delivery and resent on every
        // attach. Since a view is present now, each replayed call also clears its pending value.
        if (currencies != null)
            showCurrencies(currencies!!)

        if (loading)
            showLoading()
        else
            hideLoading()

        if (empty) showEmpty()
        if (error) showError()
        if (pendingPair != null) showPair(pendingPair!!)
        if (pendingRate != null) showRate(pendingRate!!)
    }
}
