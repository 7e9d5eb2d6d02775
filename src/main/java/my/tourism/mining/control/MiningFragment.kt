/*
 * Drives the main mining screen. It finds its views by id or by tag, labels and wires the buttons
 * from RemoteConfig texts and icon URLs, then reflects the presenter's MiningView callbacks:
 * balance, hashrate, progress, running, paused or stopped state, helper events and connectivity.
 * Both the config (miningState) and the storage (settings) are read through the presenter, so the
 * presenter must exist before either is touched. The total hashrate in storage decides which
 * buttons are enabled and which hashrate text is shown. The stored hand side decides where the
 * buttons sit, and all navigation goes through openIfAllowed.
 */
package my.tourism.mining.control

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_miner_main.*

import cloud.money.server.mining.R
import my.tourism.ads.AdPrefs
import my.tourism.config.Action
import my.tourism.config.UserCampaign
import my.tourism.data.helper.HelperState
import my.tourism.miner.MinerStorage
import my.tourism.bonus.offer.BonusListFragment
import my.tourism.config2.RemoteConfig
import my.tourism.minergame.payout.PayoutFragment
import my.tourism.referral.code.ReferralFragment
import my.tourism.minershop.MinerShopFragment
import my.tourism.miner.upgradeshop.MinerUpgradeShopFragment
import my.tourism.services.ForegroundService
import my.tourism.ui.base.PresenterFragment
import my.tourism.util.AppUtils2
import my.tourism.util.applyGravityToChildren
import my.tourism.util.setEnabledRecursive
import my.tourism.util.setLayoutInterpolator
import my.tourism.util.setVisibilitySafe
import my.tourism.util.toggleSplashingAnimation
import my.tourism.util.withCacheAndError
import my.tourism.utils.custom_views.ProgressView
import unnamed.EventReporter

/**
 * Most view fields are optional, since the layout may lack the matching id or tag, so each use
 * checks for null first.
 */
class MiningFragment : PresenterFragment<MiningPresenter>(), MiningView {
    /**
     * Readable from outside but only assigned here. updateHandLayout rotates it and compares
     * layout children against it.
     */
    var circleView: View? = null
        private set
    private var buttonsLayout: View? = null
    private var startButton: View? = null
    private var stopButton: View? = null
    var changeHandButton: View? = null
        private set
    private var payoutButton: View? = null
    private var bonusButton: View? = null
    private var referalButton: View? = null
    private var shopButton: View? = null
    private var upgradeShopButton: View? = null
    private var goShopTextView: TextView? = null
    private var bonusTextView: TextView? = null
    private var tasksTextView: TextView? = null
    private var hintTextView: TextView? = null
    private var progressBar: View? = null
    private var progressView: View? = null
    private var hidingIndicator: View? = null
    private var progressRing: View? = null
    private var dayTextView: TextView? = null
    private var nextDayBtn: View? = null
    private var stopButtonLayout: View? = null
    /**
     * Each read calls presenter.getConfig() again and no copy is kept, so it is only valid once
     * the presenter exists.
     */
    val miningState: RemoteConfig
        get() = presenter.getConfig()

    /**
     * The Action comes from the JSON written by encodeArguments. It is null when the arguments are
     * missing or fail to parse.
     */
    override fun createPresenter(): MiningPresenter {
        return MiningPresenter(decodeArguments(
            arguments
        ))
    }

