/*
 * Keeps a mining game's state (balance, cloud and miner hashrate, owned miners, upgrade levels,
 * referral codes, deposits, payouts and task stats) in one SharedPreferences file. Most values are
 * stored as encrypted strings, and maps and lists are stored as Gson JSON. Setters write through a
 * single shared editor, then push the new value to static Rx subjects, to UserHelper flags and to
 * AppPrefs.userDataStore(). Hashrate changes copy the whole file into two backup files, which
 * initFromConfig reads back on first start. Backups are skipped until initFromConfig has marked
 * the store inited. Referral codes, payouts and referral stats are sent to the server through the
 * API's Rx calls.
 */
package my.tourism.miner

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.text.TextUtils
import cloud.money.server.mining.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import my.tourism.api.ApiProvider
import my.tourism.app.prefs.AppPrefs
import my.tourism.data.AppState
import my.tourism.campaign.Campaign
import my.tourism.data.helper.UserHelper
import my.tourism.config2.Miner
import my.tourism.config2.Payout
import my.tourism.config2.ReferralStats
import my.tourism.config2.RemoteConfig
import my.tourism.config2.Upgrade
import my.tourism.offer.model.Level
import my.tourism.offer.model.Offer
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import my.tourism.util.CheckedDouble
import my.tourism.util.StringCrypto
import my.tourism.util.TaskKeys
import my.tourism.util.appNaming
import my.tourism.util.copyPreferencesFromNamed
import my.tourism.util.copyPreferencesToNamed
import my.tourism.util.md5OfString
import my.tourism.util.resolveAgainstBase
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import unnamed.EventReporter
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToLong
import kotlin.random.Random

/**
 * apply() is used everywhere except clearAll, which commits synchronously so all three files are
 * empty before it returns.
 */
@SuppressLint("ApplySharedPref")
class MinerStorage(val context: Context, val events: UserHelper) {
    /**
     * Wall-clock time of the last backup triggered by backupIfNeeded. It lives only in memory, so
     * the first call after construction always backs up.
     */
    private var lastBackupTime = 0L
    /**
     * Set while requestPayout has a request in flight, so a second call returns early instead of
     * sending the same bonus twice.
     */
    private var syncing = false
    /**
     * Set while onLinkedRef's setRefCode request is in flight. shouldRefReward reads it to block a
     * repeat request.
     */
    private var refCodePending = false

    /**
     * Lazy, so ApiProvider is touched only when a network call is first made.
     */
    private val api by lazy {
        ApiProvider.defaultApi
    }
    private val rnFlag by lazy {
        context.resources.getBoolean(R.bool.rn)
    }
    private val e2Flag by lazy {
        context.resources.getBoolean(R.bool.e2)
    }
    /**
     * The file name and every key below go through appNaming(rnFlag), so both flag values work in
     * their own preference namespace. Reads and writes must use the same transform, which the
     * read/edit helpers apply.
     */
    private val prefsName = "miner_prefs".appNaming(rnFlag)
    /**
     * One hour in milliseconds (60 × 60 × 1000), the minimum gap between backups made by
     * backupIfNeeded.
     */
    private val backupIntervalMs = 3600000

    private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    /**
     * A single editor is shared by every setter. Puts from different methods accumulate in it
     * until an apply() or commit() flushes them.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    private val initedKey = "inited"
    /**
     * Each legacy key is read only once: the getter copies its value into the newer encrypted key,
     * then removes the legacy key.
     */
    private val legacyBalanceKey = "balance"
    private val balanceKey = "efdwfwds"
    private val legacyHashrateKey = "cloud_hashrate"
    private val cloudHashrateKey = "aweawefewawffwfwe"
    private val legacyMinedKey = "miners_hashrate"
    private val minersHashrateKey = "hulukgiluik"
    private val lastMinedKey = "last_mined_hashrate"
    private val minersKey = "miners"
    private val selfCodeKey = "self_code"
    private val refCodeKey = "ref_code"
    private val lrcKey = "lrc"
    private val lastClickKey = "last_click_id"
    private val lastLimitedKey = "last_limited_id"
    private val rewardTokenKey = "urgoerjgpqkwmgwmgwioer"
    private val lastRewardKey = "last_rewarded_id"
    private val hashrateTargetKey = "sehmsreohmpermazernhohm"
    private val cloudBonusKey = "mawgeruhjkiufflerogij"
    private val countryKey = "cykctyzewgwewe"
    private val payoutsKey = "payouts"
    private val bonusesKey = "oirgjepormiojhuoergosiawsetrghiiirge"
    private val refCodeLengthKey = "ref_code_length"
    private val alreadyLaunchedKey = "already_launched"
    private val lastRateClickKey = "rate_click_day"
    private val walletKey = "wallet"
    private val referralsCompletedKey = "referals_completed"
    private val recordKey = "rhrtlugbfderprthdsoiuuyzsgfh45e"
    private val recordSnapshotKey = "gkihkyiewjmvndkgjergjejjrje8gero"
    private val progressKey = "progress"
    private val leftHandKey = "left_hand"
    private val lastOffersKey = "last_offers_load"
    private val tasksKey = "htersawoihf"
    private val paidTotalKey = "joimithwjp23r2wgnwirgen"
    private val spendTotalKey = "drestriuhohtweuomji"
    private val paidCountKey = "trippaebkjowrtbwiornmb;"
    private val lastRewardTimeKey = "ujoollllsingyuitgnmsm;"
    private val socialDoneKey = "oooegrmomengroaseg"
    private val miningStartedKey = "kmthmoafjmjslmhgkjrt"
    private val seriesLevelsKey = "bucbugcbqicbo9i2q"
    private val seriesValuesKey = "uytujeoirnvweo"
    private val timeOffsetKey = "rgwergergpijyughrnre"
    private val installTimeKey = "wraewrgaergllww"
    private val campaignKey = "oirwrujhgoakwnreguawigvr"
    private val statsKey = "jjopawjjsfawinaerpgoa"
    private val statsCKey = "oomergoiiurhgakwn"
    private val statsAKey = "utnglerghbkerng"
    private val statsBKey = "drdhrytdyyikyiaesfawefyi"
    private val depositsKey = "hhhaprkmwernaerl"
    private val minerHistoryKey = "gkjqsdeqswdouyjoikdchg"
    private val refCountsKey = "jkhghfdtdjhuiliogfcf"
    private val bonusKey = "kreogmnswpohgojirtejopo"
    private val payoutCountKey = "jjdpjtumvboaerhmuumkkoiejuawef"
    private val rewardPausedKey = "hwksekikiik75jg3j834pm"
    private val depositsEnabledKey = "saewr8ujg03gwgmkkfgherfe"
    private val startTimeKey = "jiotnhsrtmob"
    private val revenueKey = "gggghhhhlaoeuhiaiwyfg"
    private val askLevelsKey = "essriugkuykugyfffeukyyuiy"
    /**
     * This key must stay declared before prefsSaver. Property initializers run in source order,
     * and prefsSaver's init block calls getEnabledFlag(), which reads this key.
     */
    private val enabledFlagKey = "erigjheriugheigrjeprg"

