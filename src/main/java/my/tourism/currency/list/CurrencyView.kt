/*
 * Declares the screen callbacks the presenter layer drives: progress, empty and error states, the
 * currency list, a rate estimate and a currency pair.
 */
package my.tourism.currency.list

import my.tourism.exchange.model.CurrencyPair
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.ExchangeSelection
import my.tourism.ui.base.ActionTarget

interface CurrencyView : ActionTarget {

    fun showError()
    fun showLoading()
    fun hideLoading()
    fun showEmpty()
    fun showCurrencies(currencies: ExchangeSelection)
    fun showRate(rate: ExchangeEstimate)
    fun showPair(pair: CurrencyPair)
}