    /**
     * The synthetic properties (hashrate_zero_textView, balance_label_textView and so on) resolve
     * against the fragment's root view, so they only work after onCreateView has returned that
     * view.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dayTextView = view?.findViewWithTag("day")
        nextDayBtn = view?.findViewWithTag("next_day")
        // view is asserted non-null here, so the following lookups use it without the safe-call.
        payoutButton = view!!.findViewById(R.id.button_payout)
        bonusButton = view.findViewById(R.id.button_bonus)
        referalButton = view.findViewById(R.id.button_referal)
        shopButton = view.findViewById(R.id.button_shop)
        startButton = view.findViewById(R.id.button_start)
        stopButton = view.findViewById(R.id.button_stop)
        changeHandButton = view.findViewById(R.id.button_change_hand)
        buttonsLayout = view.findViewById(R.id.buttons_layout)
        circleView = view.findViewById(R.id.circle)
        stopButtonLayout = view.findViewById(R.id.stop_button_layout)
        progressBar = view.findViewById<View?>(R.id.progressBar)
        upgradeShopButton = view.findViewWithTag("button_upgrade_shop")
        progressView = view.findViewWithTag("progressView")
        progressRing = view.findViewWithTag("progress")
        hidingIndicator = view.findViewWithTag("hiding_indicator")

        goShopTextView = view.findViewWithTag("go_shop")
        bonusTextView = view.findViewWithTag("get_bonus")
        tasksTextView = view.findViewWithTag<TextView?>("tasks")
        hintTextView = view.findViewWithTag("hint")

        if (stopButtonLayout != null) {
            // The interpolator is applied to this layout, so its child changes use an overshoot
            // curve.
            stopButtonLayout!!.setLayoutInterpolator(AnticipateOvershootInterpolator(1f))
        }

        hashrate_zero_textView.text = miningState.getTextZeroHashrate()
        hashrate_start_hint_textView.text =
            miningState.getTextStartHint()

        nextDayBtn?.setOnClickListener(View.OnClickListener { _: View? -> this.skipDay() })

        bindButton(
            payoutButton,
            miningState.getTextMainButtonPayout(),
            miningState.getIconMainButtonPayout()
        ) { this.openPayoutScreen() }
        bindButton(
            bonusButton,
            miningState.getTextMainButtonBonus(),
            miningState.getIconMainButtonBonus()
        ) { this.openBonusScreen() }
        bindButton(
            referalButton,
            miningState.getTextMainButtonReferal(),
            miningState.getIconMainButtonReferal()
        ) { this.openReferallScreen() }
        bindButton(
            shopButton,
            miningState.getTextMainButtonShop(),
            miningState.getIconMainButtonShop()
        ) { this.openShopScreen() }
        // The upgrade shop button reuses the shop button's text and icon.
        bindButton(
            upgradeShopButton,
            miningState.getTextMainButtonShop(),
            miningState.getIconMainButtonShop()
        ) { this.openUpgradeShopScreen() }
        bindButton(
            startButton,
            miningState.getTextMainButtonStart(),
            miningState.getIconMainButtonStart()
        ) { this.startMining() }
        bindButton(
            stopButton,
            miningState.getTextMainButtonStop(),
            miningState.getIconMainButtonStop()
        ) { this.stopMining() }
        // No title is passed, so only the icon is bound on the hand-switch button.
        bindButton(
            changeHandButton,
            null,
            miningState.getIconSwitchHand()
        ) { this.switchHand() }

        if (goShopTextView != null) {
            goShopTextView!!.setText(miningState.getTextMainButtonGoShop())
        }
        if (bonusTextView != null) {
            bonusTextView!!.setText(miningState.getTxtMainButtonGetBonus())
        }
        if (tasksTextView != null) {
            tasksTextView!!.setText(miningState.getTextMainButtonBonus())
        }
        // The go-shop label opens the shop, while both the bonus label and the tasks label open
        // the bonus screen.
        if (goShopTextView != null) {
            goShopTextView!!.setOnClickListener(View.OnClickListener { _: View? -> this.openShopScreen() })
        }
        if (bonusTextView != null) {
            bonusTextView!!.setOnClickListener(View.OnClickListener { _: View? -> this.openBonusScreen() })
        }
        if (tasksTextView != null) {
            tasksTextView!!.setOnClickListener(View.OnClickListener { _: View? -> this.openBonusScreen() })
        }

        // This runs after buttonsLayout, circleView and changeHandButton are assigned, because
        // updateHandLayout compares children against them.
        updateHandLayout()
        balance_label_textView.setText(miningState.getTitleBalance())

        if ((miningState.isForceGDPR())) {
            // The confidential flag is only ever set to true here and never cleared by this
            // fragment.
            AdPrefs(activity).isConfidential = true
        }

        // Payout, bonus, referral and start stay disabled until the hashrate is positive.
        updateButtonStates()
    }

    /**
     * Ad ids from the config are applied before the layout is inflated. The return value of super
     * is ignored in favour of this fragment's own layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val config = presenter.getConfig()
        applyAdIds(config.getAdIdsMain())
        return inflater.inflate(R.layout.fragment_miner_main, container, false)
    }

    override fun onResume() {
        // The service is started if needed before super.onResume. The stop-and-finish check runs
        // afterwards, against the current storage.
        presenter.startServiceIfNeeded()
        super.onResume()
        val config = miningState
        if ((config.shouldStopAndFinish(settings))) {
            AppUtils2.stopAndFinish(activity, settings)
        }
    }

    override fun onPause() {
        // Storage is backed up and user data sent before the fragment finishes pausing.
        settings.backupIfNeeded()
        UserCampaign.sendUserData()
        super.onPause()
    }

    /**
     * Each access goes through presenter.getWallet(). This is the MinerStorage that isMining,
     * isSessionActive and the day text all read.
     */
    val settings: MinerStorage
        get() {
            return presenter.getWallet()
        }