    /**
     * Registers the storage keys that editString reports to PrefsSaver, each under its short
     * label, then lets it act on the current enabled flag. Keys are registered in their appNaming
     * form, because editString passes that form to saveIfKeyTracked.
     */
    private val prefsSaver: PrefsSaver = PrefsSaver(editor, prefs).apply {
        addEntry(balanceKey.appNaming(rnFlag), "b")
        addEntry(cloudHashrateKey.appNaming(rnFlag), "hc")
        addEntry(minersHashrateKey.appNaming(rnFlag), "hm")
        addEntry(hashrateTargetKey.appNaming(rnFlag), "vct")
        addEntry(cloudBonusKey.appNaming(rnFlag), "vcf")
        addEntry(recordKey.appNaming(rnFlag), "rc")
        addEntry(depositsKey.appNaming(rnFlag), "deps")
        addEntry(refCodeKey.appNaming(rnFlag), "ref")
        addEntry(selfCodeKey.appNaming(rnFlag), "self")
        saveIfNeeded(getEnabledFlag())
    }

    /**
     * The subjects live in the companion, so every MinerStorage instance publishes to the same
     * streams. A subscriber gets changes made through any instance.
     */
    companion object {
        private val progressSubject = PublishSubject.create<Long>()
        private val balanceSubject = PublishSubject.create<Long>()
        private val hashrateSubject = PublishSubject.create<Long>()
        private val lastMinedSubject = PublishSubject.create<Long>()

        /**
         * Delivers on the main thread whatever thread setBalance ran on. A PublishSubject does not
         * replay, so subscribers see only values emitted after they subscribe.
         */
        fun balanceChanges(): Observable<Long> {
            return balanceSubject.observeOn(AndroidSchedulers.mainThread())
        }

        fun hashrateChanges(): Observable<Long> {
            return hashrateSubject.observeOn(AndroidSchedulers.mainThread())
        }

        fun progressChanges(): Observable<Long> {
            return progressSubject.observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * With encrypted set, the default is encrypted before the lookup and the result decrypted
     * after it, so a missing key comes back as the plain default. Without it, the raw stored
     * string is returned.
     */
    private fun readString(key: String, defaultValue: String?, encrypted: Boolean = false): String? {
        val fallback = if (encrypted) encrypt(defaultValue) else defaultValue
        val value = prefs.getString(key.appNaming(rnFlag), fallback)
        return if (encrypted) decrypt(value) else value
    }

    private fun readBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key.appNaming(rnFlag), defaultValue)
    }

    private fun readInt(key: String, defaultValue: Int): Int {
        return prefs.getInt(key.appNaming(rnFlag), defaultValue)
    }

    private fun readLong(key: String, defaultValue: Long): Long {
        return prefs.getLong(key.appNaming(rnFlag), defaultValue)
    }

    private fun hasKey(key: String): Boolean {
        return prefs.contains(key.appNaming(rnFlag))
    }

    /**
     * The edit helpers only stage a change on the shared editor. The caller's apply() writes it.
     */
    private fun editBoolean(key: String, value: Boolean): SharedPreferences.Editor {
        return editor.putBoolean(key.appNaming(rnFlag), value)
    }

    private fun editInt(key: String, value: Int): SharedPreferences.Editor {
        return editor.putInt(key.appNaming(rnFlag), value)
    }

    private fun editLong(key: String, value: Long): SharedPreferences.Editor {
        return editor.putLong(key.appNaming(rnFlag), value)
    }

    /**
     * Unlike the other edit helpers, this one applies immediately. It then hands PrefsSaver the
     * storage key with the value as passed in, before any encryption done here. Callers that
     * encrypt beforehand and pass encrypted=false hand it the encrypted text.
     */
    private fun editString(key: String, value: String?, encrypted: Boolean = false): SharedPreferences.Editor {
        val finalValue = if (encrypted) encrypt(value) else value
        val storageKey = key.appNaming(rnFlag)
        val e = editor.putString(storageKey, finalValue)
        e.apply()
        prefsSaver.saveIfKeyTracked(storageKey, value)
        return e
    }

    fun removeKey(key: String): SharedPreferences.Editor {
        return editor.remove(key.appNaming(rnFlag))
    }

    /**
     * e2Flag picks which StringCrypto pair is used. encrypt and decrypt must use the same pair, or
     * stored values cannot be read back.
     */
    private fun decrypt(value: String?): String? {
        return if (e2Flag) StringCrypto.decryptAlt(value, false) else StringCrypto.decrypt(value, false)
    }

    private fun encrypt(value: String?): String? {
        return if (e2Flag) StringCrypto.encryptAlt(value, false) else StringCrypto.encrypt(value, false)
    }

    /**
     * The stored text is decrypted before parsing. Any exception, such as unreadable text or
     * malformed JSON, yields an empty map, so callers start from no levels.
     */
    private fun readSeriesLevels(): HashMap<String, Long> {
        val typeToken = object : TypeToken<HashMap<String, Long>>() {}.type
        return try {
            Gson().fromJson(decrypt(readString(seriesLevelsKey, "{}")), typeToken)
        } catch (ignored: Exception) {
            HashMap()
        }
    }

    /**
     * The JSON is encrypted here and stored with encrypted=false, so readSeriesLevels must call
     * decrypt itself.
     */
    private fun writeSeriesLevels(levels: HashMap<String, Long>) {
        editString(seriesLevelsKey, encrypt(Gson().toJson(levels))).apply()
    }

    private fun readAskLevels(): HashMap<String, Long> {
        val typeToken = object : TypeToken<HashMap<String, Long>>() {}.type
        return try {
            Gson().fromJson(decrypt(readString(askLevelsKey, "{}")), typeToken)
        } catch (ignored: Exception) {
            HashMap()
        }
    }

    /**
     * Besides the local copy, the whole map is pushed to the user data store on every write.
     */
    private fun writeAskLevels(levels: HashMap<String, Long>) {
        editString(askLevelsKey, encrypt(Gson().toJson(levels))).apply()
        AppPrefs.userDataStore().saveAskLevels(levels)
    }

    private fun readSeriesValues(): HashMap<String, Long> {
        val typeToken = object : TypeToken<HashMap<String, Long>>() {}.type
        return try {
            Gson().fromJson(decrypt(readString(seriesValuesKey, "{}")), typeToken)
        } catch (ignored: Exception) {
            HashMap()
        }
    }

    private fun writeSeriesValues(values: HashMap<String, Long>) {
        editString(seriesValuesKey, encrypt(Gson().toJson(values))).apply()
    }

    private fun readDeposits(): HashMap<String, Long> {
        val typeToken = object : TypeToken<HashMap<String, Long>>() {}.type
        return try {
            Gson().fromJson(decrypt(readString(depositsKey, "{}")), typeToken)
        } catch (ignored: Exception) {
            HashMap()
        }
    }

    private fun writeDeposits(deposits: HashMap<String, Long>) {
        editString(depositsKey, encrypt(Gson().toJson(deposits))).apply()
    }

