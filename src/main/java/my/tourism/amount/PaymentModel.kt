/*
 * Holds the inputs of one currency payment and turns typed amount and address text into exchange
 * API calls whose results go out through subjects. Text pushed into amountSubject and
 * addressSubject reaches requestPrice and requestWallet after the debounce; each call runs on the
 * IO scheduler and publishes on the main thread. setPayment and selectPair must run first, since
 * every request reads the lateinit action and pair. Saved wallets are grouped by output currency
 * code.
 */
package my.tourism.amount

import android.content.Context
import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.config.Action
import my.tourism.exchange.api.ApiClient
import my.tourism.exchange.api.ExchangeApi
import my.tourism.exchange.model.CurrencyPair
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.SavedWallet
import my.tourism.exchange.model.SavedWalletRepository
import my.tourism.exchange.model.WalletCheckResult
import my.tourism.wallet.storage.WalletStore
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class PaymentModel {

    @Inject lateinit var context: Context

    private var priceSubscription: Subscription? = null
    private var walletSubscription: Subscription? = null
    lateinit var action: Action
    lateinit var pair: CurrencyPair
    /**
     * Set by applyAmount and read by createPayment; reading it before applyAmount has run throws.
     */
    lateinit var amount: String
    /**
     * Assigned only in requestWallet, so saveWallet and createPayment use the last debounced
     * address.
     */
    lateinit var address: String
    private var note: String? = null
    private val api: ExchangeApi = ApiClient().createApi()

    val priceSubject = PublishSubject.create<ExchangeEstimate>()
    val errorSubject = PublishSubject.create<Any>()
    val amountSubject = PublishSubject.create<String>()
    val addressSubject = PublishSubject.create<String>()
    /**
     * A failed check is published as null rather than as an error, so subscribers just see a
     * cleared state.
     */
    val walletSubject = PublishSubject.create<WalletCheckResult?>()

    private val walletStore: WalletStore

    private var walletRepository: SavedWalletRepository

    init {
        TourismApplication
                .getAppComponent()
                .injectPaymentModel(this)

        walletStore = WalletStore(context)

        // Typed input is debounced before it reaches the API.
        amountSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe({ requestPrice(it) })

        addressSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe({ requestWallet(it) })

        // Built after walletStore, which it wraps.
        walletRepository = SavedWalletRepository(walletStore)
    }

    /**
     * Reading this before selectPair throws, because pair is lateinit.
     */
    val options
        get() = walletRepository.filterWallets(
                pair.output.code
        )

    fun saveWallet() {
        val symbol = pair.output.code
        walletRepository.addWallet(
                symbol,
                address,
                note
        )
    }

    /**
     * Bounds are inclusive and compared with compareTo, so scale is ignored. With min 10 and max
     * 100, 10.0 and 100 pass, and 100.01 fails. The amount is stored even when it is out of range.
     */
    fun applyAmount(amount: BigDecimal): Boolean {
        this.amount = amount.toString()
        return amount >= pair.input.min &&
               amount <= pair.input.max
    }

    private fun fetchWallet(address: String)
            : Observable<WalletCheckResult> {
        val path = action.data?.inda?.pathCheckWallet
        // A missing output code is sent as an empty string rather than null.
        val output = pair.output.code ?: ""
        return api.checkWallet(path, output, address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun fetchPrice(amount: String)
            : Observable<ExchangeEstimate> {
        // Requires walletStore.uid to be set, because the !! throws otherwise; createPayment has
        // the same requirement.
        return api.estimateExchange(
                action.data?.inda?.pathPrice,
                walletStore.uid!!,
                pair.input.code,
                pair.output.code,
                amount
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun requestPrice(amount: String) {
        // Only the latest price request is kept in priceSubscription; the earlier one is
        // unsubscribed first.
        priceSubscription?.unsubscribe()
        // Errors go to errorSubject, so a failed estimate never terminates priceSubject for its
        // subscribers.
        priceSubscription = fetchPrice(amount).subscribe({
            priceSubject.onNext(it)
        }) {
            errorSubject.onNext(it)
        }
    }

    private fun requestWallet(address: String) {
        this.address = address
        walletSubscription?.unsubscribe()
        walletSubscription = fetchWallet(address).subscribe({
            walletSubject.onNext(it)
        }) {
            walletSubject.onNext(null)
        }
    }

    /**
     * The arguments are read now, but the request is only sent when the caller subscribes.
     */
    fun createPayment(): Observable<Action> {
        return api.createPayment(
                action.data?.inda?.pathPay,
                walletStore.uid!!,
                pair.input.code,
                pair.output.code,
                amount,
                address,
                action.data?.inda?.textPayTitle
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun removeWallet(wallet: SavedWallet) {
        walletRepository.removeWallet(wallet)
    }

    fun setNote(note: String?) {
        this.note = note
    }

    fun selectPair(pair: CurrencyPair) {
        this.pair = pair
    }

    fun setPayment(action: Action) {
        this.action = action
    }
}
