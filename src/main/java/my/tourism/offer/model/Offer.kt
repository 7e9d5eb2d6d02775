/*
 * Models one earnable offer read from JSON with Gson, and decides whether it is shown, when it
 * comes back, and how much hashrate or balance it pays. The type string picks which nested data
 * block applies in the visibility, completion and display text checks. setTimeAndDay turns a
 * timestamp into a period index; saveDayToProfile stores that index per type in MinerStorage, and
 * isDayMatching, getTimeUntilAvailable and isVisible read it back. Reward methods first refresh
 * currentLevel through TaskKeys, then use the level's values or a cached pick from the min/max
 * range, and write the upgrade they used into upgradeValue, which getHashrate and getBalance later
 * read as a floor.
 */
package my.tourism.offer.model

import android.content.Context
import android.text.format.DateUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.data.helper.LevelRange
import my.tourism.util.AppUtils2
import my.tourism.util.TaskKeys
import my.tourism.util.decodeText
import kotlin.random.Random

/**
 * Every property has an initializer, so the class has a no-argument constructor and Gson starts
 * from these defaults, keeping them for keys missing in the JSON.
 */
class Offer {

    @SerializedName("id") val id: String? = null
    @SerializedName("name") val name: String? = null
    @SerializedName("type") val type: String? = null
    @SerializedName("icon") val icon: String? = null
    @SerializedName("category") val category: String? = null
    @SerializedName("t") val test: Long? = null
    @SerializedName("hashrate") private val hashrate: Long? = null
    @SerializedName("balance") private val balance: Long? = null
    @SerializedName("balance_min") val balanceMin: Long? = null
    @SerializedName("hashrate_min") val hashrateMin: Long? = null
    @SerializedName("balance_max") val balanceMax: Long? = null
    @SerializedName("hashrate_max") val hashrateMax: Long? = null
    @SerializedName("max_days") private val maxDays: Long? = null
    @SerializedName("min_days") private val minDays: Long? = null
    @SerializedName("rc") val refCounts: Long? = null
    @SerializedName("rp") val refPercent: Long? = null
    @SerializedName("is_balance") val isBalance: Boolean? = null
    @SerializedName("is_percent") val isPercent: Boolean = false
    @SerializedName("is_deposit") val isDeposit: Boolean = false
    @SerializedName("use_server_time") private val useServerTime: Boolean = false
    @SerializedName("show_timer") private val showTimer: Boolean = false
    @SerializedName("wait_day_by_id") private val waitDayById: Boolean = false
    /**
     * Number of periods a day is split into: the default 1 makes a period one day, while 4 makes
     * it six hours.
     */
    @SerializedName("times_a_day") private val timesADay: Long = 1
    @SerializedName("is_task") val isTask: Boolean = true // по умолчанию все поинты - задачи
    @SerializedName("timer_on_button") val timerOnButton: Boolean = false

    @SerializedName("level_type") val levelType: String? = null
    @SerializedName("launch_text") val launchText: String? = null
    @SerializedName("upgrade_button") private val upgradeButton: String? = null
    @SerializedName("upgrade_info") private val upgradeInfo: String? = null
    @SerializedName("upgrade_success_message") val upgradeSuccessMessage: String? = null
    @SerializedName("text_not_available") val textNotAvailable: String? = null

    @SerializedName("item_state") val itemState: LevelRange = LevelRange()
    /**
     * Set only by updateCurrentLevel and upgradeLevel, and null until one of them runs; the reward
     * and upgrade methods treat null as having no level.
     */
    var currentLevel: Level? = null
        private set
    /**
     * Rewritten by each reward calculation with the upgrade it used, or 0 when there was none;
     * getHashrate and getBalance read it as a floor.
     */
    @SerializedName("upgrade_value") var upgradeValue: Long = 0

    @SerializedName("repeat_count") private val repeatCount: Long = -1
    @SerializedName("repeat_delay") val repeatDelay: Long = -1