    /**
     * True only for a total hashrate above zero. A zero or negative hashrate counts as not mining.
     */
    val isMining: Boolean
        get() {
            return ((settings.getTotalHashrate() > 0))
        }

    override fun setBalance(balance: Long) {
        // The day text is refreshed on every balance update as well as on every hashrate update.
        updateDayText()
        balance_textView.text = miningState.formatAmount(balance)

        balance_unit_textView.text = miningState.getCurrency()
    }

    override fun setHashrate(hashrate: Long) {
        updateDayText()
        // With useStoredHashrate, the shown figure is the stored total hashrate, not the hashrate
        // argument.
        val hashrateRate = miningState.formatShort(
            if (miningState.useStoredHashrate()) settings.getTotalHashrate() else hashrate
        )
        hashrate_textView.text = hashrateRate

        hashrate_unit_textView.text = miningState.getHashrateUnit()

        // Exactly one of the three views is visible. Hashrate view: hashrate > 0 and launched. Zero
        // text: hashrate <= 0. Start hint: hashrate > 0 but not launched.
        setButtonVisible(hashrate_view, isMining && this.isSessionActive)

        setButtonVisible(hashrate_zero_textView, !isMining)

        setButtonVisible(
            hashrate_start_hint_textView,
            isMining && !this.isSessionActive
        )

        // Button enabling is recomputed here so it follows the hashrate just stored.
        updateButtonStates()

        balance_textView.setEnabled(isMining)

        // The ring always uses the hashrate argument, even when the text above shows the stored
        // total.
        updateProgressRing(hashrate)
    }

    override fun setProgress(progress: Long) {
        if (progressBar != null) {
            val divider = miningState.getProgressDivider()
            // A null divider means 1. Example: progress 500, divider 1000 gives 0.5, which a
            // ProgressBar with max 100 shows as 50.
            val fraction = progress.toFloat() / (if (divider != null) divider else 1L)
            // A progressBar of any other type is left untouched.
            if (progressBar is ProgressView) {
                (progressBar as ProgressView).setProgress(fraction)
            } else if (progressBar is ProgressBar) {
                (progressBar as ProgressBar).setProgress((fraction * (progressBar as ProgressBar).getMax()).toInt())
            }
        }
    }

    /**
     * Each optional label is shown or hidden by its own flag on the event, and the start button
     * splashes while splashStartButton is set.
     */
    override fun onEvent(event: HelperState) {
        super.onEvent(event)

        if (goShopTextView != null) {
            goShopTextView!!.setVisibilitySafe(event.showShopButton)
        }
        if (bonusTextView != null) {
            bonusTextView!!.setVisibilitySafe(event.showGetBonusButton)
        }
        if (tasksTextView != null) {
            tasksTextView!!.setVisibilitySafe(event.showTaskButton)
        }

        if (startButton != null) {
            startButton!!.toggleSplashingAnimation(event.splashStartButton)
        }

        val isShowBuyMiner = event.showBuyMiner
        // When showBuyMiner is false the zero-hashrate text is blanked. Its visibility is still
        // decided by setHashrate.
        hashrate_zero_textView.text =
            if ((isShowBuyMiner)) miningState.getTextZeroHashrate() else ""

        if (hintTextView != null) {
            hintTextView!!.setText(event.mainHint)
        }
        // The hint is hidden whenever mainHint is null, so a stale hint never stays on screen.
        if (hintTextView != null) {
            hintTextView!!.setVisibilitySafe(event.mainHint != null)
        }
    }

