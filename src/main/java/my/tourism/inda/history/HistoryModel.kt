/*
 * Fetches transaction history for this device's payment id. getItems first resolves the id, taking
 * it from WalletStore when one is cached or otherwise requesting a new one and saving it. It then
 * requests the transactions with that id. Both request paths come from action, so
 * HistoryPresenter.setAction must set it before getItems runs; if it is not set, the paths are
 * null.
 */
package my.tourism.inda.history

import android.content.Context
import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.config.Action
import my.tourism.exchange.api.ApiClient
import my.tourism.exchange.api.ExchangeApi
import my.tourism.exchange.model.PaymentIdentity
import my.tourism.exchange.model.TransactionRecord
import my.tourism.wallet.storage.WalletStore
import my.tourism.ui.base.list.ItemsSupplier
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class HistoryModel : ItemsSupplier<TransactionRecord>() {
	
	@Inject
	lateinit var context: Context
	/**
	 * Set by HistoryPresenter before loading. Its inda section supplies pathHistory, pathGetId and
	 * textPayTitle.
	 */
	var action: Action? = null
	
	private val api: ExchangeApi = ApiClient().createApi()
	
	init {
		TourismApplication.getAppComponent().injectHistoryModel(this)
	}
	
	/**
	 * Must come after the init block, because it reads the injected context; property initializers
	 * and init blocks run in declaration order.
	 */
	private val uidStorage: WalletStore = WalletStore(context)
	
	override fun getItems(): Observable<List<TransactionRecord>> {
		
		return resolveUid()
			.flatMap {
				val path = action?.data?.inda?.pathHistory
				val toAccount = action?.data?.inda?.textPayTitle
				// textPayTitle is passed as the account argument of the history request.
				api.fetchTransactions(path, it, toAccount)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
			}
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
	}
	
	private fun resolveUid(): Observable<String> {
		val stored = uidStorage.uid
		return if (stored != null) {
			Observable.just(stored)
		} else {
			// Current time in milliseconds as lowercase hex, so 1700000000000 becomes
			// "18bcfe56800".
			val timeHex = java.lang.Long.toHexString(System.currentTimeMillis())
			val path = action?.data?.inda?.pathGetId
			return api.fetchPaymentId(path, timeHex)
				.map(UidExtractor)
				.doOnNext { uidStorage.uid = it }
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
		}
	}
	
	internal object UidExtractor : Func1<PaymentIdentity, String> {
		
		override fun call(identity: PaymentIdentity): String {
			// A null id throws here, and the stream ends with that error instead of emitting.
			return identity.id!!
		}
	}
}