    @SerializedName("progress_color") val progressColor: String? = null
    @SerializedName("progress_time") val progressTime: Long? = null

    @SerializedName("promo_data") val promoData: PromoData = PromoData()

    @SerializedName("only_refs") private val onlyRefs: ArrayList<String> = ArrayList()
    @SerializedName("except_refs") private val exceptRefs: ArrayList<String> = ArrayList()

    // вкл / выкл использование на устройстве \ эмуляторе
    @SerializedName("for_emulator") private val forEmulator: Boolean = true
    @SerializedName("for_device") private val forDevice: Boolean = true

    /**
     * Candidate levels that findMatchingUpgrade searches for the next upgrade.
     */
    @SerializedName("udl") val unitDependentLevels: ArrayList<Level> = ArrayList()

    @SerializedName("description") val description : String? = null

    @SerializedName("rcr") val refCountsReward: Long? = null

    @SerializedName("rd") private var rD: String? = null

    /**
     * rewarded_data wins when present. Any exception while decoding or parsing rd yields null
     * instead of propagating, so getDisplayText then gives an empty hint.
     */
    val rewardedData: BonusLimit?
            get() {
                return try { // если rewarded_data нет, разбираем закодированное поле rd
                    rewData ?: Gson().fromJson(decodeText(rD), BonusLimit::class.java)
                } catch (e: Exception) {
                    null
                }
            }

    @SerializedName("rewarded_data") private var rewData: BonusLimit? = null

    @SerializedName("app_data") val appData: AppData? = null
    @SerializedName("offertoro_data") val offerToroData: OfferToroData? = null
    @SerializedName("pollfish_data") val pollfishData: PollfishData? = null
    @SerializedName("theoremreach_data") val theoremReachData: TheoremReachData? = null
    @SerializedName("invite_data") val inviteData: InviteData? = null

    fun isInvite() = type == TYPE_INVITE
    fun isAppDirect() = type == TYPE_APP_DIRECT_INSTALL
    fun isRewardedVideo() = type == TYPE_REWARDED_VIDEO
    fun isClick() = type == TYPE_CLICK
    fun isOfferToro() = type == TYPE_OFFERTORO
    fun isPollfish() = type == TYPE_POLLFISH
    fun isTheoremReach() = type == TYPE_THEOREMREACH

    /**
     * Only the three survey types and rewarded video have hints. A missing data block gives an
     * empty string, while every other type gives null.
     */
    fun getDisplayText(): String? = when {
        isPollfish() -> pollfishData?.hint.orEmpty()
        isOfferToro() -> offerToroData?.hint.orEmpty()
        isTheoremReach() -> theoremReachData?.hint.orEmpty()
        isRewardedVideo() -> rewardedData?.hint.orEmpty()
        else -> null
    }

    fun setTimeAndDay(time: Long?, prefs: MinerStorage) {
        this.time = time
        // The stored time offset shifts where period boundaries fall; a null time leaves day null.
        val timeWithAdjustment: Long? = time?.plus(prefs.getTimeOffset())
        val periodMs = DateUtils.DAY_IN_MILLIS / timesADay
        // Example: with timesADay 2 the period is 12 h, so an adjusted time of 36 h is period 3.
        this.day = if (timeWithAdjustment != null) timeWithAdjustment / periodMs else null
    }

    /**
     * False without app data or a package id; otherwise the answer comes from
     * AppUtils2.isPackageInstalled with the application context.
     */
    private fun isAppInstalled(): Boolean {
        val data: AppData = appData ?: return false
        if (data.id == null) return false
        val context: Context = TourismApplication.getAppContext()
        return AppUtils2.isPackageInstalled(context, data.id)
    }

    /**
     * Stores the period under the type key, so all offers of one type share one stored day.
     * Nothing is written while day or type is null.
     */
    fun saveDayToProfile(prefs: MinerStorage) {
        val day: Long = this.day ?: return
        val type: String = this.type ?: return
        val days: HashMap<String, Long> = prefs.readMinerHistory()
        days[type] = day
        prefs.writeMinerHistory(days)
    }