    override fun onRefresh(isPlaying: Boolean) {
        super.onRefresh(isPlaying)
        // A return to the screen picks the main "back" link; the first show picks "start".
        consumeActivityMessage(if (isPlaying) miningState.getAds().adMainBack else miningState.getAds().adMainStart)
    }

    /**
     * This reuses showRunning to show the stop button and hide the start button, then overrides
     * the running look. Progress and hashrate are disabled, and the mining text is replaced by the
     * no-internet text. The override must come after showRunning, and clearAnimation stops the
     * fade that showRunning began.
     */
    override fun showStopped() {
        updateOffsetViews()
        if (progressView != null) {
            progressView!!.setAlpha(1f)
        }
        showRunning()
        if (progressBar != null) {
            progressBar!!.setEnabled(false)
        }
        hashrate_textView.setEnabled(false)
        no_internet_textView.setText(miningState.getTextServiceNoInternet())
        no_internet_textView.clearAnimation()
        no_internet_textView.setVisibilitySafe(true)
        no_internet_textView.setEnabled(false)
    }

    /**
     * Alpha 0.5 dims the progress view. The status text becomes INVISIBLE rather than GONE, so it
     * keeps its space in the layout.
     */
    override fun showPaused() {
        updateOffsetViews()
        if (progressView != null) {
            progressView!!.setAlpha(0.5f)
        }
        setButtonVisible(startButton, true)
        setButtonVisible(stopButton, false)
        setButtonVisible(hidingIndicator, false)
        hashrate_textView.setEnabled(false)
        no_internet_textView.setVisibilitySafe(false,
            View.INVISIBLE
        )
        no_internet_textView.clearAnimation()
    }

    /**
     * The status text shows the mining text and fades in through R.anim.alpha_0_100.
     */
    override fun showRunning() {
        updateOffsetViews()
        if (progressView != null) {
            progressView!!.setAlpha(1f)
        }
        setButtonVisible(startButton, false)
        setButtonVisible(stopButton, true)
        setButtonVisible(hidingIndicator, true)
        hashrate_textView.setEnabled(true)
        if (progressBar != null) {
            progressBar!!.setEnabled(true)
        }
        no_internet_textView
            .setText(miningState.getTextMining())
        no_internet_textView.setVisibilitySafe(true)
        no_internet_textView.setEnabled(true)

        animateView(
            no_internet_textView,
            R.anim.alpha_0_100
        )
    }

    /**
     * The day label and the skip-day button appear only while connected.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        super.onConnectivityChanged(isConnected)
        if (dayTextView != null) {
            dayTextView!!.setVisibilitySafe(isConnected)
        }
        if (nextDayBtn != null) {
            nextDayBtn!!.setVisibilitySafe(isConnected)
        }
    }

    /**
     * Reflects the stored launched flag, not whether the service is running.
     */
    val isSessionActive: Boolean
        get() {
            return settings.isAlreadyLaunched()
        }

    /**
     * With no hashrate the presenter is not called. The zero-hashrate text is shown as a message
     * instead, and each branch logs its own event.
     */
    private fun startMining() {
        if (isMining) {
            EventReporter.logEvent("CLICK MAIN_START_MINING")
            presenter.startMining()
        } else {
            EventReporter.logEvent("CLICK MAIN_START_MINING_ZERO_POWER")
            showMessage(miningState.getTextZeroHashrate())
        }
    }

    /**
     * The stop button pauses mining through the presenter rather than ending it.
     */
    private fun stopMining() {
        EventReporter.logEvent("CLICK MAIN_STOP_MINING")
        presenter.pauseMining()
    }

    private fun skipDay() {
        settings.removeKey("")
        // The hashrate target is reset to zero before the clock is moved forward.
        settings.setHashrateTarget(0)
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. This fits in Int, and the sum is stored
        // as the time offset.
        settings.setTimeOffset(settings.getTimeOffset() + 1000 * 60 * 60 * 24)
    }

