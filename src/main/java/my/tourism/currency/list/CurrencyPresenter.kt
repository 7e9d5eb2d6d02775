/*
 * Connects the currency screen to CurrencyRepository: action changes and user choices go to the
 * repository, and its results are pushed to a CurrencyViewImpl, which holds them while no screen
 * is attached. Each successful list load or currency choice is followed by requestRate. That
 * estimate comes back through the rateSubject subscription made at construction, not through the
 * call itself.
 */
package my.tourism.currency.list

import my.tourism.config.Action
import my.tourism.exchange.model.CurrencyItem
import my.tourism.ui.base.BasePresenter
import rx.functions.Action1

class CurrencyPresenter : BasePresenter<CurrencyViewImpl>() {

    val repository = CurrencyRepository()

    override fun createView() = CurrencyViewImpl()

    init {
        // Rates arrive here rather than at the caller of requestRate, so this one subscription
        // receives every estimate.
        subscriptions.add(repository.rateSubject.subscribe { view.showRate(it) })
    }

    /**
     * The action must be set before loading, because a fetch with no cached selection reads the
     * action's paths, and reading the lateinit before it is set throws.
     */
    fun onActionChanged(action: Action) {

        repository.action = action
        loadCurrencies()
    }

    fun onInputSelected(currency: CurrencyItem) {

        // A failed selection is dropped by IgnoreInputError, so the view keeps its current list
        // and no new rate is requested.
        repository
                .selectInput(currency)
                .subscribe(
                        {
                            view.showCurrencies(it)
                            repository.requestRate()
                        },
                        IgnoreInputError()
                )
    }

    fun onOutputSelected(currency: CurrencyItem) {

        repository
                .selectOutput(currency)
                .subscribe(
                        {
                            view.showCurrencies(it)
                            repository.requestRate()
                        },
                        IgnoreOutputError()
                )
    }

    fun loadCurrencies() {

        view.showLoading()
        repository.getCurrencies()
                .subscribe(
                        {
                            view.hideLoading()
                            view.showCurrencies(it)
                            repository.requestRate()
                        },
                        {
                            view.hideLoading()
                            view.showEmpty()
                        }
                )
    }

    /**
     * Unlike loadCurrencies, a failure here shows the error state rather than the empty state.
     */
    fun loadPairs() {

        view.showLoading()
        repository.getCurrencyPairs()
                .subscribe(
                        {
                            view.hideLoading()
                            view.showPair(it)
                        },
                        {
                            view.hideLoading()
                            view.showError()
                        }
                )
    }

    private class IgnoreInputError : Action1<Throwable> {
        override fun call(throwable: Throwable) {}
    }

    private class IgnoreOutputError : Action1<Throwable> {
        override fun call(throwable: Throwable) {}
    }
}
