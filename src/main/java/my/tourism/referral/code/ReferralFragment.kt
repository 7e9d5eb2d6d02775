/*
 * Runs the referral screen: the user's own code with copy, share and link actions, entry of a
 * referrer code, per-level referral counts and claimable earnings, plus rate, stats, report and
 * reset buttons. Texts, URLs, flags and amount formatting come from the presenter's RemoteConfig,
 * and codes, balance, referral stats and the claim snapshot come from MinerStorage; both are read
 * through the settings and account getters each time they are used. onViewCreated looks up tagged
 * views, binds texts and click handlers, calls updateButtons and updateUi, then starts
 * loadReferrals, whose result refreshes the screen again. An accepted referrer, a code returned
 * from ReferralCodeFragment and a claim each end in updateUi, which recomputes visibility and
 * level figures from storage. Most helpers dereference view with !!, so they must run only while
 * the view exists.
 */
package my.tourism.referral.code

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import java.net.URLEncoder
import cloud.money.server.mining.R
import my.tourism.app.TourismApplication
import my.tourism.miner.MinerStorage
import my.tourism.config2.ProgressCode
import my.tourism.config2.RemoteConfig
import my.tourism.miner.stats.MinerStatsFragment
import my.tourism.services.ForegroundService
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.PresenterFragment
import my.tourism.util.ConfigLoader
import my.tourism.util.forEachView
import my.tourism.util.setOnImeDoneAction
import my.tourism.util.setThrottledClickListener
import my.tourism.util.setVisibilitySafe
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import unnamed.EventReporter

class ReferralFragment : PresenterFragment<ReferralCodePresenter>(), ReferralCodeView {

    /**
     * Set while a setRefCode request is pending, so repeated taps or IME actions make
     * submitReferer return early; the success and error handlers both clear it.
     */
    var refererSubmitting = false

    /**
     * These views are found by tag in onViewCreated, and a tag missing from the layout leaves its
     * field null, which is why each use goes through a safe call.
     */
    private var refLinkButton: View? = null
    private var copyReportButton: View? = null
    private var statsButton: View? = null
    private var rateView: View? = null
    private var resetView: View? = null
    private var refCountView: View? = null
    private var refCountText: TextView? = null
    private var refCountHint: TextView? = null
    private var refCountTitle: TextView? = null
    private var refEarnedView: View? = null
    private var refEarnedAmount: TextView? = null
    private var refEarnedCurrency: TextView? = null
    private var refEarnedGet: TextView? = null
    private var refInfoMore: TextView? = null
    private var refInfoExpanded: TextView? = null
    /**
     * One helper per referral level row; each is bound to its ref_level_N view in onViewCreated
     * before updateButtons leads to the first updateLevels, which passes it counts and amounts.
     */
    private val level1Helper = ReferralLevelViews()
    private val level2Helper = ReferralLevelViews()
    private val level3Helper = ReferralLevelViews()
    private val level4Helper = ReferralLevelViews()
    private val level5Helper = ReferralLevelViews()

    /**
     * Not cached here: each access asks the presenter again.
     */
    val settings: RemoteConfig
        get() {
            return presenter.getConfig()
        }

    /**
     * Also fetched from the presenter on every access rather than held in a field.
     */
    val account: MinerStorage
        get() {
            return presenter.getWallet()
        }

    companion object {
        /**
         * Request code for the ReferralCodeFragment screen started by showEnterCode;
         * onActivityResult acts only on results carrying this code.
         */
        private const val REQUEST_CODE: Int = 1

        /**
         * Opens this fragment inside HostActivity, passing code through unchanged.
         */
        fun createIntent(context: Context, code: String?): Intent {
            return HostActivity.createIntent(context, code, null, ReferralFragment::class.java)
        }
    }