    /**
     * Example with isLeft true: sameGravity is LEFT and swapGravity is RIGHT. An ordinary child
     * with RIGHT|BOTTOM loses RIGHT and gains LEFT, giving LEFT|BOTTOM. The switch button instead
     * loses LEFT and gains RIGHT. The circle is rotated 90 degrees for the left hand and 0 for the
     * right. Nothing happens when the layout has no hand-switch button.
     */
    private fun updateHandLayout() {
        if (changeHandButton != null) {
            val isLeft = settings.isLeftHand()
            val layout = buttonsLayout
            if ((layout != null)) {
                // Children move to the chosen hand's side, the switch button to the opposite one
                layout.applyGravityToChildren(
                    { child: View, gravity: Int ->
                        val sameGravity =
                            if ((isLeft)) Gravity.LEFT else Gravity.RIGHT
                        val swapGravity =
                            if ((isLeft)) Gravity.RIGHT else Gravity.LEFT
                        if (child == circleView) {
                            child.setRotation(if ((isLeft)) 90f else 0f)
                        }
                        ((gravity and (if (child != changeHandButton) swapGravity.inv() else sameGravity.inv()))
                                or (if (child != changeHandButton) sameGravity else swapGravity))
                    },
                    AnticipateOvershootInterpolator(1f)
                )
            }
        }
    }