    private fun readRefCounts(): HashMap<String, Long> {
        val typeToken = object : TypeToken<HashMap<String, Long>>() {}.type
        return try {
            Gson().fromJson(decrypt(readString(refCountsKey, "{}")), typeToken)
        } catch (ignored: Exception) {
            HashMap()
        }
    }

    private fun writeRefCounts(refCounts: HashMap<String, Long>) {
        editString(refCountsKey, encrypt(Gson().toJson(refCounts))).apply()
    }

    /**
     * Decoding goes through CheckedDouble. A missing key passes null, and the caller treats a null
     * result as 0.0.
     */
    private fun readPaidTotal(): Double? {
        return CheckedDouble.decode(readString(paidTotalKey, null))
    }

    /**
     * A null total is stored as 0.0, so the key always ends up holding an encoded number.
     */
    private fun writePaidTotal(value: Double?) {
        editString(paidTotalKey, CheckedDouble.encode(value ?: 0.0)).apply()
    }

    private fun readSpendTotal(): Double? {
        return CheckedDouble.decode(readString(spendTotalKey, null))
    }

    private fun writeSpendTotal(value: Double?) {
        editString(spendTotalKey, CheckedDouble.encode(value ?: 0.0)).apply()
    }

    private fun isInited(): Boolean {
        return readBoolean(initedKey, false)
    }

    private fun setInited(inited: Boolean) {
        editBoolean(initedKey, inited).apply()
    }

    /**
     * Updates the ask-level map only when both values are present and the count differs from the
     * stored one. This avoids rewriting the map and pushing it to the user data store when nothing
     * changed.
     */
    private fun refreshRefCount(ref: String?, count: Long?) {
        if (ref != null && count != null) {
            val map = readAskLevels()
            if (count != map[ref]) {
                map[ref] = count
                writeAskLevels(map)
            }
        }
    }

    /**
     * Moves the whole balance into a new payout record and sets the balance to zero. For example,
     * with minBalance 500 and a balance of 1200, a Payout of 1200 is appended and the balance
     * becomes 0. Below 500 nothing changes and false is returned.
     */
    private fun payoutOffline(minBalance: Long): Boolean {
        if (getBalance() < minBalance) {
            return false
        }
        val list = readPayouts()
        list.add(Payout.create(getBalance()))
        setBalance(0L)
        writePayouts(list)
        return true
    }

    /**
     * Tries the first backup file and falls back to the second only when nothing was copied. Every
     * outcome is logged. It returns true when either file supplied at least one entry. An
     * exception is logged with the count reached so far.
     */
    private fun restoreFromBackup(): Boolean {
        var copiedCount = 0
        try {
            copiedCount = prefs.copyPreferencesFromNamed("bu1".appNaming(rnFlag))
            if (copiedCount == 0) {
                copiedCount = prefs.copyPreferencesFromNamed("bu2".appNaming(rnFlag))
            }
            if (copiedCount == 0) {
                EventReporter.logEvent("Miner_Restore_SetDefaults")
            } else {
                EventReporter.logEventWithPairs(
                    "Miner_Restore_Successful",
                    Pair("inited", isInited().toString()),
                    Pair("count", copiedCount.toString()),
                    Pair("ref_code", getSelfCode() + " - " + getTotalHashrate())
                )
            }
        } catch (e: Exception) {
            EventReporter.logEventWithPairs(
                "Miner_Restore_Error",
                Pair("error_message", e.message ?: "null"),
                Pair("count", copiedCount.toString()),
                Pair("ref_code", getSelfCode() + " - " + getTotalHashrate())
            )
        }
        return copiedCount != 0
    }

    /**
     * The miner hashrate grows by hashrate × count. A miner equal to an owned one raises that
     * entry's count by exactly 1; otherwise the miner is appended as a new entry with its own
     * count.
     */
    private fun addMiner(miner: Miner) {
        setMinersHashrate(getMinersHashrate() + miner.hashrate * miner.count)
        val miners = readMinerList()
        for (m in miners) {
            if (m == miner) {
                m.count = m.count + 1L
                writeMiners(miners)
                return
            }
        }
        miners.add(miner)
        writeMiners(miners)
    }

    /**
     * Counts completed offers per offer type. Each time the counter reaches offer.refCounts, the
     * reward is added to the bonus and the counter restarts at 0. For example, with refCounts 3
     * and a stored 2, next is 3, the bonus gains the reward and 0 is stored. It returns false when
     * type, refCounts or refCountsReward is missing, which lets trackSpend fall back to a
     * percentage.
     */
    private fun applyRefCount(offer: Offer): Boolean {
        val type = offer.type ?: return false
        val minCount = offer.refCounts ?: return false
        val reward = offer.refCountsReward ?: return false
        val refCountMap = readRefCounts()
        var stored = 0L
        val next = (refCountMap[type] ?: 0L) + 1L
        if (next >= minCount) {
            setBonus(getBonus() + reward)
        } else {
            stored = next
        }
        refCountMap[type] = stored
        writeRefCounts(refCountMap)
        return true
    }

