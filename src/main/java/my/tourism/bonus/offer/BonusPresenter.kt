/*
 * Presents a list of bonus records and runs one timed countdown before a record with a
 * progressTime joins the list. addItem either adds a record at once or stores it as the active
 * item. Each timer tick reaches onTick, which sends a percent or null through progressSubject to
 * the listener registered in subscribeProgress, and finishes the record when its time is up.
 * collect credits an offer's rewards to the repository's MinerStorage, counts rewarded-video views
 * and reloads the list. The timer is only created in load, so load must run before addItem,
 * subscribeProgress or stopProgress.
 */
package my.tourism.bonus.offer

import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.offer.model.BonusRecord
import my.tourism.offer.model.Offer
import my.tourism.util.InactivityTimer
import rx.Subscription
import rx.subjects.PublishSubject

class BonusPresenter : ListPresenter<BonusRecord>() {
    /**
     * Carries a percent below 100 while a record counts down, and null when none is active; a
     * PublishSubject does not replay, which is why subscribeProgress pushes a first value itself.
     */
    private val progressSubject: PublishSubject<Int?> = PublishSubject.create()

    lateinit var timer: InactivityTimer
    /**
     * Set together with activeItem in startTimer and cleared together once the item finishes;
     * onTick only checks it for null.
     */
    private var startedAt: Long? = null
    private var activeItem: BonusRecord? = null
    private var subscription: Subscription? = null

    /**
     * Counts a rewarded-video view against its limit. Returns false for other offers. Returns true
     * when there is no limit, or when the hashrate target reaches the limit after the increment;
     * the count then restarts at 0. For example, limit 3 and target 2 become 3, so it returns true
     * and resets to 0.
     */
    private fun advanceCycle(offer: Offer): Boolean {
        if (!offer.isRewardedVideo()) return false

        val limit: Long = offer.rewardedData?.count ?: return true

        balance.setHashrateTarget(balance.getHashrateTarget() + 1)
        // The cloud bonus grows on every counted view and, unlike the hashrate target, is not
        // reset here.
        balance.setCloudBonus(balance.getCloudBonus() + 1)

        val limitReached: Boolean = balance.getHashrateTarget() >= limit
        if (limitReached) {
            balance.setHashrateTarget(0)
        }
        return limitReached
    }

    private fun startTimer(record: BonusRecord) {
        timer.reset()
        startedAt = System.currentTimeMillis()
        activeItem = record
    }

    fun subscribeProgress(listener: ((Int?) -> Unit)) {
        subscription = progressSubject.subscribe(TimerCallback(listener))
        progressSubject.onNext( if (startedAt != null) 0 else null)
        timer.resume()
    }

    fun stopProgress() {
        subscription?.unsubscribe()
        subscription = null
        timer.pause()
    }

    fun clear() {
        model.refresh()
    }

    override fun createRepository(): ItemsSupplier<BonusRecord> {
        return BonusOffersPresenter()
    }

    override fun load() {
        this.timer = InactivityTimer()
        timer.unitMs = 1
        timer.onTick = ::onTick
    }

    fun setActive(reload: Boolean) {
        model.commitInstallResults()
        if (reload) loadItems()
    }

    fun getAccumulated(): Long {
        return model.pendingBonus
    }

    /**
     * The cast throws if createRepository ever returns a different type, and every accessor here
     * reads through it.
     */
    val model: BonusOffersPresenter
        get() = getRepository() as BonusOffersPresenter

    fun getStats(): RemoteConfig {
        return model.data
    }

    fun getCounter(): Long {
        return model.pendingCoins
    }

    val balance: MinerStorage
        get() = model.prefs

    private fun finishItem(record: BonusRecord) {
        val offer = record.task

        if (offer.isClick()) {
            model.setPendingPackage(offer)
        }

        // super.addItem skips this class's override, which would otherwise send a timed record
        // back into startTimer.
        super.addItem(record)

        if (offer.isAppDirect()) {
            model.markDirectInstall(offer)
        }
    }

    override fun addItem(record: BonusRecord) {
        if (record.task.progressTime == null) finishItem(record) else startTimer(record)
    }

    // Publishes the progress of the active item in percent and finishes the item once its time is up.
    private fun onTick(elapsed: Long) {
        val started: Long? = startedAt
        val item: BonusRecord? = activeItem
        val duration: Long? = item?.task?.progressTime

        if (started == null || duration == null) {
            progressSubject.onNext(null)
        } else {
            if (elapsed >= duration) {
                progressSubject.onNext(null)
                // activeItem is non-null here because duration was read from it; both fields are
                // cleared afterwards, so later ticks emit null until another timed record starts.
                finishItem(activeItem!!)
                activeItem = null
                startedAt = null
            } else {
                // Multiplying before dividing keeps integer precision: elapsed 1250 of 5000 gives
                // 125000 / 5000 = 25, where 1250 / 5000 * 100 would give 0.
                val percent = (elapsed * 100 / duration).toInt()
                progressSubject.onNext(percent)
            }
        }
    }

    fun collect(offer: Offer) {
        model.scheduleExpiry(offer)

        // A null reward counts as 0 and leaves that value unchanged.
        balance.setBalance(balance.getBalance().plus( offer.calculateBalanceReward(balance) ?: 0L))
        balance.setCloudHashrate(balance.getCloudHashrate().plus( offer.calculateHashrateReward(balance) ?: 0L))

        if (advanceCycle(offer)) {
            balance.setReferrerId(offer.id)
            offer.saveDayToProfile(balance)
        }

        balance.trackSpend(null, offer)

        loadItems()
    }
}
