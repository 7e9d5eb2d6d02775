/*
 * Builds the bonus offer records for a list and tracks which offers have been completed or
 * reverted so their rewards can be applied later. getItems loads offers (from the network at most
 * once per bonusLoadDelay, otherwise from the stored tasks, or from the config's bonuses when
 * there is no URL), may fetch a referral count, and reapplies each time-and-day value. It then
 * runs refresh and filters to visible offers before building records. refresh fills the shared
 * installedOffers, cancelledOffers, pendingBonus and pendingCoins. commitInstallResults then saves
 * statuses, adds the pending totals to balance and hashrate, and clears that state, so it only
 * applies what the last refresh gathered.
 */
package my.tourism.bonus.offer

import android.content.Context
import javax.inject.Inject
import kotlin.math.abs
import my.tourism.api.TourismApi
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.offer.model.BonusRecord
import my.tourism.offer.model.Offer
import my.tourism.ui.base.list.ItemsSupplier
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import unnamed.EventReporter

class BonusOffersPresenter : ItemsSupplier<BonusRecord>() {
    @Inject
    lateinit var configHolder: SessionStore

    @Inject
    lateinit var preferences: AppPrefs

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var api: TourismApi

    val prefs: MinerStorage
        get() = preferences.repository

    /**
     * Never null: falls back to a default RemoteConfig when the session or its data is missing.
     */
    val data: RemoteConfig
        get() {
            val config = configHolder.session
            return config?.data?.miner ?: RemoteConfig()
        }

    private val userDays: Long?
        get() = configHolder.session?.userDays

    /**
     * Replaced by each emission of getItems; refresh sees an empty list until the first load.
     */
    private var offerList: ArrayList<Offer>? = null
    private var pendingPackage: String? = null
    private var currentOffer: Offer? = null
    val currentPackage: String?
        get() = currentOffer?.id
    /**
     * Net balance change gathered by refresh; it can go negative when removed apps subtract their
     * earlier reward.
     */
    var pendingBonus: Long = 0
        private set
    var pendingCoins: Long = 0
        private set
    /**
     * Filled by refresh, then consumed and cleared by commitInstallResults.
     */
    private val installedOffers: MutableList<Offer> = ArrayList()
    private val cancelledOffers: MutableList<Offer> = ArrayList()

    /**
     * Each offer's level is updated from storage before its record is built; the deposit looked up
     * by id may be null.
     */
    private fun createItems(offers: List<Offer>): List<BonusRecord> {
        val bonuses = prefs.readBonuses()
        val result = ArrayList<BonusRecord>()
        val deposits = prefs.getDeposits()
        for (offer in offers) {
            val timeout = bonuses[offer.id]
            if (timeout == null) {
                System.currentTimeMillis()
            }
            offer.updateCurrentLevel(prefs)
            val record = BonusRecord.createTaskView(data, offer, prefs, deposits[offer.id])
            result.add(record)
        }
        return result
    }