    // Signed with the ref code, self code, amount and a growing request counter.
    private fun sendPayout(url: String?, amount: Long): Observable<Boolean> {
        // The payout counter is incremented and saved before the request is built, so every
        // attempt uses a new counter, whether or not it succeeds. The tail sent is the lowercase
        // md5 hex followed by that counter. The server reports success by returning an amount
        // above zero.
        val falseValue = Observable.just(false)
        if (url != null) {
            val refCode = getRefCode()
            if (refCode != null) {
                val ref = refCode.lowercase(Locale.getDefault())
                val self = getSelfCode().lowercase(Locale.getDefault())
                val amountText = amount.toString()
                setPayoutCount(getPayoutCount() + 1L)
                val counter = getPayoutCount().toString()
                val concatSrc = ref + self + amountText + "fu" + counter
                val hashTail = md5OfString(concatSrc).lowercase(Locale.getDefault()) + counter
                return api.fetchRefsWithAmount(resolveAgainstBase(url), ref, self, amount, hashTail)
                    .map { stats -> stats.amount > 0L }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
            return falseValue
        }
        return falseValue
    }

    /**
     * Adds refPercent percent of the spent amount to the bonus, rounded up. For example, 250 at 3
     * percent gives 7.5, which becomes 8. A null amount, a null percent or an amount of zero or
     * less adds nothing.
     */
    private fun applyRevenuePercent(amount: Long?, offer: Offer) {
        if (amount != null) {
            val percent = offer.refPercent
            if (percent != null) {
                if (amount <= 0L) {
                    return
                }
                setBonus(getBonus() + ceil(amount.toDouble() * percent.toDouble() / 100.0).toLong())
            }
        }
    }

    /**
     * Does nothing before initFromConfig has set inited, so an empty first-run state is never
     * copied over existing backups. It copies into both backup files. A total of zero copied
     * entries is turned into an exception so it is logged as a backup error.
     */
    private fun backup(force: Boolean = true) {
        if (!isInited()) {
            return
        }
        var copiedCount = 0
        try {
            copiedCount = prefs.copyPreferencesToNamed("bu1".appNaming(rnFlag), force)
            copiedCount += prefs.copyPreferencesToNamed("bu2".appNaming(rnFlag), force)
            if (copiedCount == 0) {
                throw IllegalStateException("copied=0")
            }
            EventReporter.logEventWithPairs("Miner_Backup_Successful", Pair("count", copiedCount.toString()))
        } catch (e: Exception) {
            EventReporter.logEventWithPairs(
                "Miner_Backup_Error",
                Pair("error_message", e.message ?: "null"),
                Pair("count", copiedCount.toString())
            )
        }
    }

    /**
     * Maps 0..23 onto 65..88 and shifts everything from 79 up by one. For example, 13 gives 78
     * ('N'), 14 gives 79 and becomes 80 ('P'), and 23 gives 88 and becomes 89 ('Y'). So 'Z' never
     * appears either. A length of 0 returns an empty string.
     */
    private fun randomCode(length: Int): String {
        val sb = StringBuilder()
        for (i in 0 until length) {
            // 24 letters without 'O', the field separator of ProgressCode
            sb.append((Random.nextInt(24) + 65).let { if (it >= 'O'.code) it + 1 else it }.toChar())
        }
        return sb.toString()
    }

    /**
     * A linked referral code is applied only when the config allows it, an lrc code is stored, no
     * ref code is set yet, and no earlier attempt is still pending.
     */
    private fun shouldRefReward(config: RemoteConfig): Boolean {
        if (!config.isUseLinkRef) {
            return false
        }
        if (getLrcCode() != null) {
            if (getRefCode() != null) {
                return false
            }
            return !refCodePending
        }
        return false
    }

    /**
     * In non-premium mode a code is accepted on length alone. When the configured length is 0,
     * only an empty code would match.
     */
    private fun hasRefCodeLength(code: String): Boolean {
        return code.length == getRefCodeLength()
    }

    // The first two and last two characters must match characters of the md5 of the middle part.
    private fun isChecksumValid(code: String): Boolean {
        // Codes shorter than 5 characters are rejected, which leaves at least one middle character
        // to hash. The code is compared as given; isValidRefCode passes it in lowercase to match
        // the lowercase hex.
        if (code.length < 5) {
            return false
        }
        val middle = code.substring(2, code.length - 2)
        val hash = md5OfString(middle).lowercase(Locale.getDefault())
        return code[0] == hash[hash.length - 1] && code[1] == hash[0] &&
                code[code.length - 2] == hash[2] && code[code.length - 1] == hash[1]
    }

    /**
     * On the first read after an upgrade, the legacy plain long is moved into the encrypted key,
     * then the legacy key is dropped. Later reads skip this. Text that does not parse as a long
     * reads as 0.
     */
    fun getBalance(): Long {
        if (!hasKey(balanceKey)) {
            setBalance(readLong(legacyBalanceKey, 0L))
            removeKey(legacyBalanceKey).apply()
        }
        return decrypt(readString(balanceKey, encrypt("0")))?.toLongOrNull() ?: 0L
    }

    /**
     * Emits on lastMinedSubject, which has no public accessor in this class.
     */
    fun setLastMinedHashrate(hashrate: Long) {
        editLong(lastMinedKey, hashrate).apply()
        lastMinedSubject.onNext(hashrate)
    }

    /**
     * Same decrypt-then-parse pattern as the private maps: unreadable or malformed data gives an
     * empty map.
     */
    fun readMinerHistory(): HashMap<String, Long> {
        val typeToken = object : TypeToken<HashMap<String, Long>>() {}.type
        return try {
            Gson().fromJson(decrypt(readString(minerHistoryKey, "{}")), typeToken)
        } catch (ignored: Exception) {
            HashMap()
        }
    }

    fun setLastOffersLoad(time: Long) {
        editLong(lastOffersKey, time).apply()
    }

    /**
     * The raw value read is checked for null before decrypting. A Level that was written as JSON
     * null and then encrypted is decrypted here and parsed.
     */
    fun getStatsA(): Level? {
        val raw = readString(statsAKey, encrypt(null))
        return if (raw != null) {
            Gson().fromJson(decrypt(raw), Level::class.java)
        } else {
            null
        }
    }

    fun setRewardToken(rewardToken: String?) {
        editString(rewardTokenKey, rewardToken).apply()
    }

    /**
     * The offset is added to the elapsed time, then the milliseconds are turned into whole days by
     * integer division. For example, 50 hours since install gives 180,000,000 / 3,600,000 = 50,
     * and 50 / 24 = 2.
     */
    fun getDaysSinceInstall(): Long {
        return (System.currentTimeMillis() - getInstallTime() + getTimeOffset()) / 3600000 / 24
    }

    fun getStatsB(): Level? {
        val raw = readString(statsBKey, encrypt(null))
        return if (raw != null) {
            Gson().fromJson(decrypt(raw), Level::class.java)
        } else {
            null
        }
    }

    /**
     * Writes the last-rewarded-id key, the same key getLastRewardId reads.
     */
    fun setReferrerId(referrer: String?) {
        editString(lastRewardKey, referrer).apply()
    }

    /**
     * When no campaign is stored, the decrypted default is passed straight to Gson. The return
     * type is Gson's nullable platform type.
     */
    fun getSavedCampaign() =
        Gson().fromJson(decrypt(readString(campaignKey, encrypt(null))), Campaign::class.java)

    fun isDepositEnabled(): Boolean {
        return readBoolean(depositsEnabledKey, false)
    }

    fun setLeftHand(value: Boolean) {
        editBoolean(leftHandKey, value).apply()
    }

    /**
     * A null category and a category with no stored level both give level 0. buyUpgrade relies on
     * this to start at index 1.
     */
    fun getSeriesLevel(ref: String?): Long {
        return if (ref == null) 0L else readSeriesLevels()[ref] ?: 0L
    }

    fun getRefStatusC(): Level? {
        val raw = readString(statsCKey, encrypt(null))
        return if (raw != null) {
            Gson().fromJson(decrypt(raw), Level::class.java)
        } else {
            null
        }
    }

    fun setLrc(value: String?) {
        editString(lrcKey, value).apply()
    }

    fun setStartTime(startTime: Long) {
        editLong(startTimeKey, startTime).apply()
    }

    fun getSeriesValue(ref: String?): Long {
        return if (ref == null) 0L else readSeriesValues()[ref] ?: 0L
    }

    fun readRevenue(): HashMap<String, Long> {
        val typeToken = object : TypeToken<HashMap<String, Long>>() {}.type
        return try {
            Gson().fromJson(decrypt(readString(revenueKey, "{}")), typeToken)
        } catch (ignored: Exception) {
            HashMap()
        }
    }

    /**
     * The miner list is stored as plain JSON, with no encryption, unlike most other collections
     * here.
     */
    fun writeMiners(miners: ArrayList<Miner>) {
        editString(minersKey, Gson().toJson(miners)).apply()
    }

    /**
     * The default is the encrypted "0", so a missing key gives an offset of 0.
     */
    fun getTimeOffset(): Long {
        val offset = decrypt(readString(timeOffsetKey, encrypt("0")))
        return (offset ?: "0").toLong()
    }

    /**
     * The new value is written before anything reads getTotalHashrate, so the emitted total, the
     * UserHelper flag and the user data store all see it. Every change also triggers a full
     * backup.
     */
    fun setMinersHashrate(hashrate: Long) {
        editString(minersHashrateKey, encrypt(hashrate.toString())).apply()
        backup()
        hashrateSubject.onNext(getTotalHashrate())
        events.setHasHashRate(getTotalHashrate() > 0L)
        AppPrefs.userDataStore().updateTotalHashrate(getTotalHashrate())
    }

    fun getCloudHashrate(): Long {
        if (!hasKey(cloudHashrateKey)) {
            setCloudHashrate(readLong(legacyHashrateKey, 0L))
            removeKey(legacyHashrateKey).apply()
        }
        return decrypt(readString(cloudHashrateKey, encrypt("0")))?.toLongOrNull() ?: 0L
    }

    /**
     * Before setInstallTime is called, this returns the current time, so getDaysSinceInstall reads
     * 0.
     */
    fun getInstallTime(): Long {
        return readLong(installTimeKey, System.currentTimeMillis())
    }

    fun writeTasks(tasks: List<Offer>) {
        editString(tasksKey, encrypt(Gson().toJson(tasks))).apply()
    }

    fun isMiningStarted(): Boolean {
        return readBoolean(miningStartedKey, false)
    }

    fun writePayouts(payouts: ArrayList<Payout>) {
        editString(payoutsKey, Gson().toJson(payouts)).apply()
    }

    fun getLastRewardTime(): Long {
        return readLong(lastRewardTimeKey, 0L)
    }

    fun setEnabledFlag(value: Boolean) {
        editString(enabledFlagKey, encrypt(value.toString())).apply()
    }

    /**
     * Elapsed time since boot plus the stored offset. It only matches server time if setTimeOffset
     * was given an offset computed against elapsedRealtime.
     */
    fun getServerTime(): Long {
        return SystemClock.elapsedRealtime() + getTimeOffset()
    }

    /**
     * Turns the accumulated paid total into a value using an integer resource as the divisor,
     * rounded to the nearest long. For example, a total of 250.0 with a divisor of 100 gives 2.5,
     * which rounds to 3.
     */
    fun computeOffersValue(): Long {
        val paid = readPaidTotal() ?: 0.0
        val rate = AppInfo.getInteger(R.integer.offertoro_rd).toDouble()
        return (paid / rate).roundToLong()
    }

    /**
     * Exceptions thrown by progress subscribers are swallowed, so the stored value always stays
     * written.
     */
    fun setProgress(progress: Long) {
        editString(progressKey, encrypt(progress.toString())).apply()
        try {
            progressSubject.onNext(progress)
        } catch (ignored: Exception) {
        }
    }

    fun getDeposits(): HashMap<String, Long> {
        return readDeposits()
    }

    fun getPaidCount(): Long {
        return readLong(paidCountKey, 0L)
    }

    /**
     * Keeps only the first day recorded. Once the key holds anything other than the sentinel -1,
     * later calls do nothing.
     */
    fun setRateClickDay(day: Long) {
        if (getRateClickDay() == -1L) {
            editLong(lastRateClickKey, day).apply()
        }
    }

    /**
     * A code is never replaced once set. An existing ref code reports success at once. Invalid
     * codes are refused. Without a URL the code is saved locally. With a URL the server must
     * accept it first, and success depends on the server's accepted count being above zero. The
     * code is saved in its original casing, and getRefCode uppercases it on read.
     */
    fun setRefCode(code: String, url: String?): Observable<Boolean> {
        if (getRefCode() != null) {
            return Observable.just(true)
        }
        val lowerCode = code.lowercase(Locale.getDefault())
        if (!isValidRefCode(lowerCode)) {
            return Observable.just(false)
        }
        if (url == null) {
            saveRefCode(code)
            return Observable.just(true)
        }
        val self = getSelfCode().lowercase(Locale.getDefault())
        val hash = md5OfString(lowerCode + self).lowercase(Locale.getDefault())
        return api.setRefCode(resolveAgainstBase(url), lowerCode, self, hash)
            .map { stats -> stats.accepted > 0L }
            .doOnNext { success ->
                if (success) {
                    saveRefCode(code)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each call decrypts both hashrate values and may run their legacy migrations.
     */
    fun getTotalHashrate(): Long {
        return getCloudHashrate() + getMinersHashrate()
    }

    /**
     * Saves without validation, so callers must check the code first, as setRefCode does.
     */
    fun saveRefCode(refCode: String?) {
        editString(refCodeKey, refCode).apply()
        AppPrefs.userDataStore().updateReferer(refCode)
    }

    fun getRewardPaused(): Boolean {
        return readBoolean(rewardPausedKey, false)
    }

    fun isPremium(): Boolean {
        return readBoolean(socialDoneKey, false)
    }

    fun setRefCodeLength(length: Int) {
        editInt(refCodeLengthKey, length).apply()
    }

    /**
     * The stored text is decrypted, then decoded as a CheckedDouble, then truncated. A missing or
     * undecodable value gives 0.
     */
    fun getCloudBonus(): Long {
        val value = CheckedDouble.decode(decrypt(readString(cloudBonusKey, null)))
        return (value ?: 0.0).toLong()
    }

    /**
     * Evaluated as (not premium and a code length above 0) or mining started.
     */
    fun shouldSync(): Boolean {
        return !isPremium() && getRefCodeLength() > 0 || isMiningStarted()
    }

    /**
     * Unlike the other map readers there is no try here, so malformed data raises a Gson exception
     * to the caller.
     */
    fun readBonuses(): HashMap<String, Long> {
        val typeToken = object : TypeToken<HashMap<String, Long>>() {}.type
        return Gson().fromJson(decrypt(readString(bonusesKey, encrypt("{}"))), typeToken)
    }

    fun setPayoutCount(value: Long) {
        editString(payoutCountKey, encrypt(value.toString())).apply()
    }

    /**
     * Whether the wallet is encrypted depends on AppUtils2.isEncryptionEnabled at read time. It
     * must match the setting used when setWallet stored it.
     */
    fun getWallet(): String? {
        return readString(walletKey, null, AppUtils2.isEncryptionEnabled)
    }

    fun setBonus(value: Long) {
        editString(bonusKey, encrypt(value.toString())).apply()
    }

    fun isStarted(): Boolean {
        return isInited()
    }

    fun setReferralsCompleted(value: Boolean) {
        editBoolean(referralsCompletedKey, value).apply()
    }

    fun getLastClickId(): String? {
        return readString(lastClickKey, null)
    }

    /**
     * The absolute difference also triggers a backup when the wall clock has moved back by more
     * than an hour.
     */
    fun backupIfNeeded() {
        if (Math.abs(System.currentTimeMillis() - lastBackupTime) > backupIntervalMs) {
            lastBackupTime = System.currentTimeMillis()
            backup()
        }
    }

    /**
     * Stores the full stats encrypted and mirrors only the total referral count and total amount
     * to the user data store.
     */
    fun writeInfo(stats: ReferralStats) {
        editString(recordKey, encrypt(Gson().toJson(stats))).apply()
        AppPrefs.userDataStore().updateRefCount(stats.totalRefCount)
        AppPrefs.userDataStore().updateRefAmount(stats.totalAmount)
    }

    /**
     * Until a value is stored, this falls back to the current total hashrate.
     */
    fun getLastMinedHashrate(): Long {
        return readLong(lastMinedKey, getTotalHashrate())
    }

    /**
     * With a URL and a ref code, the whole balance is sent to the server. Only after the server
     * confirms is it recorded locally by payoutOffline, which reads the balance again and zeroes
     * it. Without either, the payout is recorded locally right away.
     */
    fun payoutOrOffline(minBalance: Long, url: String?): Observable<Boolean> {
        if (url != null && getRefCode() != null) {
            if (getBalance() < minBalance) {
                return Observable.just(false)
            }
            return sendPayout(url, getBalance()).map { success ->
                if (success) payoutOffline(minBalance) else false
            }
        }
        return Observable.just(payoutOffline(minBalance))
    }

    fun writeRecordSnapshot(stats: ReferralStats) {
        editString(recordSnapshotKey, encrypt(Gson().toJson(stats))).apply()
    }

    fun getLastOffersLoad(): Long {
        return readLong(lastOffersKey, 0L)
    }

    /**
     * Stored as an encoded double inside an encrypted string. getHashrateTarget reverses both
     * steps and truncates to a long.
     */
    fun setHashrateTarget(hashrateTarget: Long) {
        editString(hashrateTargetKey, encrypt(CheckedDouble.encode(hashrateTarget.toDouble()))).apply()
    }

    fun getRewardToken(): String? {
        return readString(rewardTokenKey, null)
    }

    fun setCountry(country: String?) {
        editString(countryKey, encrypt(country)).apply()
    }

    fun getLastRewardId(): String? {
        return readString(lastRewardKey, null)
    }

    /**
     * Saves the level and refreshes the video-alt ask-level count from the level's effective
     * value. A null level stores JSON null and skips the refresh.
     */
    fun setStatusA(score: Level?) {
        editString(statsKey, encrypt(Gson().toJson(score))).apply()
        refreshRefCount(TaskKeys.getVideoAltKey(), score?.getEffectiveValue())
    }

    fun isLeftHand(): Boolean {
        return readBoolean(leftHandKey, false)
    }

    /**
     * The log event is sent only when shouldSync() is false. The code is saved locally either way
     * and mirrored to the user data store.
     */
    fun setSelfCode(selfCode: String) {
        if (!shouldSync()) {
            EventReporter.logEventWithPairs("SET_SELF", Pair("sefl", selfCode))
        }
        editString(selfCodeKey, selfCode).apply()
        AppPrefs.userDataStore().updateSelfCode(selfCode)
    }

    /**
     * Uppercased on read, so comparisons with the lowercased self code go through isValidRefCode's
     * lowercasing.
     */
    fun getLrcCode(): String? {
        return readString(lrcKey, null)?.uppercase(Locale.getDefault())
    }

    fun setStatsA(score: Level?) {
        editString(statsAKey, encrypt(Gson().toJson(score))).apply()
        refreshRefCount(TaskKeys.getSurveyKey(), score?.getEffectiveValue())
    }

    fun setStatsB(score: Level?) {
        editString(statsBKey, encrypt(Gson().toJson(score))).apply()
        refreshRefCount(TaskKeys.getSurvey2Key(), score?.getEffectiveValue())
    }

    fun getStartTime(): Long {
        return readLong(startTimeKey, 0L)
    }

    fun setDepositsEnabled(value: Boolean) {
        editBoolean(depositsEnabledKey, value).apply()
        events.setTaskInfoShowed(value)
    }

    /**
     * Stored without encryption, so it is parsed directly. A missing key parses "[]" into an empty
     * list.
     */
    fun readMinerList(): ArrayList<Miner> {
        val typeToken = object : TypeToken<ArrayList<Miner>>() {}.type
        return Gson().fromJson(readString(minersKey, "[]"), typeToken)
    }

    /**
     * Clears the main store and both backup files synchronously. Without the backup clearing, the
     * next initFromConfig would restore the old state.
     */
    fun clearAll() {
        editor.clear().commit()
        context.getSharedPreferences("bu1".appNaming(rnFlag), Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences("bu2".appNaming(rnFlag), Context.MODE_PRIVATE).edit().clear().commit()
    }

    fun getMinersHashrate(): Long {
        if (!hasKey(minersHashrateKey)) {
            setMinersHashrate(readLong(legacyMinedKey, 0L))
            removeKey(legacyMinedKey).apply()
        }
        return decrypt(readString(minersHashrateKey, encrypt("0")))?.toLongOrNull() ?: 0L
    }

    /**
     * Same pattern as setStatusA, but the count goes under the task key.
     */
    fun setStatusC(score: Level?) {
        editString(statsCKey, encrypt(Gson().toJson(score))).apply()
        refreshRefCount(TaskKeys.getTaskKey(), score?.getEffectiveValue())
    }

    /**
     * Adds the amount to the running deposit for this offer id. The deposit stays there until
     * spendDeposit pays it out. An offer or id that is null is refused with false.
     */
    fun addDeposit(offer: Offer?, amount: Long): Boolean {
        if (offer != null) {
            val offerId = offer.id
            if (offerId != null) {
                val deposits = readDeposits()
                val previous = deposits[offerId] ?: 0L
                deposits[offerId] = previous + amount
                writeDeposits(deposits)
                return true
            }
        }
        return false
    }

    /**
     * Gathers the four stored Level records into one map, each under its TaskKeys key. Levels that
     * were never stored are left out, so an empty map means nothing has been recorded.
     */
    fun getPaymentStatus(): HashMap<String, Long> {
        val converted = HashMap<String, Long>()
        val statsC = getRefStatusC()
        if (statsC != null) {
            statsC.putValueInto(TaskKeys.getTaskKey(), converted)
        }
        val stats = getRefStatusA()
        if (stats != null) {
            stats.putValueInto(TaskKeys.getVideoAltKey(), converted)
        }
        val statsA = getStatsA()
        if (statsA != null) {
            statsA.putValueInto(TaskKeys.getSurveyKey(), converted)
        }
        val statsB = getStatsB()
        if (statsB != null) {
            statsB.putValueInto(TaskKeys.getSurvey2Key(), converted)
        }
        return converted
    }

    /**
     * The paid total is reset whatever its value. The last-reward-time value is increased by 1
     * only when the claimed value was above zero.
     */
    fun claimRewards() {
        val claimValue = computeOffersValue()
        writePaidTotal(0.0)
        if (claimValue > 0L) {
            setLastRewardTime(getLastRewardTime() + 1L)
        }
    }

    fun getTasks(): List<Offer> {
        val typeToken = object : TypeToken<ArrayList<Offer>>() {}.type
        val json = decrypt(readString(tasksKey, encrypt("[]")))
        return Gson().fromJson(json, typeToken)
    }

    /**
     * Does nothing unless shouldRefReward allows it. The pending flag is set before subscribing
     * and cleared on both success and error, so a failed attempt can be retried on a later call.
     */
    fun onLinkedRef(config: RemoteConfig) {
        if (!shouldRefReward(config)) {
            return
        }
        val lrcCode = getLrcCode()
        if (lrcCode != null) {
            refCodePending = true
            setRefCode(lrcCode, config.urlSetRef).subscribe({
                refCodePending = false
            }, {
                refCodePending = false
            })
        }
    }

    fun writeRevenue(revenue: HashMap<String, Long>) {
        editString(revenueKey, encrypt(Gson().toJson(revenue))).apply()
        AppPrefs.userDataStore().saveRevenue(revenue)
    }

    /**
     * Only users with a ref code are counted. An offer with a ref-count rule uses that rule, and
     * the percentage bonus applies only when applyRefCount returns false.
     */
    fun trackSpend(amount: Long?, offer: Offer) {
        if (getRefCode() != null && !applyRefCount(offer)) {
            applyRevenuePercent(amount, offer)
        }
    }

    fun readPayouts(): ArrayList<Payout> {
        val typeToken = object : TypeToken<ArrayList<Payout>>() {}.type
        return Gson().fromJson(readString(payoutsKey, "[]"), typeToken)
    }

    /**
     * Sends the current bonus. On success, only the amount that was sent is subtracted, so bonus
     * added while the request was running is kept. A non-positive bonus or a request already
     * running returns without sending.
     */
    fun requestPayout(url: String?) {
        if (url != null) {
            val balanceToPayout = getBonus()
            if (balanceToPayout <= 0L) {
                return
            }
            if (syncing) {
                return
            }
            syncing = true
            sendPayout(url, balanceToPayout).subscribe({ success ->
                if (success) {
                    setBonus(getBonus() - balanceToPayout)
                }
                syncing = false
            }, {
                syncing = false
            })
        }
    }

    fun setTimeOffset(timeOffset: Long) {
        editString(timeOffsetKey, encrypt(timeOffset.toString())).apply()
    }

    /**
     * Anything other than a decrypted "true" (case ignored) reads as false, including a missing
     * value.
     */
    fun getEnabledFlag(): Boolean {
        val raw = decrypt(readString(enabledFlagKey, encrypt("false")))
        return raw?.toBoolean() ?: false
    }

    fun setInstallTime(installTime: Long) {
        editLong(installTimeKey, installTime).apply()
    }

    fun getProgress(): Long {
        return decrypt(readString(progressKey, encrypt("0")))?.toLongOrNull() ?: 0L
    }

    fun setAlreadyLaunched(value: Boolean) {
        editBoolean(alreadyLaunchedKey, value).apply()
        events.setMiningStarted(value)
    }

    /**
     * Keeps a running revenue total per offer id. Each update rewrites the whole map and pushes it
     * to the user data store.
     */
    fun trackRevenue(amount: Long?, offer: Offer) {
        if (amount != null) {
            val offerId = offer.id
            if (offerId != null) {
                val revenue = readRevenue()
                val current = revenue[offerId] ?: 0L
                revenue[offerId] = current + amount
                writeRevenue(revenue)
            }
        }
    }

    fun getRateClickDay(): Long {
        return readLong(lastRateClickKey, -1L)
    }

    /**
     * Exceptions from balance subscribers, UserHelper or the user data store are swallowed after
     * the write, so the stored balance stays changed.
     */
    fun setBalance(balance: Long) {
        editString(balanceKey, encrypt(balance.toString())).apply()
        try {
            balanceSubject.onNext(balance)
            events.setHasBalance(balance > 0L)
            AppPrefs.userDataStore().updateBalance(balance)
        } catch (ignored: Exception) {
        }
    }

    fun setLastRewardTime(time: Long) {
        editLong(lastRewardTimeKey, time).apply()
    }

    /**
     * A missing or undecodable total counts as 0.0 before the amount is added.
     */
    fun addPaidTotal(amount: Double) {
        writePaidTotal((readPaidTotal() ?: 0.0) + amount)
    }

    fun getRefCode(): String? {
        return readString(refCodeKey, null)?.uppercase(Locale.getDefault())
    }

    fun writeMinerHistory(lastDayTotals: HashMap<String, Long>) {
        editString(minerHistoryKey, encrypt(Gson().toJson(lastDayTotals))).apply()
    }

    fun setPaidCount(count: Long) {
        editLong(paidCountKey, count).apply()
    }

    fun getRefCodeLength(): Int {
        return readInt(refCodeLengthKey, 0)
    }

    fun saveCampaign(campaign: Campaign) {
        editString(campaignKey, encrypt(Gson().toJson(campaign))).apply()
        AppPrefs.userDataStore().updateCampaignName(campaign.name)
    }

    /**
     * total is a running total. Only growth counts: when the stored 10.0 becomes 12.5, the paid
     * count rises by 1 and 2.5 is added to the paid total. A smaller or equal total changes
     * nothing.
     */
    fun updateSpendTotal(total: Double) {
        val delta = total - (readSpendTotal() ?: 0.0)
        if (delta > 0) {
            setPaidCount(getPaidCount() + 1L)
            writeSpendTotal(total)
            addPaidTotal(delta)
        }
    }

    fun setSeriesLevel(ref: String?, level: Long) {
        if (ref != null) {
            val levels = readSeriesLevels()
            levels[ref] = level
            writeSeriesLevels(levels)
        }
    }

    /**
     * Both the check and the deduction use cost × count. For example, a cost of 100 with a count
     * of 3 needs a balance of at least 300.
     */
    fun buyMiner(miner: Miner): Boolean {
        if (getBalance() < miner.cost * miner.count) {
            return false
        }
        addMiner(miner)
        setBalance(getBalance() - miner.cost * miner.count)
        return true
    }

    fun getPayoutCount(): Long {
        val count = decrypt(readString(payoutCountKey, encrypt("0")))
        return (count ?: "0").toLong()
    }

    fun setSocialDone(value: Boolean) {
        editBoolean(socialDoneKey, value).apply()
    }

    /**
     * The next index is one past the stored level. From level 0, index 1 is used, so the list
     * needs at least two entries. The stored level becomes that entry's own level field. A balance
     * cost is checked against the balance. A hashrate cost is checked against the total hashrate
     * but subtracted from the cloud hashrate alone.
     */
    fun buyUpgrade(upgrade: Upgrade): Boolean {
        val nextLevel = getSeriesLevel(upgrade.category) + 1L
        if (upgrade.levels.size <= nextLevel) {
            return false
        }
        val level = upgrade.levels[nextLevel.toInt()]
        if (level.costBalance > 0L && getBalance() < level.costBalance) {
            return false
        }
        if (level.costHashRate > 0L && getTotalHashrate() < level.costHashRate) {
            return false
        }
        setSeriesLevel(upgrade.category, level.level)
        setSeriesValue(upgrade.category, level.value)
        setBalance(getBalance() - level.costBalance)
        setCloudHashrate(getCloudHashrate() - level.costHashRate)
        return true
    }

    /**
     * Text that does not parse as a long reads as 0.
     */
    fun getBonus(): Long {
        return decrypt(readString(bonusKey, encrypt("0")))?.toLongOrNull() ?: 0L
    }

    fun setSeriesValue(ref: String?, value: Long) {
        if (ref != null) {
            val values = readSeriesValues()
            values[ref] = value
            writeSeriesValues(values)
        }
    }

    fun writeBonuses(bonuses: HashMap<String, Long>) {
        editString(bonusesKey, encrypt(Gson().toJson(bonuses))).apply()
    }

    fun isReferralDone(): Boolean {
        return readBoolean(referralsCompletedKey, false)
    }

    /**
     * An empty or null wallet removes the key instead of storing an empty string.
     */
    fun setWallet(wallet: String?) {
        if (TextUtils.isEmpty(wallet)) {
            removeKey(walletKey).apply()
        } else {
            editString(walletKey, wallet, AppUtils2.isEncryptionEnabled).apply()
        }
    }

    /**
     * A missing record decrypts the encrypted "{}" default and parses it into a ReferralStats.
     */
    fun getRefStats() =
        Gson().fromJson(decrypt(readString(recordKey, encrypt("{}"))), ReferralStats::class.java)

    /**
     * Mirrors setMinersHashrate: write, full backup, then notify with the new total.
     */
    fun setCloudHashrate(hashrate: Long) {
        editString(cloudHashrateKey, encrypt(hashrate.toString())).apply()
        backup()
        hashrateSubject.onNext(getTotalHashrate())
        events.setHasHashRate(getTotalHashrate() > 0L)
        AppPrefs.userDataStore().updateTotalHashrate(getTotalHashrate())
    }

    fun getRecordSnapshot() =
        Gson().fromJson(decrypt(readString(recordSnapshotKey, encrypt("{}"))), ReferralStats::class.java)

    fun setMiningStarted(value: Boolean) {
        editBoolean(miningStartedKey, value).apply()
    }

    /**
     * Pays out the deposit held for this offer once. The stored value is set to 0 before paying,
     * so a second call returns null. When the offer's current level has a percent, the value is
     * scaled and truncated; for example, 1000 at 80 percent gives 800. The result goes to the
     * balance when isBalance is true, and to the cloud hashrate otherwise.
     */
    fun spendDeposit(offer: Offer?): Long? {
        if (offer != null) {
            val offerId = offer.id
            if (offerId != null) {
                val deposits = readDeposits()
                var value = deposits[offerId] ?: return null
                if (value == 0L) {
                    return null
                }
                deposits[offerId] = 0L
                val percent = offer.currentLevel?.percent
                if (percent != null) {
                    value = (value.toDouble() * percent.toDouble() / 100.0).toLong()
                }
                writeDeposits(deposits)
                if (offer.isBalance == true) {
                    setBalance(getBalance() + value)
                } else {
                    setCloudHashrate(getCloudHashrate() + value)
                }
                EventReporter.logEventWithPairs(
                    "SPEND_DEPOSIT_" + offer.id,
                    Pair("percent", percent.toString()),
                    Pair("value", value.toString())
                )
                return value
            }
        }
        return null
    }

    fun getHashrateTarget(): Long {
        val value = CheckedDouble.decode(decrypt(readString(hashrateTargetKey, null)))
        return (value ?: 0.0).toLong()
    }

    /**
     * The code length and premium flag are updated on every call, even after init, because ref
     * code validation depends on them. The rest runs once. Start values, config miners, self code
     * and lrc check come first. restoreFromBackup runs after them, so any values it copies land
     * after the defaults. inited is set last, which allows backups from then on.
     */
    fun initFromConfig(config: RemoteConfig): Boolean {
        setRefCodeLength(config.refCodeLength)
        setSocialDone(config.isPremium)
        if (isInited()) {
            return false
        }
        setBalance(config.startBalance ?: getBalance())
        setCloudHashrate(config.startHashrate ?: getCloudHashrate())
        for (miner in config.miners) {
            addMiner(miner)
        }
        getSyncedSelfCode()
        AppState.onMinerInitialized()
        if (!isValidRefCode(getLrcCode())) {
            setLrc(null)
        }
        restoreFromBackup()
        // A restored install time is kept.
        if (!hasKey(installTimeKey)) {
            setInstallTime(System.currentTimeMillis())
        }
        setInited(true)
        return true
    }

    /**
     * Without a URL, the stored stats are returned. With one, the server's stats are saved first,
     * then read back, so the caller gets the same object a later getRefStats would give.
     */
    fun getRefStatus(url: String?): Observable<ReferralStats> {
        if (url == null) {
            return Observable.just(getRefStats())
        }
        val self = getSelfCode().lowercase(Locale.getDefault())
        return api.refCount(url, self)
            .map { stats ->
                writeInfo(stats)
                getRefStats()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getCountry(): String? {
        return decrypt(readString(countryKey, null))
    }

    /**
     * The caller's own self code is never accepted. Premium mode checks the md5 checksum of the
     * code. Otherwise only the configured length is checked.
     */
    fun isValidRefCode(code: String?): Boolean {
        if (code != null) {
            val lowerCode = code.lowercase(Locale.getDefault())
            val self = getSelfCode().lowercase(Locale.getDefault())
            if (lowerCode == self) {
                return false
            }
            return if (isPremium()) isChecksumValid(lowerCode) else hasRefCodeLength(lowerCode)
        }
        return false
    }

    fun getRefStatusA(): Level? {
        val raw = readString(statsKey, encrypt(null))
        return if (raw != null) {
            Gson().fromJson(decrypt(raw), Level::class.java)
        } else {
            null
        }
    }

    fun setRewardPaused(value: Boolean) {
        editBoolean(rewardPausedKey, value).apply()
        events.setTaskCompleted(value)
    }

    fun isAlreadyLaunched(): Boolean {
        return readBoolean(alreadyLaunchedKey, false)
    }

    /**
     * A stored self code is returned as is. Otherwise a random one is generated and saved only
     * when a code length is configured. With length 0, an empty string is returned each time and
     * nothing is saved.
     */
    fun getSelfCode(): String {
        val selfCode = readString(selfCodeKey, null)
        if (selfCode != null) {
            return selfCode
        }
        val randCode = randomCode(getRefCodeLength())
        if (getRefCodeLength() > 0) {
            setSelfCode(randCode)
        }
        return randCode
    }

    fun setCloudBonus(bonus: Long) {
        editString(cloudBonusKey, encrypt(CheckedDouble.encode(bonus.toDouble()))).apply()
        AppPrefs.userDataStore().updateCloudBonus(bonus)
    }

    /**
     * Returns null when shouldSync is false. When it is true, this creates and saves a self code
     * if none exists yet.
     */
    fun getSyncedSelfCode(): String? {
        return if (shouldSync()) getSelfCode() else null
    }

    /**
     * True only when a start time is set and is already earlier than getServerTime().
     */
    fun isTimed(): Boolean {
        return getStartTime() > 0L && getStartTime() < getServerTime()
    }

    fun setLastClickId(value: String?) {
        editString(lastClickKey, value).apply()
    }

    fun getLastLimitedId(): String? {
        return readString(lastLimitedKey, null)
    }

    fun setLastLimitedId(value: String?) {
        editString(lastLimitedKey, value).apply()
    }
}