    /**
     * Available when the stored day equals this offer's day. A rewarded video whose id differs
     * from the last rewarded id also counts, unless waitDayById requires waiting for the day.
     */
    private fun isAvailableFor(prefs: MinerStorage): Boolean {
        val id: String? = this.id
        if (isDayMatching(prefs)) return true
        if (isRewardedVideo() && id != null && prefs.getLastRewardId() != id) return !waitDayById
        return false
    }

    // время до следующего показа: от начала следующего периода по сохранённому дню (или по id)
    fun getTimeUntilAvailable(prefs: MinerStorage): Long {
        // The wait for an unavailable offer is the time offset, which the row subtracts again.
        val defaultWait: Long = prefs.getTimeOffset()
        // Without a time, an id or availability, the result is defaultWait.
        val time: Long = this.time ?: return defaultWait
        val id: String = this.id ?: return defaultWait
        if (!isAvailableFor(prefs)) return defaultWait
        return try {
            val savedDay: Long? = getSavedDay(prefs)
            // Start of the next period after the saved day, or after the id read as a period
            // number, minus time. The offset added here is removed on the next line. Example:
            // saved day 3, timesADay 2, time 40 h gives 48 h − 40 h = 8 h. A non-numeric id with
            // no saved day throws and falls back to defaultWait.
            val nextTime: Long = ((savedDay ?: id.toLong()) + 1L) * DateUtils.DAY_IN_MILLIS / timesADay - time + defaultWait
            nextTime - prefs.getTimeOffset()
        } catch (e: Exception) {
            defaultWait
        }
    }

    /**
     * Null when type is null or nothing was saved for it.
     */
    fun getSavedDay(prefs: MinerStorage): Long? {
        val type: String = this.type ?: return null
        val days: HashMap<String, Long> = prefs.readMinerHistory()
        return days[type]
    }

    // сохранённый день совпадает с днём оффера; если день не задан, то false
    fun isDayMatching(prefs: MinerStorage): Boolean {
        val day: Long = this.day ?: return false
        val storedDay = getSavedDay(prefs)
        return storedDay != null && storedDay == day
    }

    /**
     * With neither bound set, every day passes, even null; once a bound exists, a null day fails.
     * Example: min 3 and max 7 accept 3 to 7 inclusive.
     */
    private fun isDayInRange(currentDay: Long?): Boolean {
        val min: Long? = minDays
        val max: Long? = maxDays
        if (min == null && max == null) return true
        currentDay ?: return false

        val isOk1 = if (min == null) true else currentDay >= min
        val isOk2 = if (max == null) true else currentDay <= max
        return isOk1 && isOk2
    }

    /**
     * Per-mille progress from the level's cost to its nextCost. Example: cost 100, nextCost 300
     * and reward 200 give 500. Null without a level or a next cost.
     */
    fun calculateProgress(prefs: MinerStorage): Int? {
        val max: Long? = currentLevel?.nextCost
        if (max == null) return null
        val value: Long = TaskKeys.rewardFor(prefs, levelType)
        val min: Long = currentLevel?.cost ?: return null
        val progress: Long = value - min
        val maximum: Long = max - min
        return (1000.0 * (progress.toDouble() / maximum.toDouble())).toInt()
    }

    /**
     * TaskKeys.findItem picks the level from this offer and stored progress; both reward
     * calculations call this before reading currentLevel.
     */
    fun updateCurrentLevel(prefs: MinerStorage) {
        currentLevel = TaskKeys.findItem(this, prefs)
    }