    /**
     * Reloads the remote config on the io scheduler and handles the outcome on the main thread.
     * Both outcomes hide the progress bar and rerun updateButtons, so the self-code area is
     * checked against shouldSync again; a failure also shows textServerError.
     */
    private fun loadStats() {
        showProgress()
        ConfigLoader().loadConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgress()
                    updateButtons()
                }, {
                    hideProgress()
                    updateButtons()
                    showMessage(settings.textServerError)
                })
    }

    /**
     * Copies the raw self code, while onShareClick upper-cases it, and then confirms with
     * textRefCodeCopied.
     */
    private fun onCopyClick() {
        EventReporter.logEventWithPairs("CLICK COPY_REF_CODE", "code" to account.getSelfCode())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("cloud.money.server.mining", account.getSelfCode()))
        showMessage(settings.textRefCodeCopied)
    }

    /**
     * Copies urlReportLink followed by the URL-encoded ProgressCode string and shows titleShop as
     * the confirmation; a null urlReportLink copies nothing. updateUi shows this button only when
     * titleShop and urlReportLink are both non-null.
     */
    private fun onCopyReportClick() {
        val progressCode = ProgressCode()
        val s = URLEncoder.encode(progressCode.str) ?: return
        val urlReportLink = settings.urlReportLink ?: return

        val content = "${urlReportLink}${s}"

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("cloud.money.server.mining", content)
        clipboard.setPrimaryClip(clip)
        showMessage(settings.titleShop)
    }

    /**
     * Each level pays calcRefTransaction(ref stats amount minus snapshot amount). Levels at or above
     * levelCount add 0. For example, levelCount 2 counts only levels 1 and 2.
     */
    private fun claimEarnings() {
        // Worked case: with levelCount 3, levels 1 to 3 each pay calcRefTransaction of their
        // stats-minus-snapshot delta and levels 4 and 5 add 0, because level N counts only when
        // levelCount is greater than N minus 1.
        val p1 = account.getRefStats()
        val p2 = account.getRecordSnapshot()
        val refTransaction1 = settings.calcRefTransaction(p1.amount - p2.amount)
        val refTransaction2 = if (p1.levelCount > 1L) settings.calcRefTransaction(p1.amount2 - p2.amount2) else 0L
        val refTransaction3 = if (p1.levelCount > 2L) settings.calcRefTransaction(p1.amount3 - p2.amount3) else 0L
        val refTransaction4 = if (p1.levelCount > 3L) settings.calcRefTransaction(p1.amount4 - p2.amount4) else 0L
        val refTransaction5 = if (p1.levelCount > 4L) settings.calcRefTransaction(p1.amount5 - p2.amount5) else 0L

        val claimedAmount = refTransaction1 + refTransaction2 + refTransaction3 + refTransaction4 + refTransaction5

        // The snapshot moves to the current stats only when something is paid, so the next claim
        // measures its deltas from these totals; a zero total leaves the snapshot and the balance
        // untouched, and updateUi runs in both cases.
        if (claimedAmount > 0L) {
            account.writeRecordSnapshot(p1)
            account.setBalance(account.getBalance() + claimedAmount)
            showMessage("+ ${settings.formatCurrency(claimedAmount, true)}")
        }

        updateUi()
    }

    /**
     * The link is urlRefLink with the self code appended by plain concatenation and no encoding; a
     * null urlRefLink makes the button do nothing, and onViewCreated also hides the button in that
     * case.
     */
    private fun copyRefLink() {
        val link = settings.urlRefLink ?: return
        val refLink = "$link${account.getSelfCode()}"

        EventReporter.logEventWithPairs("CLICK COPY_REF_LINK", "code" to account.getSelfCode())
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("cloud.money.server.mining", refLink))
        showMessage(settings.textRefLinkCopied)
    }

    /**
     * One-way: nothing in this class collapses the expanded text again.
     */
    private fun showExpandedInfo() {
        refInfoMore?.visibility = View.GONE
        refInfoExpanded?.visibility = View.VISIBLE
    }

    /**
     * Shares textShareRefCode followed by the self code upper-cased in the default locale, through
     * the system chooser.
     */
    private fun onShareClick() {
        EventReporter.logEventWithPairs("CLICK SHARE_REF_CODE", "code" to account.getSelfCode())
        val body = settings.textShareRefCode + account.getSelfCode().toUpperCase()
        val sharingIntent = Intent()
        sharingIntent.setAction(Intent.ACTION_SEND)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body)
        sharingIntent.setType("text/plain")
        activity.startActivity(Intent.createChooser(sharingIntent, "Share"))
    }

    /**
     * Opens MinerStatsFragment with titleStats and a newly created ProgressCode.
     */
    private fun onStatsClick() {
        startActivity(MinerStatsFragment.createIntent(activity, settings.titleStats, ProgressCode()))
    }

    /**
     * The keyboard is hidden before the guard, so even ignored taps dismiss it. The guard blocks a
     * second request while one is pending, and any new request once a referrer is stored and not
     * locked.
     */
    private fun submitReferer() {
        val editText = view!!.findViewById<EditText>(R.id.referer_code_editText)
        hideKeyboard(editText)

        if (refererSubmitting || hasSubmittedReferer()) {
            return
        }

        refererSubmitting = true
        showProgress()
        // Surrounding whitespace is trimmed before sending, but updateSetButton enables the button
        // for untrimmed text, so a field holding only spaces is sent as an empty code.
        val code = editText!!.text.toString().trim()
        // A true result grants rewards through applyReferer; false means the code was rejected.
        // The flag and the progress bar are reset in both handlers, so the user can retry.
        account.setRefCode(code, settings.urlSetRef).subscribe({
            if (it) {
                applyReferer(code)
            } else {
                EventReporter.logEventWithPairs("CLICK REFERER_SET_NOT_VALID", "code" to code)
                showMessage(settings.textWrongRefCode)
            }

            refererSubmitting = false
            hideProgress()
        }, {
            EventReporter.logEventWithPairs("CLICK REFERER_SET_SERVER_ERROR", "code" to code)
            hideProgress()
            showMessage(settings.textServerError)
            refererSubmitting = false
        })
    }

    /**
     * Sends the stop intent through the application context, marks mining stopped, clears all
     * stored data and closes the host activity; finish is skipped when the fragment is detached.
     */
    private fun stopMiningAndFinish() {
        TourismApplication.getAppContext().startService(ForegroundService.createStopIntent())
        account.setMiningStarted(false)
        account.clearAll()
        activity?.finish()
    }

    /**
     * Used by async callbacks: any exception from updateUi, including the NullPointerException its
     * view!! calls throw once the view is gone, is dropped.
     */
    private fun refreshViewsSafely() {
        try {
            updateUi()
        } catch (e: Exception) {
        }
    }

    /**
     * Clears the Lrc value, then adds refHashrate to the cloud hashrate and refBalance to the
     * balance, each only when positive and each with its own message. An exception stops the
     * remaining steps without notice, so a failure after the balance update still leaves that
     * update in place.
     */
    private fun applyReferer(code: String) {
        try {
            EventReporter.logEventWithPairs("CLICK REFERER_SET", "code" to code)
            account.setLrc(null)

            val hashrate = settings.refHashrate
            if (hashrate > 0L) {
                account.setCloudHashrate(account.getCloudHashrate() + hashrate)
                showMessage("+ ${settings.formatHashrate(hashrate)}")
            }

            val balance = settings.refBalance
            if (balance > 0L) {
                account.setBalance(account.getBalance() + balance)
                showMessage("+ ${settings.formatCurrency(balance, true)}")
            }

            hideKeyboard(view!!.findViewById(R.id.referer_code_editText))
            updateUi()
        } catch (e: Exception) {
        }
    }

    /**
     * Text goes on the button itself when it is a TextView, and TextBinder applies it to each view
     * that forEachView hands over, where null text hides the "text"-tagged children. A null button
     * is skipped.
     */
    private fun bindButton(button: View?, text: String?, click: () -> Unit) {
        if (button is TextView) {
            button.text = text
        }

        button?.setOnClickListener(ClickListenerAdapter(click))
        button?.let {
            it.forEachView(TextBinder(text))
        }
    }

    /**
     * When shouldSync is false, copy and share are hidden and the code label shows
     * textGainSeflCode, with a tap that retries loadStats. Otherwise the label shows the self
     * code, its retry click is replaced by NoOpClickListener, and copy and share are shown and
     * rebound. Both branches end in updateUi.
     */
    private fun updateButtons() {
        if (!account.shouldSync()) {
            view!!.findViewById<LinearLayout>(R.id.button_copy)!!.visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.button_share)!!.visibility = View.GONE

            view!!.findViewById<TextView>(R.id.your_ref_textView)!!.text = settings.textGainSeflCode

            view!!.findViewById<TextView>(R.id.your_ref_textView)!!
                    .setOnClickListener { loadStats() }
        } else {
            view!!.findViewById<TextView>(R.id.your_ref_textView)!!
                    .setOnClickListener(NoOpClickListener)
            view!!.findViewById<TextView>(R.id.your_ref_textView)!!.text = account.getSelfCode()

            view!!.findViewById<LinearLayout>(R.id.button_copy)!!.visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.button_share)!!.visibility = View.VISIBLE

            bindButton(view!!.findViewById(R.id.button_copy), settings.textCopyButton) {
                onCopyClick()
            }

            bindButton(view!!.findViewById(R.id.button_share), settings.textShareButton) {
                onShareClick()
            }
        }

        updateUi()
    }

    /**
     * The chosen code comes back in onActivityResult under REQUEST_CODE.
     */
    private fun showEnterCode() {
        startActivityForResult(
                ReferralCodeFragment.createIntent(activity, settings.textEnterRefCodeTitle, settings),
                REQUEST_CODE
        )
    }

    /**
     * The count is shown as a raw number, and earned is formatted by formatAmount with true as its
     * second argument.
     */
    private fun updateEarned(referrals: Long, earned: Long, countText: TextView?, amountText: TextView?, container: View?, visible: Boolean) {
        container?.setVisibilitySafe(visible)
        countText?.text = referrals.toString()
        amountText?.text = settings.formatAmount(earned, true)
    }

    /**
     * Computes the same per-level amounts as claimEarnings, so the total shown is what a claim
     * would pay right now. Example: level-1 stats amount 900 against snapshot 600 gives
     * calcRefTransaction(300). The claim button is visible only while the total is above zero.
     */
    private fun updateLevels() {
        val p1 = account.getRefStats()
        val p2 = account.getRecordSnapshot()
        val refTransaction1 = settings.calcRefTransaction(p1.amount - p2.amount)
        val refTransaction2 = if (p1.levelCount > 1L) settings.calcRefTransaction(p1.amount2 - p2.amount2) else 0L
        val refTransaction3 = if (p1.levelCount > 2L) settings.calcRefTransaction(p1.amount3 - p2.amount3) else 0L
        val refTransaction4 = if (p1.levelCount > 3L) settings.calcRefTransaction(p1.amount4 - p2.amount4) else 0L
        val refTransaction5 = if (p1.levelCount > 4L) settings.calcRefTransaction(p1.amount5 - p2.amount5) else 0L

        val totalEarned = refTransaction1 + refTransaction2 + refTransaction3 + refTransaction4 + refTransaction5
        updateEarned(p1.totalRefCount, totalEarned, refCountText, refEarnedAmount, refEarnedView, settings.isShowRefEarnings)
        level1Helper.updateCounts(p1.refCount, refTransaction1, p1.levelCount > 1L)
        level2Helper.updateCounts(p1.refCount2, refTransaction2, p1.levelCount > 1L)
        level3Helper.updateCounts(p1.refCount3, refTransaction3, p1.levelCount > 2L)
        level4Helper.updateCounts(p1.refCount4, refTransaction4, p1.levelCount > 3L)
        level5Helper.updateCounts(p1.refCount5, refTransaction5, p1.levelCount > 4L)
        refEarnedGet?.setVisibilitySafe(totalEarned > 0L)
    }

    @SuppressLint("SetTextI18n")
    private fun updateUi() {
        if (isCodeLocked()) {
            view!!.findViewById<EditText>(R.id.referer_code_editText)!!.setText(account.getLrcCode())
            view!!.findViewById<TextView>(R.id.referrer_enter_title)!!.text = settings.textYourReferer
        }

        // Example: all three texts and urlReportLink present and isShowCopyReport true, but
        // isHideCopyReportWithoutReferrer true and no referrer code stored, so the button is
        // hidden.
        val showCopy = settings.textReportLink != null && settings.urlReportLink != null && settings.titleShop != null &&
                settings.isShowCopyReport && (!settings.isHideCopyReportWithoutReferrer || hasReferer())
        copyReportButton?.setVisibilitySafe(showCopy)

        // While shouldSync is true exactly one of add_referer_layout and referer_view is visible;
        // when it is false neither is. A locked link code counts as not submitted, so the entry
        // layout stays visible, with the field disabled and prefilled with that code.
        view!!.findViewById<EditText>(R.id.referer_code_editText)!!.isEnabled = !isCodeLocked()
        view!!.findViewById<View>(R.id.add_referer_layout)!!.setVisibilitySafe(!hasSubmittedReferer() && account.shouldSync())
        view!!.findViewById<View>(R.id.referer_view)!!.setVisibilitySafe(hasSubmittedReferer() && account.shouldSync())
        view?.findViewWithTag<View>("enterCode")?.setVisibilitySafe(!hasSubmittedReferer() && account.shouldSync())
        refCountView?.setVisibilitySafe(account.shouldSync() && settings.urlRefCount != null)

        updateLevels()

        // The label and the stored code are filled whenever any referrer exists, locked or not,
        // and nothing here clears them.
        if (hasReferer()) {
            view!!.findViewById<AppCompatTextView>(R.id.referer_label_textView)!!.text = settings.textYourReferer
            view!!.findViewById<TextView>(R.id.referer_textView)!!.text = account.getRefCode()
        }
    }

    /**
     * A locked link code is excluded, so a referrer from a link does not count as submitted and
     * the entry area stays visible.
     */
    fun hasSubmittedReferer(): Boolean {
        return hasReferer() && !isCodeLocked()
    }

    fun hasReferer(): Boolean {
        return account.getRefCode() != null
    }

    /**
     * Locked only when link referrals are enabled in config and a link code is stored.
     */
    fun isCodeLocked(): Boolean {
        return settings.isUseLinkRef && account.getLrcCode() != null
    }

    override fun onRefresh(forceRefresh: Boolean) {
        super.onRefresh(forceRefresh)
        // A forced refresh comes on a return to the screen, the first one when it opens.
        consumeActivityMessage(if (forceRefresh) settings.ads.adReferalBack else settings.ads.adReferalStart)
    }

    /**
     * Enabled for any non-empty text, whitespace included; a null button is ignored.
     */
    private fun updateSetButton(button: View?) {
        val enable = view!!.findViewById<EditText>(R.id.referer_code_editText)!!.text.toString().isNotEmpty()
        button?.let { it.isEnabled = enable }
    }

    /**
     * Success and error both lead to the guarded refresh, because the request can finish after the
     * view has been destroyed.
     */
    private fun loadReferrals() {
        account.getRefStatus(settings.urlRefCount)
                .subscribe({ refreshViewsSafely() }, { refreshViewsSafely() })
    }

    private fun showProgress() {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }

    /**
     * The reset action is offered only while the device is connected.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        super.onConnectivityChanged(isConnected)
        resetView?.setVisibilitySafe(isConnected)
    }

    /**
     * Only an OK result from the showEnterCode request with a non-null code extra is applied; this
     * path grants rewards through applyReferer without calling setRefCode here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra(ReferralCodeFragment.getCodeExtraKey())?.let {
                applyReferer(it)
            }
        }
    }

    /**
     * Ad ids are applied before the layout is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        applyAdIds(settings.adIdsReferal)
        return inflater.inflate(R.layout.fragment_miner_referal, container, false)
    }

    /**
     * Order matters: tagged views are looked up and the level helpers bound before updateButtons
     * runs, because updateButtons ends in updateUi, which reads them.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refLinkButton = view?.findViewWithTag<View>("ref_link_button")
        copyReportButton = view?.findViewWithTag<View>("copy_report_button")
        statsButton = view?.findViewWithTag<View>("stats_button")
        rateView = view?.findViewWithTag<View>("rate_view")
        resetView = view?.findViewWithTag<View>("reset")
        refCountView = view?.findViewWithTag<View>("ref_count_view")
        refCountText = view?.findViewWithTag<TextView>("ref_count")
        refCountHint = view?.findViewWithTag<TextView>("ref_count_hint")
        refCountTitle = view?.findViewWithTag<TextView>("ref_count_title")
        refEarnedView = view?.findViewWithTag<View>("ref_earned")
        refInfoMore = view?.findViewWithTag<TextView>("ref_info_more")
        refInfoExpanded = view?.findViewWithTag<TextView>("ref_info_expanded")

        // The "more" link is offered only when both views and both hint texts exist; otherwise it
        // is hidden and the expanded text keeps whatever visibility the layout gives it.
        if (refInfoMore != null && refInfoExpanded != null &&
                settings.textShareRefCodeHintMore != null && settings.textShareRefCodeHintExpanded != null) {
            refInfoMore?.setOnClickListener { showExpandedInfo() }
            refInfoMore?.text = settings.textShareRefCodeHintMore
            refInfoExpanded?.text = settings.textShareRefCodeHintExpanded
            refInfoMore?.visibility = View.VISIBLE
        } else {
            refInfoMore?.visibility = View.GONE
        }

        level1Helper.bind(view?.findViewById(R.id.ref_level_1), settings, settings.refHint1)
        level2Helper.bind(view?.findViewById(R.id.ref_level_2), settings, settings.refHint2)
        level3Helper.bind(view?.findViewById(R.id.ref_level_3), settings, settings.refHint3)
        level4Helper.bind(view?.findViewById(R.id.ref_level_4), settings, settings.refHint4)
        level5Helper.bind(view?.findViewById(R.id.ref_level_5), settings, settings.refHint5)
        refEarnedAmount = view?.findViewWithTag<TextView>("ref_earned_amount")
        refEarnedCurrency = view?.findViewWithTag<TextView>("ref_earned_currency")
        refEarnedGet = view?.findViewWithTag<TextView>("ref_earned_get")

        // Only this first lookup needs view!!; after it the parameter is smart-cast to non-null,
        // so the lines below call view directly.
        view!!.findViewById<TextView>(R.id.your_ref_hint)!!.text = settings.textYourRefCode
        view.findViewById<TextView>(R.id.share_hint)!!.text = settings.textShareRefCodeHint
        view.findViewById<TextView>(R.id.rate_textView)!!.text = settings.textRateAppButton

        view.findViewById<TextView>(R.id.referrer_enter_title)!!.text = settings.textEnterRefCodeTitle

        view.findViewById<EditText>(R.id.referer_code_editText)!!.hint = settings.textEnterRefCodeHint

        refEarnedGet?.text = settings.textGetRefBonus
        refEarnedGet?.let {
            it.setThrottledClickListener(1000L) {
                claimEarnings()
            }
        }

        refCountHint?.text = settings.textRefCount
        refCountTitle?.text = settings.titleRefCount
        refEarnedCurrency?.text = settings.currency

        refLinkButton?.setOnClickListener { copyRefLink() }
        refLinkButton?.setVisibilitySafe(settings.urlRefLink != null)
        // Reset stops mining, clears storage and closes the screen; updateUi and
        // onConnectivityChanged decide when it is visible.
        resetView?.setOnClickListener { stopMiningAndFinish() }

        bindButton(copyReportButton, settings.textReportLink) {
            onCopyReportClick()
        }

        bindButton(statsButton, settings.textStatsButton) {
            onStatsClick()
        }

        bindButton(view.findViewById(R.id.button_rate_app), settings.textRateAppButton) { presenter.onRateAppClick() }

        bindButton(view.findViewWithTag<View>("enterCode"), settings.textEnterCodeButton) {
            showEnterCode()
        }

        updateButtons()
        val button = view.findViewById<View>(R.id.button_set_referer)

        // The button and the keyboard Done action both submit; the submitting flag in
        // submitReferer keeps them from overlapping.
        button?.setThrottledClickListener { submitReferer() }
        view.findViewById<EditText>(R.id.referer_code_editText)!!.setOnImeDoneAction { submitReferer() }

        if (button is TextView) {
            button.text = settings.textEnterCodeButton
        }

        // Only afterTextChanged acts, re-checking the set button after every edit.
        view.findViewById<EditText>(R.id.referer_code_editText)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSetButton(button)
            }
        })

        // updateUi runs a second time here, after once through updateButtons, now with the set
        // button and watcher wired up. loadReferrals refreshes again when stats arrive, and
        // updateSetButton disables the button while the field is empty.
        updateUi()
        loadReferrals()
        updateSetButton(button)
    }

    /**
     * Toggles both the rate container and the rate button, and needs the view to exist.
     */
    override fun showRateButton() {
        rateView?.visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.button_rate_app)!!.visibility = View.VISIBLE
    }

    override fun hideRateButton() {
        rateView?.visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.button_rate_app)!!.visibility = View.GONE
    }

    /**
     * Returns a new presenter on every call.
     */
    override fun createPresenter(): ReferralCodePresenter {
        return ReferralCodePresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
