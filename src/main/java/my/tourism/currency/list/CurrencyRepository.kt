/*
 * Loads and caches the exchange selection for the current action and requests rate estimates for
 * it. A payment id is fetched once and kept in WalletStore, and the selection is fetched with it
 * and kept in memory. Later reads, selections and rate requests all start from that cached
 * selection. Network calls run on the io scheduler and deliver on the Android main thread. Rate
 * results are not returned to callers but pushed into rateSubject, and errors into errorSubject.
 */
package my.tourism.currency.list

import android.content.Context
import my.tourism.app.TourismApplication
import my.tourism.config.Action
import my.tourism.exchange.api.ApiClient
import my.tourism.exchange.api.ExchangeApi
import my.tourism.exchange.model.CurrencyItem
import my.tourism.exchange.model.CurrencyPair
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.ExchangeSelection
import my.tourism.exchange.model.PaymentIdentity
import my.tourism.wallet.storage.WalletStore
import javax.inject.Inject
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class CurrencyRepository {

    /**
     * Holds the rate request in flight so requestRate can cancel it before starting another.
     */
    private var subscription: Subscription? = null
    private val api: ExchangeApi = ApiClient().createApi()
    private var currencies: ExchangeSelection? = null

    lateinit var action: Action
    @Inject
    lateinit var context: Context

    val rateSubject: PublishSubject<ExchangeEstimate> = PublishSubject.create()
    val errorSubject: PublishSubject<Any> = PublishSubject.create()

    init {
        TourismApplication.getAppComponent().injectCurrencyRepository(this)
    }

    // Created after injection, since it needs the context
    private val storage: WalletStore = WalletStore(context)

    private fun fetchUid(): Observable<String> {

        val uid = storage.uid

        if (uid != null)
            return Observable.just(uid)

        // The request carries the current time in hex, for example 255 ms since the epoch gives
        // "ff".
        val currentTime = java.lang.Long.toHexString(System.currentTimeMillis())
        val url = action.data?.inda?.pathGetId
        val observable = api.fetchPaymentId(url, currentTime)

        // Storing the id in doOnNext makes later calls return it at once without a network
        // request.
        return observable
                .map(UidExtractor)
                .doOnNext { id -> storage.uid = id }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Until the first selection has been emitted and cached, each call starts its own uid and
     * selection fetch.
     */
    fun getCurrencies(): Observable<ExchangeSelection> {

        val currencies = this.currencies

        return if (currencies != null)
            Observable.just(currencies)
        else
            fetchUid()
                    .flatMap { uid ->
                        fetchCurrencies(uid)
                    }
                    .doOnNext { selection ->
                        this.currencies = selection
                    }
    }

    fun getCurrencyPairs(): Observable<CurrencyPair> = getCurrencies()
            .map(PairMapper)

    fun fetchRate(amount: String): Observable<ExchangeEstimate> {
        // Each call reads selectedInput and selectedOutput from the cached selection at the moment
        // it runs.
        return getCurrencies()
                .flatMap { selection ->

                    val input = selection.inputs[selection.selectedInput]
                    val output = selection.outputs[selection.selectedOutput]

                    val url = action.data?.inda?.pathPrice
                    // getCurrencies only emits after fetchUid has stored a uid, so storage.uid is
                    // expected to be set here.
                    val uid: String = storage.uid!!

                    api.estimateExchange(url, uid, input.code, output.code, amount)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())

                }
    }

    /**
     * The selector works on the cached object itself and returns it, so the same instance stays
     * cached and is passed on.
     */
    fun selectInput(currency: CurrencyItem): Observable<ExchangeSelection> =
            getCurrencies()
                    .map(InputSelector(currency))


    fun selectOutput(currency: CurrencyItem): Observable<ExchangeSelection> =
            getCurrencies()
                    .map(OutputSelector(currency))

    /**
     * Without an argument the estimate is asked for the amount "1000". Unsubscribing first means
     * only the latest request can still push into rateSubject, so a slow earlier reply cannot
     * overwrite a newer one.
     */
    fun requestRate(amount: String = "1000") {

        subscription?.unsubscribe()
        subscription = fetchRate(amount)
                .subscribe(
                        { value -> rateSubject.onNext(value) },
                        { error -> errorSubject.onNext(error) }
                )
    }

    private fun fetchCurrencies(uid: String): Observable<ExchangeSelection> {

        val url = action.data?.inda?.pathCurrencies
        val observable = api.fetchSelection(url, uid)

        // Each fetched selection has refresh called on it before getCurrencies caches it.
        return observable
                .doOnNext(ClearSelection)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


    private class InputSelector(private val currency: CurrencyItem) : Func1<ExchangeSelection, ExchangeSelection> {
        override fun call(selection: ExchangeSelection): ExchangeSelection {

            return select(selection)
        }

        private fun select(selection: ExchangeSelection): ExchangeSelection {
            selection.selectInput(currency)
            return selection
        }
    }

    internal class OutputSelector(private val currency: CurrencyItem) : Func1<ExchangeSelection, ExchangeSelection> {
        override fun call(selection: ExchangeSelection): ExchangeSelection {
            return select(selection)
        }

        private fun select(selection: ExchangeSelection): ExchangeSelection {
            selection.selectOutput(currency)
            return selection
        }
    }

    /**
     * The !! makes a response without an id fail the uid stream, which getCurrencies passes on as
     * an error.
     */
    internal object UidExtractor : Func1<PaymentIdentity, String> {
        override fun call(paymentIdentity: PaymentIdentity): String
                = paymentIdentity.id!!
    }

    internal object PairMapper : Func1<ExchangeSelection, CurrencyPair> {
        override fun call(selection: ExchangeSelection): CurrencyPair = selection.currentPair
    }

    internal object ClearSelection : Action1<ExchangeSelection> {
        override fun call(selection: ExchangeSelection) {
            selection.refresh()
        }
    }
}