    /**
     * Adapts a Kotlin lambda to View.OnClickListener, so bindButton can attach any action.
     */
    private class ActionClickListener(private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            action()
        }
    }

    /**
     * When handleByParent returns true, the parent handles the id and no activity is
     * started.
     */
    private fun openIfAllowed(id: String?, intent: Intent) {
        if (!handleByParent(id)) {
            startActivity(intent)
        }
    }

    private fun openReferallScreen() {
        EventReporter.logEvent("CLICK MAIN_SCREEN_REFERAL")
        openIfAllowed(
            miningState.getIdReferal(),
            ReferralFragment.createIntent(activity, miningState.getTitleReferal())
        )
    }

    /**
     * While a payout-limit text is configured the payout screen is never opened. Instead a message
     * built by formatPayoutLimit from storage is shown.
     */
    private fun openPayoutScreen() {
        EventReporter.logEvent("CLICK MAIN_SCREEN_PAYOUT")
        val textPayoutLimit = miningState.getTextPayoutLimit()
        if (textPayoutLimit == null) {
            openIfAllowed(
                miningState.getIdPayout(),
                PayoutFragment.createIntent(activity, miningState.getTitlePayout())
            )
        } else {
            showMessage(miningState.formatPayoutLimit(settings))
        }
    }

    private fun openBonusScreen() {
        EventReporter.logEvent("CLICK MAIN_SCREEN_BONUS")
        openIfAllowed(
            miningState.getIdBonus(),
            BonusListFragment.createIntent(activity, miningState.getTitleBonus())
        )
    }

    private fun openShopScreen() {
        EventReporter.logEvent("CLICK MAIN_SCREEN_SHOP")
        openIfAllowed(
            miningState.getIdShop(),
            MinerShopFragment.createIntent(activity, miningState.getTitleShop())
        )
    }

    /**
     * This uses the shop's id and title, so handleByParent treats it the same way as the shop
     * screen.
     */
    private fun openUpgradeShopScreen() {
        EventReporter.logEvent("CLICK MAIN_SCREEN_UPGRADE_SHOP")
        openIfAllowed(
            miningState.getIdShop(),
            MinerUpgradeShopFragment.createIntent(
                activity,
                miningState.getTitleShop()
            )
        )
    }

    /**
     * The hand choice is stored first, so the layout and offset updates read the new value.
     */
    private fun switchHand() {
        settings.setLeftHand(!settings.isLeftHand())
        updateHandLayout()
        updateOffsetViews()
        EventReporter.logEvent("SWITCH_HAND")
    }

    /**
     * setEnabledRecursive also reaches child views. The shop and upgrade-shop buttons are not
     * gated here.
     */
    private fun updateButtonStates() {
        if (payoutButton != null) {
            payoutButton!!.setEnabledRecursive(isMining)
        }
        if (bonusButton != null) {
            bonusButton!!.setEnabledRecursive(isMining)
        }
        if (referalButton != null) {
            referalButton!!.setEnabledRecursive(isMining)
        }
        // The start button is enabled under the same rule as the other buttons: hashrate above
        // zero.
        startButton?.setEnabled(isMining)
    }

    /**
     * Shows a fixed label followed by the days since install from storage.
     */
    private fun updateDayText() {
        if (dayTextView != null) {
            dayTextView!!.setText("${"День"}: ${settings.getDaysSinceInstall()}")
        }
    }

    /**
     * Only a ProgressView ring is updated. Its value comes from the config's calcProgress.
     */
    private fun updateProgressRing(hashrate: Long) {
        if ((progressRing != null) && (progressRing is ProgressView)) {
            (progressRing as ProgressView).setProgress(miningState.calcProgress(hashrate))
        }
    }

    /**
     * The offset on the chosen hand's side is always shown. The other side's offset is shown only
     * while ForegroundService reports its running state. Example: right hand with the service
     * stopped gives left hidden and right shown.
     */
    private fun updateOffsetViews() {
        val hkDropOffsetLeft = view?.findViewById<View?>(R.id.left_offset)
        val hkDropOffsetRight = view?.findViewById<View?>(R.id.right_offset)
        val isLeftHand = settings.isLeftHand()
        val isServiceStarted = ForegroundService.currentState() == ForegroundService.runningState()
        val showLeft = isLeftHand || isServiceStarted
        val showRight = !(isLeftHand && !isServiceStarted)
        if (hkDropOffsetLeft != null) {
            hkDropOffsetLeft.setVisibilitySafe(showLeft)
        }
        if (hkDropOffsetRight != null) {
            hkDropOffsetRight.setVisibilitySafe(showRight)
        }
    }

    /**
     * A FloatingActionButton uses show and hide so it animates. Any other view switches between
     * VISIBLE and GONE, and null is ignored.
     */
    private fun setButtonVisible(view: View?, isVisible: Boolean) {
        if (view is FloatingActionButton) {
            if ((isVisible)) {
                view.show()
            } else {
                view.hide()
            }
        } else if (view != null) {
            view.visibility = if ((isVisible)) View.VISIBLE else View.GONE
        }
    }

    /**
     * An ImageView gets only the icon and the title is ignored. Otherwise the icon goes to the
     * child with id imageView and the title to the id textView, falling back to the tag "text".
     * The click action is attached in both cases.
     */
    private fun bindButton(view: View?, title: String?, iconUrl: String?, action: () -> Unit) {
        if (view != null) {

            if (view is ImageView) {
                loadImage(view, AppUtils2.resolveAgainstBase(iconUrl))
            } else {
                val imageView = view.findViewById<ImageView?>(R.id.imageView)
                var textView = view.findViewById<TextView?>(R.id.textView)
                if (textView == null) {
                    textView = view.findViewWithTag<TextView?>("text")
                }
                if (textView != null) {
                    textView.setText(title)
                }
                loadImage(imageView, AppUtils2.resolveAgainstBase(iconUrl))
            }
            view.setOnClickListener(ActionClickListener(action))
        }
    }

    /**
     * With an empty or null URL the image is hidden and its drawable cleared. Otherwise it is
     * loaded through Glide with the cache and error options from withCacheAndError.
     */
    private fun loadImage(view: ImageView?, url: String?) {
        if (view == null) {
            return
        }
        if (!TextUtils.isEmpty(url)) {
            view.visibility = View.VISIBLE
            val builder = Glide.with(view.context).load(AppUtils2.parseFixedUri(url))
            builder.apply(RequestOptions().withCacheAndError(view.context, url))
            builder.into(view)
        } else {
            view.visibility = View.GONE
            view.setImageDrawable(null)
        }
    }

    /**
     * encodeArguments and decodeArguments are the two ends of one Bundle key holding the Action as
     * JSON.
     */
    companion object {
        private val EXTRA_ACTION = "EXTRA_ACTION"

        /**
         * Any parse exception is swallowed and gives null. A missing bundle or key passes null to
         * Gson, which returns null.
         */
        private fun decodeArguments(bundle: Bundle?): Action? {
            var action: Action? = null
            try {
                action = Gson().fromJson(
                    bundle?.getString(EXTRA_ACTION),
                    Action::class.java
                )
            } catch (e: Exception) {
            }
            return action
        }

        /**
         * The Bundle returned here is meant to become the fragment's arguments, which
         * createPresenter decodes.
         */
        fun encodeArguments(action: Action): Bundle {
            val bundle = Bundle()
            bundle.putString(EXTRA_ACTION, Gson().toJson(action))
            return bundle
        }
    }
}