    /**
     * Picks and caches the range value once. App offers take balanceMax if the package is
     * installed, else balanceMin. Pollfish offers return early without caching. Other offers draw
     * randomly from the range, but when either bound is missing they return getBalance() uncached.
     */
    fun getCalculatedBalance(): Long? {
        val hasAppData: Boolean = appData != null && appData.id != null
        if (calculatedBalance == null) {
            if (hasAppData) {
                calculatedBalance = if (isAppInstalled()) balanceMax else balanceMin
            }
            else if (isPollfish()) {
                // Completed surveys prefer the high end, uncompleted ones the low end, and an
                // unknown state gives 0.
                val isTrue: Boolean? = pollfishData?.completed
                return when (isTrue) {
                    true -> calculatedBalance ?: balanceMax ?: getBalance() ?: balanceMin
                    false -> balanceMin ?: getBalance() ?: balanceMax
                    null -> 0
                }
            }
            else {
                val max: Long = balanceMax ?: return getBalance()
                val min: Long = balanceMin ?: return getBalance()
                // Example: min 10 and max 20 give nextLong(10, 21), so any value from 10 to 20
                // inclusive.
                calculatedBalance = Random.nextLong(min.coerceAtMost(max + 1),
                    min.coerceAtLeast(max + 1))
            }
        }
        if (isPollfish()) {
            val isTrue: Boolean? = pollfishData?.completed
            return when (isTrue) {
                true -> calculatedBalance ?: balanceMax ?: getBalance() ?: balanceMin
                false -> balanceMin ?: getBalance() ?: balanceMax
                null -> 0
            }
        }
        return calculatedBalance
    }

    /**
     * Same flow as getCalculatedBalance, using the hashrate fields and calculatedHashrate.
     */
    fun getCalculatedHashrate(): Long? {
        val hasAppData: Boolean = appData != null && appData.id != null
        if (calculatedHashrate == null) {
            if (hasAppData) calculatedHashrate = if (isAppInstalled()) hashrateMax else hashrateMin
            else if (isPollfish()) {
                val isTrue: Boolean? = pollfishData?.completed
                return when (isTrue) {
                    true -> calculatedHashrate ?: hashrateMax ?: getHashrate() ?: hashrateMin
                    false -> hashrateMin ?: getHashrate() ?: hashrateMax
                    null -> 0
                }
            } else {
                val max: Long = hashrateMax ?: return getHashrate()
                val min: Long = hashrateMin ?: return getHashrate()
                calculatedHashrate = Random.nextLong(min.coerceAtMost(max + 1),
                    min.coerceAtLeast(max + 1))
            }
        }
        if (isPollfish()) {
            val isTrue: Boolean? = pollfishData?.completed
            return when (isTrue) {
                true -> calculatedHashrate ?: hashrateMax ?: getHashrate() ?: hashrateMin
                false -> hashrateMin ?: getHashrate() ?: hashrateMax
                null -> 0
            }
        }
        return calculatedHashrate
    }

    /**
     * The level's hashrate wins over the range value. Reading upgrade falls back to upgradeValue,
     * which is non-null, so upgradeValue ends up as whatever upgrade was applied.
     */
    fun calculateHashrateReward(prefs: MinerStorage): Long? {
        updateCurrentLevel(prefs)
        var value: Long? = currentLevel?.hashrate ?: getCalculatedHashrate()
        if (value != null) {
            val upgrade: Long? = currentLevel?.getEffectiveValue() ?: upgradeValue
            upgradeValue = upgrade ?: 0
            // The upgrade applies only without a level. As a percent, 200 with upgrade 30 gives
            // 60. Otherwise the upgrade acts as a floor.
            if (upgrade != null && upgrade > 0 && currentLevel == null) {
                value = if (isPercent) {
                    value * upgrade / 100
                } else {
                    value.coerceAtLeast(upgrade)
                }
            }
            // Example: 200 with a promo increase of 25 gives 200 × 125 / 100 = 250; integer
            // division truncates any fraction.
            if (promoData.isActive()) value = value * (100 + promoData.getIncrease()) / 100
            return value
        }
        return null
    }

    /**
     * The level's hashrate, when present, skips both the percent rule and the floor.
     */
    fun getHashrate(): Long? {
        currentLevel?.hashrate?.let { return it }
        // The floor comes from the last reward calculation; percent offers are scaled by it instead.
        return if (isPercent) hashrate else hashrate?.coerceAtLeast(upgradeValue)
    }