    private fun fetchOffers(): Observable<List<Offer>> {
        val data = data
        val bonusesUrl = data.bonusesUrl
        if (bonusesUrl != null) {
            // abs makes a stored load time in the future count as elapsed too; e.g. delay 60000
            // and last load 10000 ms ago or ahead returns the stored tasks.
            return if (abs(System.currentTimeMillis() - prefs.getLastOffersLoad()) > data.bonusLoadDelay) {
                api.offersList(bonusesUrl)
                        .doOnNext { offers ->
                            for (offer in offers) {
                                offer.promoData.startTimer()
                            }
                            // Cache and timestamp are written only on success; on error the stored
                            // tasks are emitted and the old timestamp stays, so the next call
                            // tries the network again.
                            prefs.writeTasks(offers)
                            prefs.setLastOffersLoad(System.currentTimeMillis())
                        }
                        .onErrorResumeNext { Observable.just(prefs.getTasks()) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            } else {
                Observable.just(prefs.getTasks())
            }
        }
        // With no bonuses URL the config's own list is used and nothing is cached.
        return Observable.just(data.bonuses)
    }

    private fun offers(): Observable<List<Offer>> {
        // The ref count request runs once per loaded list, before the offers are combined.
        val offers = fetchOffers().flatMap { syncRefCount(it) }
        // An error in the time stream becomes one null value, so combineLatest can still emit and
        // setTimeAndDay receives null.
        val start = preferences.observeTimeAndDay().onErrorReturn(NullOnError)
        // Emits again whenever either source emits, reapplying the new time-and-day to the same
        // list objects in place.
        return Observable.combineLatest(
                offers, start
        ) { list, timeAndDay ->
            applyRemaining(list, timeAndDay)
            list
        }
    }

    /**
     * When several offers carry a refPath, the last one in the list is used.
     */
    private fun syncRefCount(offers: List<Offer>): Observable<List<Offer>> {
        val offersObservable = Observable.just(offers)
        var refPath: String? = null
        for (offer in offers) {
            val data = offer.inviteData
            if (data != null) {
                val code = data.refPath
                if (code != null) {
                    refPath = code
                }
            }
        }
        return if (refPath != null) {
            // The count is stored only when the request succeeds; the -1 from MinusOneOnError
            // comes after doOnNext and is not stored. The count is then swapped for the unchanged
            // offer list.
            api.idRefCount(refPath, preferences.appUser.id)
                    .doOnNext { refCount -> preferences.setIdRefCount(refCount) }
                    .onErrorResumeNext(MinusOneOnError)
                    .flatMap(ConstantObservable(offersObservable))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            offersObservable
        }
    }

    private fun applyRemaining(offers: List<Offer>, data: Long?) {
        for (item in offers) {
            item.setTimeAndDay(data, prefs)
        }
    }

    /**
     * These stored values are read once when getItems is called, not again for each emission.
     */
    public override fun getItems(): Observable<List<BonusRecord>> {
        val repo = preferences
        val currTimes = repo.offerDates
        val refCount = repo.idRefCount
        val isEmulator = repo.isEmulator
        val selfCode = prefs.getSelfCode()
        val lastClickId = prefs.getLastClickId()
        val lastPollfishId = prefs.getRewardToken()
        val lastRewardId = prefs.getLastRewardId()
        return offers()
                .doOnNext { offers ->
                    for (offer in offers) {
                        val state = prefs.getSeriesValue(offer.category)
                        offer.upgradeValue = state
                    }
                    // refresh runs before filtering, so pending rewards cover every loaded offer,
                    // including ones that end up hidden.
                    offerList = ArrayList(offers)
                    refresh()
                }
                .map { offers ->
                    offers.filter {
                        it.isVisible(
                                context,
                                userDays,
                                currTimes[it.id],
                                refCount,
                                selfCode,
                                lastClickId,
                                lastPollfishId,
                                lastRewardId,
                                isEmulator,
                                prefs
                        )
                    }
                }
                .map { records ->
                    createItems(records)
                }
    }

    /**
     * Cancelled offers are removed first, so if refresh put an offer in both lists, an app-direct
     * install status written afterwards is the one saved.
     */
    fun commitInstallResults() {
        val packages = preferences.offers
        val timestamps = preferences.offerDates
        for (uninstalled in cancelledOffers) {
            EventReporter.logEvent("BONUS_APP_DIRECT_INSTALL CANCELLED(" + (uninstalled.id ?: "null") + ")")
            packages.remove(uninstalled.id)
            timestamps.remove(uninstalled.id)
        }
        for (installed in installedOffers) {
            // Only the first matching branch applies to an offer; the app-direct branch also needs
            // a non-null id.
            if (installed.id != null && installed.isAppDirect()) {
                EventReporter.logEvent("BONUS_APP_DIRECT_INSTALL INSTALLED(" + (installed.id ?: "null") + ")")
                packages[installed.id] = Offer.STATUS_INSTALLED
                timestamps[installed.id] = System.currentTimeMillis()
            } else if (installed.isInvite()) {
                prefs.setReferralsCompleted(true)
            } else if (installed.isClick()) {
                pendingPackage = null
                prefs.setLastClickId(installed.id)
            } else if (installed.isPollfish()) {
                currentOffer = null
                prefs.setRewardToken(installed.id)
            }
        }
        cancelledOffers.clear()
        installedOffers.clear()
        preferences.saveOffers(packages)
        preferences.saveOfferDates(timestamps)
        // A negative pending total lowers the balance.
        if (pendingBonus != 0L) {
            prefs.setBalance(prefs.getBalance() + pendingBonus)
        }
        if (pendingCoins != 0L) {
            prefs.setCloudHashrate(prefs.getCloudHashrate() + pendingCoins)
        }
        // Reset so a second commit without a new refresh adds nothing.
        pendingBonus = 0
        pendingCoins = 0
    }

    /**
     * The clicked status is what a later refresh reads as this offer's state.
     */
    fun markDirectInstall(offer: Offer) {
        if (offer.id != null) {
            val repo = preferences
            val items = repo.offers
            items[offer.id] = Offer.STATUS_CLICKED
            repo.saveOffers(items)
        }
    }

    fun setPendingPackage(offer: Offer) {
        pendingPackage = offer.id
    }

    /**
     * Stores an absolute expiry time: repeatDelay 3600000 at time T stores T+3600000. Nothing is
     * written when the delay is 0 or less or the id is null.
     */
    fun scheduleExpiry(offer: Offer) {
        if (offer.repeatDelay > 0 && offer.id != null) {
            val repo = prefs
            val records = repo.readBonuses()
            records[offer.id] = offer.repeatDelay + System.currentTimeMillis()
            repo.writeBonuses(records)
        }
    }

    /**
     * Recomputes all pending state from offerList, discarding whatever an uncommitted earlier
     * refresh gathered.
     */
    fun refresh() {
        val repo = prefs
        val isReferralDone = repo.isReferralDone()
        val refCount = preferences.idRefCount
        val offers = preferences.offers
        val dates = preferences.offerDates
        installedOffers.clear()
        cancelledOffers.clear()
        pendingBonus = 0
        pendingCoins = 0
        for (offer in offerList.orEmpty()) {
            // An offer that passes the app limit for its date is forced to completed before the
            // completion check below.
            if (offer.id != null && offer.isAppLimitOk(dates[offer.id])) {
                offers[offer.id] = Offer.STATUS_COMPLETED
            }
            val state = offers[offer.id]
            if (offer.isCompletedFor(
                            state,
                            context,
                            isReferralDone,
                            refCount,
                            pendingPackage,
                            currentPackage
                    )
            ) {
                // A null reward counts as 0.
                pendingBonus += offer.calculateBalanceReward(repo) ?: 0L
                pendingCoins += offer.calculateHashrateReward(repo) ?: 0L
                installedOffers.add(offer)
            }
            val actual = offers[offer.id]
            // A removed app subtracts its earlier calculated reward; an offer can land in both
            // lists within the same pass.
            if (offer.isAppRemoved(actual, context)) {
                pendingBonus -= offer.getCalculatedBalance() ?: 0L
                pendingCoins -= offer.getCalculatedHashrate() ?: 0L
                cancelledOffers.add(offer)
            }
        }
        // Saves the statuses, including the completed overrides set above.
        preferences.saveOffers(offers)
    }

    /**
     * Runs after the field initializers above; the lateinit fields throw if read before this
     * injection.
     */
    init {
        TourismApplication.getAppComponent().injectBonusOffersPresenter(this)
    }
}
