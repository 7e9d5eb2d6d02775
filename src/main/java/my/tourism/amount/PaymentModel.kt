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
import n.k_2
import rx.schedulers.Schedulers
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Holds one payment form's state. setPayment and selectPair must run before options, applyAmount
 * or any request; action and pair are lateinit and throw until set.
 */
class PaymentModel {

    @Inject lateinit var context: Context

    private var priceSubscription: k_2? = null
    private var walletSubscription: k_2? = null
    lateinit var action: Action
    lateinit var pair: CurrencyPair
    lateinit var amount: String
    lateinit var address: String
    private var note: String? = null
    private val api: ExchangeApi = ApiClient().createApi()

    val priceSubject = n.q.a.b0<ExchangeEstimate>()
    val errorSubject = n.q.a.b0<Any>()
    val amountSubject = n.q.a.b0<String>()
    val addressSubject = n.q.a.b0<String>()
    val walletSubject = n.q.a.b0<WalletCheckResult?>()

    private val sessionStore: WalletStore

    private var optionsLoader: SavedWalletRepository

    init {
        TourismApplication
                .getAppComponent()
                .inject(this)

        // Must follow inject: context is lateinit and unset until then.
        sessionStore = WalletStore(context)

        // Typed input is debounced before it reaches the API.
        amountSubject
                .i(500, TimeUnit.MILLISECONDS)
                .S({ requestPrice(it) })

        addressSubject
                .i(500, TimeUnit.MILLISECONDS)
                .S({ requestWallet(it) })

        // Built after sessionStore, which it wraps.
        optionsLoader = SavedWalletRepository(sessionStore)
    }

    val options
        get() = optionsLoader.filterWallets(
                pair.output.symbol
        )

    fun submit() {
        val symbol = pair.output.symbol
        optionsLoader.addWallet(
                symbol,
                address,
                note
        )
    }

    /**
     * The amount is stored even when it is out of range. Both bounds are inclusive: with min 10
     * and max 100, 10 and 100 pass and 100.01 fails.
     */
    fun applyAmount(amount: BigDecimal): Boolean {
        this.amount = amount.toString()
        return amount >= pair.input.minAmount &&
               amount <= pair.input.maxAmount
    }

    private fun fetchWallet(address: String)
            : n.d<WalletCheckResult> {
        val path = action.data?.inda?.pathCheckWallet
        // A null output symbol is sent as an empty string here, unlike fetchPrice.
        val output = pair.output.symbol ?: ""
        return api.checkWallet(path, output, address)
                .U(Schedulers.io())
                .H(n.l.b.a.b())
    }

    private fun fetchPrice(amount: String)
            : n.d<ExchangeEstimate> {
        return api.getPrice(
                action.data?.inda?.pathPrice,
                sessionStore.storedValue!!,
                pair.input.symbol,
                pair.output.symbol,
                amount
        )
                .U(Schedulers.io())
                .H(n.l.b.a.b())
    }

    private fun requestPrice(amount: String) {
        // Only the latest price request is kept in priceSubscription; the earlier handle gets e()
        // first.
        priceSubscription?.e()
        priceSubscription = fetchPrice(amount).T({
            priceSubject.onNext(it)
        }) {
            errorSubject.onNext(it)
        }
    }

    private fun requestWallet(address: String) {
        // Recorded before the check, so submit and createPayment use the last typed address even
        // if the check fails.
        this.address = address
        walletSubscription?.e()
        walletSubscription = fetchWallet(address).T({
            walletSubject.onNext(it)
        }) {
            // A failed check emits null, the same as no result; it never reaches errorSubject.
            walletSubject.onNext(null)
        }
    }

    fun createPayment(): n.d<Action> {
        return api.getPayment(
                action.data?.inda?.pathPay,
                sessionStore.storedValue!!,
                pair.input.symbol,
                pair.output.symbol,
                amount,
                address,
                action.data?.inda?.textPayTitle
        )
                .U(Schedulers.io())
                .H(n.l.b.a.b())
    }

    fun selectOption(option: SavedWallet) {
        optionsLoader.removeWallet(option)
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