    /**
     * Same steps as calculateHashrateReward, using the level's balance and getCalculatedBalance.
     */
    fun calculateBalanceReward(prefs: MinerStorage): Long? {
        updateCurrentLevel(prefs)
        var value: Long? = currentLevel?.balance ?: getCalculatedBalance()
        if (value != null) {
            val upgrade: Long? = currentLevel?.getEffectiveValue() ?: upgradeValue
            upgradeValue = upgrade ?: 0
            if (upgrade != null && upgrade > 0 && currentLevel == null) {
                value = if (isPercent) {
                    value * upgrade / 100
                } else {
                    value.coerceAtLeast(upgrade)
                }
            }
            if (promoData.isActive()) value = value * (100 + promoData.getIncrease()) / 100
            return value
        }
        return null
    }

    fun getBalance(): Long? {
        currentLevel?.balance?.let { return it }
        // Non-percent offers never pay less than the last upgrade used; percent offers return the
        // raw value.
        return if (isPercent) balance else balance?.coerceAtLeast(upgradeValue)
    }

    /**
     * False without app data; otherwise whatever appData.isExpired reports for the limit.
     */
    fun isAppLimitOk(limit: Long?): Boolean {
        return appData?.isExpired(limit) ?: return false
    }

    fun isAppRemoved(status: Int?, context: Context): Boolean {
        return isAppDirect() && appData?.isAppMissing(status, context) == true
    }

    /**
     * Each type has its own test. App installs and invites defer to their data blocks and give
     * false when the block is absent. Clicks and Pollfish compare this id with the pending id.
     * Every other type is never complete here.
     */
    fun isCompletedFor(status: Int?, context: Context, referralDone: Boolean, refCount: Long, pendingClickId: String?, currentOfferId: String?): Boolean {
        return when {
            isAppDirect() -> appData?.isInstallRequired(status, context) == true
            isInvite() -> inviteData?.isReadyForCount(referralDone, refCount) == true
            isClick() -> id == pendingClickId
            isPollfish() -> id == currentOfferId
            else -> false
        }
    }

    /**
     * True only when a current level exists and reports a next cost; stored progress is not read.
     */
    fun isCurrentLevelCompleted(prefs: MinerStorage): Boolean {
        return currentLevel?.hasNextCost() == true
    }

    /**
     * Checks the stored progress for levelType against the level through canAffordNext; false
     * without a level.
     */
    fun isLevelReached(prefs: MinerStorage): Boolean {
        currentLevel ?: return false
        val value: Long = TaskKeys.rewardFor(prefs, levelType)
        return currentLevel?.canAffordNext(value) == true
    }

    // текст кнопки повышения: значения текущего и следующего уровня
    fun getUpgradeButtonText(prefs: MinerStorage, formatter: RemoteConfig): String? {
        // Null as soon as the format, level, matching next level or either formatted text is
        // missing. The format takes the current text, then the next text.
        val format: String = upgradeButton ?: return null
        val level: Level = currentLevel ?: return null
        val next: Level = level.findMatchingUpgrade(unitDependentLevels) ?: return null
        val currentText: String = level.formatHashrateText(formatter) ?: return null
        val nextText: String = next.formatHashrateText(formatter) ?: return null
        return String.format(format, currentText, nextText)
    }

    // описание повышения: текущее значение, порог следующего уровня и значения уровней
    fun getUpgradeInfoText(prefs: MinerStorage, formatter: RemoteConfig): CharSequence? {
        val format: String = upgradeInfo ?: return null
        val level: Level = currentLevel ?: return null
        val next: Level = level.findMatchingUpgrade(unitDependentLevels) ?: return null
        val value: Long = TaskKeys.rewardFor(prefs, levelType)
        val nextMin: Long = next.cost
        val currentText: String = level.formatHashrateText(formatter) ?: return null
        val nextText: String = next.formatHashrateText(formatter) ?: return null
        // The format must take its arguments in this order: progress value, next level cost,
        // current text, next text.
        return String.format(format, value, nextMin, currentText, nextText)
    }

    /**
     * Returns whether the claim went through; the analytics event is sent only on success.
     */
    fun upgradeLevel(prefs: MinerStorage, appPrefs: AppPrefs): Boolean {
        val level: Level = currentLevel ?: return false
        val next: Level = level.findMatchingUpgrade(unitDependentLevels) ?: return false
        // next is resolved before the attempt. The level changes only when tryClaimFrom succeeds.
        val upgraded: Boolean = TaskKeys.tryClaimFrom(this, prefs)
        if (upgraded) {
            currentLevel = next
            AnalyticsEvents.sendUpgrade(this, appPrefs)
        }
        return upgraded
    }

    fun isServerTimeDay(): Boolean {
        // True for a rewarded video that uses server time while setTimeAndDay has not yet produced
        // a day.
        return isRewardedVideo() && useServerTime && day == null
    }

    /**
     * Filters run in order, and the first failure hides the offer: waiting by id without a timer,
     * device kind, the referrer allow and deny lists, the day range, then the per-type rule.
     */
    fun isVisible(context: Context, currentDay: Long?, activateTime: Long?, refCount: Long, referrer: String, lastClickId: String?, lastPollfishId: String?, rewardedAdId: String?, isEmulator: Boolean, prefs: MinerStorage): Boolean {
        if (!showTimer && waitDayById && isDayMatching(prefs)) return false
        if (isEmulator && !forEmulator) return false
        if (!isEmulator && !forDevice) return false
        if (onlyRefs.isNotEmpty() && !onlyRefs.contains(referrer)) return false
        if (exceptRefs.isNotEmpty() && exceptRefs.contains(referrer)) return false
        if (!isDayInRange(currentDay)) return false
        return when {
            isClick() -> lastClickId != id
            // && binds tighter than ||, so the video shows when its id differs from the last ad's,
            // when it waits by id and has a time, or when it shows a timer.
            isRewardedVideo() -> rewardedAdId != id || waitDayById && time != null || showTimer
            isAppDirect() -> appData?.isAvailable(context, activateTime) == true
            isInvite() -> inviteData?.isAvailableForCount(refCount) == true
            isPollfish() -> pollfishData?.appId != null && lastPollfishId != id
            isTheoremReach() -> theoremReachData?.appId != null
            // Both the app id and the key of the resolved config must be present.
            isOfferToro() -> offerToroData?.resolveConfig()?.appId != null && offerToroData?.resolveConfig()?.appKey != null
            else -> false
        }
    }

    /**
     * Raw timestamp from setTimeAndDay, without the offset; getTimeUntilAvailable measures the
     * wait from it.
     */
    @SerializedName("time") private var time: Long? = null

    /**
     * Period index from setTimeAndDay; while it is null, isDayMatching reports no match and
     * saveDayToProfile writes nothing.
     */
    @SerializedName("day") private var day: Long? = null

    // рассчитанное значение, чтобы не пересчитывать. Используется для офферов с хешрейтом или балансом из диапазона
    @SerializedName("calculated_balance") private var calculatedBalance: Long? = null
    /**
     * Gson serializes these fields too, so writing the offer out with Gson and reading it back
     * keeps the value already drawn.
     */
    @SerializedName("calculated_hashrate") private var calculatedHashrate: Long? = null

    companion object {
        /**
         * Values of type that the is* checks compare against.
         */
        const val TYPE_CLICK = "click"
        const val TYPE_APP_DIRECT_INSTALL = "app_direct"
        const val TYPE_REWARDED_VIDEO = "rewarded_video"
        const val TYPE_OFFERTORO = "offertoro"
        const val TYPE_INVITE = "invite"
        const val TYPE_POLLFISH = "pollfish"
        const val TYPE_THEOREMREACH = "theoremreach"

        const val STATUS_CLICKED = 1
        const val STATUS_INSTALLED = 2
        const val STATUS_COMPLETED = 3
    }
}
