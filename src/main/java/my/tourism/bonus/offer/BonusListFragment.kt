/*
 * Shows a list of bonus offers and turns a tap on one into the handler for its type: rewarded
 * video, direct install, invite, click bonus, or one of three survey and offer-wall providers
 * (TheoremReach, Pollfish, OfferToro). The presenter delivers records through setItems. That
 * method keeps the full list, shows a filtered copy (by helper level and provider readiness),
 * starts the providers and applies pending rewards. Provider callbacks return to reward methods
 * that apply promo percentages and try a deposit first; if that fails, they credit the wallet
 * balance or its cloud hashrate. A watched video is held in pendingItem, which survives
 * recreation, until onResume pays it. While resumed, a 10-second timer rebinds every row so
 * countdowns stay current.
 */
package my.tourism.bonus.offer

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.pollfish.SurveyInfo
import kotlinx.android.synthetic.main.fragment_miner_bonus_list.*
import my.tourism.offerwall.OfferWallManager
import my.tourism.survey.SurveyHost
import my.tourism.survey2.TheoremReachManager
import my.tourism.app.prefs.AppPrefs
import my.tourism.data.SessionCache
import my.tourism.data.helper.HelperState
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.offer.model.BonusRecord
import my.tourism.offer.model.Offer
import my.tourism.offer.model.OfferToroData
import my.tourism.offer.model.PollfishData
import my.tourism.offer.model.TheoremReachData
import my.tourism.miner.upgradeshop.MinerUpgradeShopFragment
import my.tourism.ui.base.BackHandler
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.ui.base.list.ListPresenter
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import my.tourism.util.InactivityTimer
import my.tourism.util.ToastHelper
import my.tourism.util.parseColorStateList
import my.tourism.util.setEnabledRecursive
import my.tourism.util.setThrottledClickListener
import my.tourism.util.setVisibilitySafe
import my.tourism.util.withCacheAndError
import my.tourism.util.withPlaceholderIfAbsent
import my.tourism.utils.custom_views.PageIndicator
import my.tourism.utils.custom_views.PagingSnapHelper
import unnamed.EventReporter
import kotlin.math.abs
import kotlin.math.max
import kotlin.random.Random

/**
 * Also a BackHandler: a back press is consumed only when it closes a visible message banner.
 */
class BonusListFragment : BaseListFragment<BonusRecord, BonusListFragment.MinerTaskViewHolder>(), BackHandler {

	/**
	 * The three provider managers live as long as the fragment; their callbacks are wired in
	 * onCreate and onCreateView and cleared in onDestroyView.
	 */
	private val theoremReachAds = TheoremReachManager()

	private val pollfishAds = SurveyHost()

	private val offerToroAds = OfferWallManager()

	/**
	 * Stays null unless the layout asks for pager mode; it is set in setupPager.
	 */
	var pagerIndicator: PagingSnapHelper? = null
		private set

	private var upgradeShopButton: View? = null

	/**
	 * Created in onViewCreated. Each view holder captures the value current when the holder is
	 * created.
	 */
	private var messageHolder: MessageBanner? = null

	/**
	 * Replaced by a new instance on every startTimer call.
	 */
	private var timer = InactivityTimer()

	/**
	 * A rewarded-video record that was watched but not yet paid. processReward clears it;
	 * onSaveInstanceState stores it as Gson JSON.
	 */
	private var pendingItem: BonusRecord? = null

	/**
	 * The full, unfiltered list from the presenter, and null until the first setItems. The
	 * provider item lookups search this list, not the filtered one, so a hidden provider offer
	 * still drives its provider.
	 */
	private var items: List<BonusRecord>? = null

	override fun createPresenter(): ListPresenter<BonusRecord> = BonusPresenter()

	override fun onRefresh(force: Boolean) {
		super.onRefresh(force)
		// A forced refresh plays the "active" balance effect; any other refresh plays the
		// "inactive" one.
		updateBalanceText(if (force) getBonusConfig().balanceEffects.active else getBonusConfig().balanceEffects.inactive)
	}

	override fun diffSameItem(oldItem: BonusRecord, newItem: BonusRecord) = oldItem.task.id == newItem.task.id

	/**
	 * Always false, so no two records are ever reported as the same item. Only diffSameItem
	 * compares offer ids.
	 */
	override fun diffItemNotChanged(oldItem: BonusRecord, newItem: BonusRecord): Boolean = false

	override fun getItemType(item: BonusRecord): Int {
		return VIEW_TYPE_TASK
	}

	/**
	 * A helper state change can change taskHelperLevel, so the visible list is filtered again.
	 */
	override fun onEvent(e: HelperState) {
		super.onEvent(e)
		refreshList()
	}

	fun getPresenter(): BonusPresenter {
		// Safe only because createPresenter always builds a BonusPresenter.
		return presenter as BonusPresenter
	}

	fun getBonusConfig(): RemoteConfig {
		return getPresenter().getStats()
	}

	fun getWallet(): MinerStorage {
		return getPresenter().balance
	}

	/**
	 * Found by tag, so it returns null before the view exists or when the layout has no such tag.
	 */
	fun getProgressTextView(): TextView? {
		return view?.findViewWithTag<TextView>("progressBarText")
	}

	override fun setItems(items: List<BonusRecord>?) {
		this.items = items
		// The list is filtered before the providers start. Their availability callbacks refresh it
		// again once a survey or wall becomes ready.
		refreshList()
		showTheoremReach()
		showPollfishSurvey()
		showOfferToro()
		applyPendingRewards()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinerTaskViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val view = inflater.inflate(R.layout.item_miner_task, parent, false)
		// A tap on the inner button is forwarded to the row view, so the button and the row share
		// the row's click handling.
		view.findViewWithTag<View>("Button")?.setOnClickListener {
			view.performClick()
		}

		// The holder takes the config as it is at creation time. Its get-button callback forces an
		// OfferToro collection, whatever the config says about the get button.
		return MinerTaskViewHolder(
			view = view,
			config = getBonusConfig(),
			prefs = appContainer,
			onRefresh = { presenter.reload() },
			onDepositClick = ::spendDeposit,
			collectReward = { collectOfferToroReward(true) },
			taskAvailabilityCheck = ::isTaskAvailable,
			messageHolder = messageHolder
		)
	}

	override fun onBindViewHolder(holder: MinerTaskViewHolder, item: BonusRecord) {
		holder.bind(item)
	}

	override fun accept(item: BonusRecord) {
		// The lock check comes first, so a locked offer never reaches its type handler. Only the
		// first matching type runs. The lock is measured like the row's countdown.
		if (item.availableTime > getWallet().getTimeOffset()) {
			onNotAvailableClick(item)
		} else if (item.task.isRewardedVideo()) {
			onRewardedClick(item)
		} else if (item.task.isAppDirect()) {
			onDirectInstallClick(item)
		} else if (item.task.isInvite()) {
			onInviteClick(item)
		} else if (item.task.isClick()) {
			onClickBonus(item)
		} else if (item.task.isPollfish()) {
			onPollfishClick(item)
		} else if (item.task.isOfferToro()) {
			onOfferToroClick(item)
		} else if (item.task.isTheoremReach()) {
			onTheoremReachClick(item)
		}

		// Runs after whichever branch above ran, including the locked-offer branch, so tapping any
		// server-time-day offer pauses rewards.
		if (item.task.isServerTimeDay()) {
			getWallet().setRewardPaused(true)
		}
	}

	override fun onBackPressed(): Boolean {
		return messageHolder?.dismissIfVisible() == true
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The presenter starts loading before the provider reward listeners are attached.
		getPresenter().reload()
		theoremReachAds.onReward = ::onTheoremReachRewarded
		offerToroAds.setRewardListener(::onOfferToroCompleted)

		// restoreState runs again in onCreateView with the same bundle, so pendingItem ends up
		// with the same value either way.
		restoreState(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// These callbacks touch the list views, so they are set while a view exists and replaced
		// with no-ops in onDestroyView.
		theoremReachAds.onSurveyAvailable = { refreshList() }
		pollfishAds.onReceived = { refreshList() }
		super.onCreateView(inflater, container, savedInstanceState)
		restoreState(savedInstanceState)
		showLoading(getBonusConfig().title)
		// Super's return value is not used; this fragment inflates its own layout.
		return inflater.inflate(R.layout.fragment_miner_bonus_list, container, false)
	}

	override fun onDestroy() {
		super.onDestroy()
		offerToroAds.release()
		// SessionCache is cleared only when the fragment itself is destroyed, not when only its
		// view is.
		SessionCache.clear()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		theoremReachAds.onSurveyAvailable = { }
		pollfishAds.onReceived = { }
	}

	override fun onPause() {
		// The pause work (hashrate target, stopping progress updates, wallet backup) runs before
		// super.onPause. The row timer stops after it.
		getWallet().setHashrateTarget(getBonusConfig().previewsBuild)
		getPresenter().stopProgress()
		getWallet().backupIfNeeded()
		super.onPause()
		stopTimer()
	}

	override fun onResume() {
		super.onResume()
		// Collects any OfferToro balance earned while the fragment was paused, then pays a
		// rewarded video that was watched.
		collectOfferToroReward(false)
		offerToroAds.restartTimer()
		startTimer()
		processReward(pendingItem)
		// Subscribed on every resume; the matching stopProgress call is in onPause.
		getPresenter().subscribeProgress(::onProgressChanged)
		if (getBonusConfig().isHashrateTargetReached(getWallet())) {
			AppUtils2.showNotification(activity, getWallet())
		}
	}

	override fun onSaveInstanceState(outState: Bundle?) {
		super.onSaveInstanceState(outState)
		// The key is written only while a video is pending. When it is absent, Gson returns null
		// for the null string and pendingItem becomes null.
		pendingItem?.let {
			outState?.putString(SAVED_TASK_KEY, Gson().toJson(it))
		}
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The banner wraps whatever view has the "message_root" tag, which can be null.
		messageHolder = MessageBanner(view?.findViewWithTag<View>("message_root"))
		upgradeShopButton = view?.findViewWithTag<View>("button_upgrade_shop")
		upgradeShopButton?.setOnClickListener {
			upgradeShop()
		}
		empty_view_textView.text = getBonusConfig().emptyText
		getProgressTextView()?.text = getBonusConfig().progressText
		animateView(getProgressTextView(), R.anim.alpha_0_100)
		setupPager()
		// An empty listener makes the progress bar take taps, so they do not reach the views
		// underneath.
		progressBar.setOnClickListener {}
	}

	fun restoreState(savedInstanceState: Bundle?) {
		try {
			// If parsing throws, pendingItem keeps whatever value it had before.
			pendingItem = Gson().fromJson(savedInstanceState?.getString(SAVED_TASK_KEY), BonusRecord::class.java)
		} catch (ex: Exception) {
			// a broken saved task is ignored
		}
	}

	private fun upgradeShop() {
		EventReporter.logEvent("CLICK MAIN_SCREEN_UPGRADE_SHOP")
		// Opens personCode as a link when possible; otherwise starts the upgrade shop screen for
		// the configured shop id.
		startShareOrIntent(getBonusConfig().personCode, MinerUpgradeShopFragment.createIntent(activity, getBonusConfig().upgradeShopId))
	}

	/**
	 * Decides whether a row's button is enabled. Non-task offers count as available only without a
	 * textNotAvailable. Provider offers follow their provider's readiness, and every other task is
	 * available.
	 */
	private fun isTaskAvailable(bonus: Offer): Boolean {
		return if (!bonus.isTask)
			bonus.textNotAvailable == null
		else if (bonus.isTheoremReach())
			theoremReachAds.isSurveyAvailable()
		else if (bonus.isPollfish())
			pollfishAds.isSurveyAvailable()
		else if (bonus.isOfferToro())
			offerToroAds.isReady
		else
			true
	}

	private fun refreshList() {
		if (activity == null) return
		val level = appContainer.sessionStats.state.taskHelperLevel
		val visibleItems = items?.let {
			// Rows below the helper level are dropped. A non-task offer stays only when it has a
			// textNotAvailable. A provider offer whose provider is not ready stays only when it
			// has a textNotAvailable; the holder then shows that text on a disabled button.
			val filtered = it
				.filter { item -> item.task.itemState.isShowAllowed(level) }
				.filter { item -> !(!item.task.isTask && item.task.textNotAvailable == null) }
				.filter { item -> !(item.task.isTheoremReach() && !theoremReachAds.isSurveyAvailable() && item.task.textNotAvailable == null) }
				.filter { item -> !(item.task.isPollfish() && !pollfishAds.isSurveyAvailable() && item.task.textNotAvailable == null) }
				.filter { item -> !(item.task.isOfferToro() && !offerToroAds.isReady && item.task.textNotAvailable == null) }

			filtered
		}
		adapter.setItems(visibleItems)

		// The empty view shows both before any items arrive and when filtering leaves nothing.
		val isEmpty = (items == null) || (visibleItems?.isEmpty() != false)
		// The synthetic view access is wrapped so that a failure to reach the empty view does not
		// stop the refresh.
		try {
			empty_view?.visibility = if (isEmpty) View.VISIBLE else View.GONE
		} catch (ex: Exception) {
		}
		// Reattaching lets the pager indicator pick up the new page count.
		pagerIndicator?.reattach()
		updateUpgradeButton()
	}

	private fun updateUpgradeButton() {
		// Requires at least one shop level in the config.
		val price = getBonusConfig().shopLevels[0].price
		// Example: with a first level price of 500, the button appears once cloud hashrate is 500
		// or more, and only in builds where should_has_internet is false.
		val visible = getWallet().getCloudHashrate() >= price && !AppInfo.getBoolean(R.bool.should_has_internet)
		upgradeShopButton?.setVisibilitySafe(visible)
	}

	/**
	 * The reward is always recorded, even for offers that are not deposits. Only deposit offers go
	 * on to addDeposit, and its result is returned. On true, callers stop; on false, they pay the
	 * reward the normal way.
	 */
	private fun tryGiveReward(bonus: BonusRecord?, reward: Long): Boolean {
		recordReward(reward, bonus)
		if (bonus?.task?.isDeposit == true) {
			val given = getWallet().addDeposit(bonus.task, reward)
			presenter.reload()

			return given
		}

		return false
	}

	/**
	 * With force, the first success callback refreshes, swaps itself for a plain refresh so the
	 * wall opens only once, and then opens the wall. Without force, success only refreshes the
	 * list.
	 */
	private fun showOfferToro(force: Boolean = false) {
		val campaign = getOfferToroConfig() ?: return
		if (force) {
			offerToroAds.onSuccess = {
				refreshList()
				offerToroAds.onSuccess = { refreshList() }
				try {
					offerToroAds.openWall()
				} catch (ex: Exception) {
					EventReporter.logEvent("CLICK BONUS_OFFER_TORO_ERROR_SECOND")
					showMessage(getBonusConfig().textGetRefBonus)
				}
			}
		} else {
			offerToroAds.onSuccess = { refreshList() }
		}
		// With no activity, the return is taken here, after onSuccess has already been replaced
		// but before the wall is started.
		offerToroAds.startIfIdle(
			activity ?: return,
			campaign.appId,
			campaign.appKey,
			appContainer.appUser.locale,
			campaign.useTotal,
			getWallet().getSelfCode()
		)
	}

	/**
	 * Needs a Pollfish item with an appId and an attached activity; loading is left to
	 * loadSurveyOnce.
	 */
	private fun showPollfishSurvey() {
		val survey = getPollfishSurvey() ?: return
		val surveyId = survey.appId ?: return
		val activity = activity ?: return
		pollfishAds.loadSurveyOnce(activity, surveyId, getPollfishSurvey()?.isOfferwall)
	}

	private fun getPollfishSurvey(): PollfishData? {
		return getPollfishItem()?.task?.pollfishData
	}

	/**
	 * TheoremReach starts only when its item has an appId, an activity exists and the user has a
	 * locale.
	 */
	private fun showTheoremReach() {
		val data = getTheoremReachData() ?: return
		val reachId = data.appId ?: return
		val activity = activity ?: return
		val locale = appContainer.appUser.locale ?: return
		theoremReachAds.start(activity, reachId, locale)
	}

	private fun getPollfishItem(): BonusRecord? {
		// Only the first Pollfish record counts; any later ones are never used to configure the
		// provider.
		return items?.firstOrNull { it.task.isPollfish() }
	}

	private fun checkInternet(): Boolean {
		// Offline, the no-internet text is shown and false is returned, so the caller skips the
		// ad.
		if (!AppUtils2.isNetworkConnected(activity)) {
			showMessage(getBonusConfig().textServiceNoInternet)
			return false
		}
		return true
	}

	private fun getOfferToroConfig(): OfferToroData? {
		// Null when no OfferToro record exists, or when it has no data or no resolved config.
		return getOfferToroItem()?.task?.offerToroData?.resolveConfig()
	}

	private fun getTheoremReachItem(): BonusRecord? {
		return items?.firstOrNull { it.task.isTheoremReach() }
	}

	private fun getOfferToroItem(): BonusRecord? {
		return items?.firstOrNull { it.task.isOfferToro() }
	}

	private fun getTheoremReachData(): TheoremReachData? {
		return getTheoremReachItem()?.task?.theoremReachData
	}

	private fun onNotAvailableClick(item: BonusRecord) {
		EventReporter.logEvent("CLICK BONUS_NOT_AVAILABLE(${item.task.id ?: "null"})")
		showMessage(getBonusConfig().textNotAvailable)
	}

	private fun onDirectInstallClick(item: BonusRecord) {
		EventReporter.logEvent("CLICK BONUS_APP_DIRECT_INSTALL(${item.task.id ?: "null"})")
		// An offer with no appData does nothing after logging. A link that cannot be opened shows
		// the referral text instead.
		val data = item.task.appData ?: return
		if (!tryOpenLink(data.link)) {
			showMessage(getBonusConfig().textGetRefBonus)
		}
	}

	private fun onInviteClick(item: BonusRecord) {
		EventReporter.logEventWithPairs("CLICK BONUS_INVITE")
		// The share text is the invite link immediately followed by the user name, with no
		// separator.
		val shareBody = StringBuilder(item.task.inviteData?.link.toString() + AppInfo.getUserName()).toString()

		val sharingIntent = Intent()
		sharingIntent.action = Intent.ACTION_SEND
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
		sharingIntent.type = "text/plain"
		activity.startActivity(Intent.createChooser(sharingIntent, "Share"))
	}

	private fun onClickBonus(item: BonusRecord) {
		// Tapping an offer whose id is not the wallet's self code applies pending rewards. Tapping
		// the offer that matches it is only logged as a repeat.
		if (item.task.id != getWallet().getSelfCode()) {
			EventReporter.logEventWithPairs("CLICK BONUS_CLICK", "id" to (item.task.id ?: "null"))
			applyPendingRewards()
		} else {
			EventReporter.logEventWithPairs("CLICK BONUS_CLICK_REPEAT", "id" to (item.task.id ?: "null"))
		}
	}

	private fun onPollfishClick(item: BonusRecord) {
		// The result listener is set only when a survey is ready. A cancelled survey (null)
		// refreshes the list and pays nothing. Both true and false go on to onPollfishResult with
		// that completion flag.
		if (pollfishAds.isSurveyAvailable()) {
			EventReporter.logEvent("CLICK BONUS_POLLFISH")
			// Shows the survey; its result comes back here.
			pollfishAds.setResultListener { result, info ->
				when (result) {
					true -> EventReporter.logEvent("BONUS_POLLFISH_COMPLETED")
					false -> EventReporter.logEvent("BONUS_POLLFISH_NOT FULL")
					null -> {
						EventReporter.logEvent("BONUS_POLLFISH_CANCELLED")
						refreshList()
						return@setResultListener
					}
				}

				onPollfishResult(item, result, info)
			}
		} else {
			EventReporter.logEvent("CLICK BONUS_POLLFISH_NO_SURVEY")
			refreshList()
		}
	}

	private fun onOfferToroClick(item: BonusRecord) {
		EventReporter.logEvent("CLICK BONUS_OFFER_TORO")
		// If opening the wall fails, the manager is released and started again without force, so
		// the wall is not reopened automatically.
		try {
			offerToroAds.openWall()
		} catch (ex: Exception) {
			EventReporter.logEvent("CLICK BONUS_OFFER_TORO_ERROR")
			offerToroAds.release()
			showOfferToro()
		}
	}

	private fun onTheoremReachClick(item: BonusRecord) {
		if (!AppInfo.getBoolean(R.bool.should_has_internet)) {
			item.task.balanceMax?.let {
				// balanceMax must be greater than 100, or nextLong throws because its range
				// would be empty. Returning here skips the TheoremReach readiness check below.
				onTheoremReachRewarded(Random(1).nextLong(100L, it).toInt())
				return
			}
		}

		// With no reward center to show, the list refresh hides or disables the row.
		if (!theoremReachAds.showRewardCenterIfAvailable()) {
			refreshList()
		}
	}

	private fun onRewardedClick(item: BonusRecord) {
		// When should_has_internet is false, the video is paid at once without showing an ad.
		if (!AppInfo.getBoolean(R.bool.should_has_internet)) {
			processReward(item)
			return
		}
		if (checkInternet()) {
			// pendingItem is only set when the ad reports it was watched. It is paid in onResume
			// after the ad closes (at once if already resumed) and survives recreation through
			// onSaveInstanceState.
			val started = checkAccess { watched ->
				if (watched) {
					pendingItem = item
					if (isResumed) processReward(pendingItem)
				}
			}
			// When checkAccess reports that nothing started, the not-loaded text is shown and
			// nothing is queued.
			if (!started) {
				EventReporter.logEventWithPairs("CLICK BONUS_REWARDED_NOT_LOADED_YET", "id" to (item.task.id ?: "null"))
				showMessage(getBonusConfig().notLoadedText)
			} else {
				EventReporter.logEventWithPairs("CLICK BONUS_REWARDED", "id" to (item.task.id ?: "null"))
			}
		} else {
			EventReporter.logEventWithPairs("CLICK BONUS_NO_INTERNET_REWARDED", "id" to (item.task.id ?: "null"))
		}
	}

	// collects the pending OfferToro reward
	private fun collectOfferToroReward(force: Boolean) {
		// Called non-forced from onResume and from wall completion, and forced from a row's get
		// button.
		val campaign = getOfferToroConfig()
		// Runs whenever force is true; otherwise only when an OfferToro item exists and its
		// config has no get button, because && binds tighter than ||.
		if (campaign != null && !campaign.useGetButton || force) {
			if (activity != null) {
				// The offer wall balance is cleared as soon as it is read, so each accumulated
				// amount is paid at most once, even when it is routed through tryGiveReward.
				var reward = getWallet().computeOffersValue()
				// Promo example: a wall balance of 200 with an active 25% promo becomes 200 * 125
				// / 100 = 250.
				getWallet().claimRewards()

				if (reward > 0L) {
					if (getOfferToroItem()?.task?.promoData?.isActive() == true) {
						val percent = getOfferToroItem()?.task?.promoData?.getIncrease() ?: 0
						reward = reward * (percent + 100) / 100
					}
					// When a deposit accepts the reward, the balance credit and the toast are
					// skipped.
					if (tryGiveReward(getOfferToroItem(), reward)) {
						return
					}
					val time = getOfferToroItem()?.task?.progressTime ?: 0L
					if (time > 100L) {
						val percent = getOfferToroItem()?.task?.promoData?.getIncrease() ?: 0
						reward = reward * percent / 100L
					}

					EventReporter.logEventWithPairs("OfferToro_REWARD_GET", "Reward" to reward.toString())
					// With no OfferToro record, isBalance is null and the reward goes to the
					// balance.
					addReward(reward, getOfferToroItem()?.task?.isBalance)
					showRewardToast(getOfferToroItem()?.task?.name, reward, getOfferToroItem()?.task?.isBalance)
				}
			}
		}
	}

	// pays out a watched rewarded video
	private fun processReward(item: BonusRecord?) {
		// Cleared before the null check, so every call consumes the pending video. onResume's call
		// with null just leaves it null.
		pendingItem = null
		if (item == null) return
		// The amounts shown are computed from the wallet after collect has run.
		getPresenter().collect(item.task)
		val title = item.task.name
		val reward = item.task.calculateBalanceReward(getWallet()) ?: 0L
		val deposit = item.task.calculateHashrateReward(getWallet()) ?: 0L
		showRewardMessage(title, reward, deposit)
		updateBalanceText(getBonusConfig().balanceEffects.rewarded)
	}

	/**
	 * The amounts from the wall are not used; the balance is read from the wallet instead. When
	 * the config uses a get button, this non-forced collection pays nothing, and the user has to
	 * press the button.
	 */
	private fun onOfferToroCompleted(amount: Double, count: Double) {
		collectOfferToroReward(false)
		refreshList()
	}

	private fun onProgressChanged(percent: Int?) {
		// A null percent hides the progress bar layout; otherwise the bar shows the value.
		bonus_progressBar_layout.setVisibilitySafe(percent != null)
		if (percent != null) {
			bonus_progressBar.progress = percent
		}
	}

	/**
	 * Follows the same path as the OfferToro reward: promo increase, then a deposit attempt, then
	 * the balance. Here the provider data is marked completed and the toast comes before the
	 * credit.
	 */
	private fun onTheoremReachRewarded(count: Int) {
		var reward = count.toLong()
		if (reward > 0L) {
			if (getTheoremReachItem()?.task?.promoData?.isActive() == true) {
				val percent = getTheoremReachItem()?.task?.promoData?.getIncrease() ?: 0
				reward = reward * (percent + 100) / 100
			}
			if (tryGiveReward(getTheoremReachItem(), reward)) {
				return
			}
			val time = getTheoremReachItem()?.task?.progressTime ?: 0L
			if (time > 100L) {
				val percent = getTheoremReachItem()?.task?.promoData?.getIncrease() ?: 0
				reward = reward * percent / 100L
			}
			getTheoremReachData()?.onCompleted()
			EventReporter.logEventWithPairs("TheoremReach_REWARD_GET", "Reward" to reward.toString())
			showRewardToast(getTheoremReachItem()?.task?.name, reward, getTheoremReachItem()?.task?.isBalance)
			addReward(reward, getTheoremReachItem()?.task?.isBalance)
		}
	}

	/**
	 * Each part is applied only when positive: the amount goes to the balance and the credit to
	 * cloud hashrate. Zero or negative parts are ignored.
	 */
	private fun addToBalance(amount: Long, credit: Long) {
		if (amount > 0L) {
			getWallet().setBalance(getWallet().getBalance() + amount)
		}
		if (credit > 0L) {
			getWallet().setCloudHashrate(getWallet().getCloudHashrate() + credit)
		}
	}

	private fun addReward(reward: Long, isBalance: Boolean?) {
		// isBalance true sends the reward to cloud hashrate; false or null sends it to the
		// balance.
		if (isBalance != true) addToBalance(reward, 0L) else addToBalance(0L, reward)
	}

	private fun onPollfishResult(item: BonusRecord, result: Boolean?, info: SurveyInfo?) {
		if (result == null) return

		val offer = item.task
		// A record without pollfishData pays nothing. Both amounts come from the provider data,
		// based on the offer's own balance and hashrate rewards and the survey info.
		offer.pollfishData?.let { data ->
			data.completed = result
			val bonus = data.calculateBonusReward(offer.calculateBalanceReward(getWallet()), info, offer) ?: 0L
			val credit = data.calculateHashrateReward(offer.calculateHashrateReward(getWallet()), info, offer) ?: 0L
			// The deposit attempt uses the larger amount. Example: bonus 50 and credit 0 tries a
			// deposit of 50. If that fails, both parts are shown and credited separately.
			if (tryGiveReward(getPollfishItem(), max(bonus, credit))) {
				return
			}
			showRewardMessage(offer.name, bonus, credit)
			addToBalance(bonus, credit)
		}
	}

	private fun recordReward(amount: Long, bonus: BonusRecord?) {
		// The same amount is tracked as both revenue and spend; nothing is tracked without a
		// record and task.
		bonus?.task?.let {
			getWallet().trackRevenue(amount, it)
			getWallet().trackSpend(amount, it)
		}
	}

	private fun startShareOrIntent(shareUrl: String?, intent: Intent) {
		if (!tryOpenLink(shareUrl)) {
			startActivity(intent)
		}
	}

	/**
	 * Opens the link in a viewer app; false when there is no link or nothing can open it.
	 */
	private fun tryOpenLink(url: String?): Boolean {
		return !url.isNullOrEmpty() && getDataManager().tryOpenDeepLink(url)
	}

	/**
	 * Shows the wallet balance in balance_textView and plays on it the animation the effect names.
	 * Nothing happens before the view exists.
	 */
	private fun updateBalanceText(effect: String?) {
		val balanceText = view?.findViewById<TextView>(R.id.balance_textView) ?: return
		balanceText.text = getBonusConfig().formatCurrency(getWallet().getBalance())
		// The effect is an animation resource name looked up at run time. An unknown name resolves
		// to 0 and no animation plays.
		val anim = if (effect != null) resources.getIdentifier(effect, "anim", activity.packageName) else 0
		if (anim != 0) animateView(balanceText, anim)
	}

	/**
	 * Shows the screen title from the bonus config on the host while the list loads.
	 */
	private fun showLoading(title: String?) {
		if (title != null) activity?.title = title
	}

	private fun isPagerLayout(): Boolean {
		// Pager mode is chosen by the "pager" tag on the recycler view in the layout.
		return recyclerView.tag == "pager"
	}

	// switches the list to a horizontal pager when the layout asks for it
	private fun setupPager() {
		// Set before the early return, so both layouts swap rebound row content without a change
		// crossfade.
		recyclerView.itemAnimator?.changeDuration = 0L

		if (!isPagerLayout()) return
		// Pull-to-refresh is disabled in pager mode, and the list scrolls horizontally one page at
		// a time.
		swipeRefreshLayout.isEnabled = false
		recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
		val prevButton = view?.findViewWithTag<View>("prevButton")
		val nextButton = view?.findViewWithTag<View>("nextButton")
		val indicatorContainer = view?.findViewWithTag<ViewGroup>("dotsContainer")
		val indicator = PageIndicator(indicatorContainer, R.layout.view_dot)
		pagerIndicator = PagingSnapHelper(recyclerView, object : PagingSnapHelper.SnapListener {
			override fun onSnapped(position: Int, count: Int) {
				// INVISIBLE keeps the arrows' space. Example: at page 0 of 3, prev is hidden and
				// next shows; at page 2, next is hidden.
				prevButton?.setVisibilitySafe(position > 0, View.INVISIBLE)
				nextButton?.setVisibilitySafe(position < count - 1, View.INVISIBLE)
				indicator.onPageChanged(position, count)
			}
		})
		prevButton?.setOnClickListener {
			pagerIndicator?.scrollPrevious()
		}
		nextButton?.setOnClickListener {
			pagerIndicator?.scrollNext()
		}
		pagerIndicator?.attachToRecyclerView(recyclerView)
	}

	private fun showRewardMessage(title: String?, amount: Long, credit: Long) {
		// Nothing is shown unless at least one part is positive.
		if (amount <= 0L && credit <= 0L) return

		val separator = if (amount > 0L && credit > 0L) "\n" else ""
		val prefix = (title ?: "") + "+ "
		// Example: title "Video", amount 100, credit 5 gives "Video+ " plus the formatted 100, a
		// newline, then the formatted 5. With amount 0, the result is just "Video+ " followed by
		// the credit.
		val amountText = if (amount > 0L) prefix + getBonusConfig().formatCurrency(amount) else prefix
		val creditText = if (credit > 0L) "" + getBonusConfig().formatAmount(credit, true) else ""

		showMessage(amountText + separator + creditText)
	}

	private fun showRewardToast(title: String?, reward: Long, isBalance: Boolean?) {
		// The boolean picks the slot: true shows the value as credit, anything else shows it as
		// balance.
		if (isBalance == true) showRewardMessage(title, 0L, reward) else showRewardMessage(title, reward, 0L)
	}

	fun getPendingBonus(): Long {
		return getPresenter().getAccumulated()
	}

	fun getPendingDeposit(): Long {
		return getPresenter().getCounter()
	}

	fun applyPendingRewards() {
		// clear runs before the pending values are read. Absolute values are shown, so negative
		// totals appear as positive numbers.
		getPresenter().clear()
		val hasPending = !(getPendingBonus() == 0L && getPendingDeposit() == 0L)
		if (hasPending) {
			showRewardMessage(null, abs(getPendingBonus()), abs(getPendingDeposit()))
			updateBalanceText(getBonusConfig().balanceEffects.rewarded)
		}
		// The presenter is active only while some pending value is nonzero.
		getPresenter().setActive(hasPending)
	}

	private fun spendDeposit(item: BonusRecord?) {
		val deposit = getWallet().spendDeposit(item?.task)
		// A null result from the wallet shows no toast; the presenter reloads either way.
		if (deposit != null) {
			showRewardToast(item?.task?.name, deposit, item?.task?.isBalance)
		}
		presenter.reload()
	}

	/**
	 * Binds one offer row. Through callbacks from the fragment, it can reload the list, spend a
	 * deposit, collect OfferToro rewards and check availability.
	 */
	class MinerTaskViewHolder(
		view: View,
		private val config: RemoteConfig,
		private val prefs: AppPrefs,
		private val onRefresh: () -> Unit,
		private val onDepositClick: (BonusRecord) -> Unit,
		private val collectReward: () -> Unit,
		private val taskAvailabilityCheck: (Offer) -> Boolean,
		private val messageHolder: MessageBanner?
	) : RecyclerView.ViewHolder(view) {

		/**
		 * The icon is the only view this layout must contain; the views looked up by tag may be
		 * missing.
		 */
		private val iconImageView = view.findViewById<ImageView>(R.id.icon_imageView)!!

		private val titleTextView = view.findViewById<TextView>(R.id.title_textView)

		private val descriptionTextView = view.findViewById<TextView>(R.id.description_textView)

		private val timerTextView = view.findViewById<TextView>(R.id.timer_textView)

		private val promoBonusTextView = view.findViewById<TextView>(R.id.promo_bonus_textView)

		private val bonusTextView = view.findViewById<TextView>(R.id.bonus_textView)

		private val bonusUnitTextView = view.findViewWithTag<TextView?>("bonus_unit")

		private val promoBonusUnitTextView = view.findViewWithTag<TextView?>("promo_bonus_unit")

		private val buttonView = view.findViewWithTag<View?>("Button")

		private val offerToroGetButton = view.findViewWithTag<View?>("offerToroGetButton")

		private val additionalTextView = view.findViewById<TextView?>(R.id.additional_textView)

		private val progressBar = view.findViewWithTag<ProgressBar?>("upgrade_progress")

		private val upgradeButton = view.findViewWithTag<View?>("upgrade_button")

		private val upgradeInfoButton = view.findViewWithTag<View?>("upgrade_info_button")

		private val multiplierTextView = view.findViewWithTag<TextView?>("multiplier_text")

		private val depositTextView = view.findViewWithTag<TextView?>("deposit_text")

		private val depositButton = view.findViewWithTag<TextView?>("deposit_button")

		/**
		 * Every row reads and writes progress and balances through this wallet.
		 */
		private val wallet = prefs.repository

		/**
		 * Set by bind. The click handlers read it, so they depend on bind having run.
		 */
		lateinit var item: BonusRecord

		init {
			// Deposit taps are throttled to one per second; upgrade taps use the helper's default
			// throttle.
			depositButton?.setThrottledClickListener(1000L) { invokeItemClick() }
			upgradeButton?.setThrottledClickListener { invokeClaim() }
		}

		/**
		 * These flags block a re-entrant call while the callback runs; they are reset at the end
		 * of the same call.
		 */
		private var isClaimInProgress = false
		private var isItemClickInProgress = false

		private fun invokeItemClick() {
			if (isItemClickInProgress) return
			isItemClickInProgress = true
			onDepositClick.invoke(item)
			isItemClickInProgress = false
		}

		private fun invokeClaim() {
			if (isClaimInProgress) return
			isClaimInProgress = true
			// A successful upgrade shows its message. The list reloads whether or not the upgrade
			// succeeded.
			if (item.task.upgradeLevel(wallet, prefs)) {
				showUpgradeMessage()
			}
			isClaimInProgress = false
			onRefresh.invoke()
		}

		private fun onGetButtonClick() {
			collectReward.invoke()
			// Rebinding right after collection updates the button's amount or hides it.
			bindGetButton()
		}

		private fun bindGetButton() {
			val campaign = item.task.offerToroData?.resolveConfig()
			val useGetButton = campaign != null && campaign.useGetButton

			offerToroGetButton?.setOnClickListener {
				onGetButtonClick()
			}
			// The get button is shown only when the config asks for it and the offer wall balance
			// is positive, labelled with the button text followed by the amount.
			if (useGetButton) {
				val reward = wallet.computeOffersValue()
				if (reward > 0L) {
					offerToroGetButton?.visibility = View.VISIBLE
					if (offerToroGetButton is TextView) {
						// Example: button text "Get " and a balance of 40 give "Get " plus the
						// formatted 40.
						offerToroGetButton.text = (campaign?.getButtonText
							?: "") + config.formatCurrency(reward)
					}
				} else {
					offerToroGetButton?.visibility = View.GONE
				}
			} else {
				offerToroGetButton?.visibility = View.GONE
			}
		}

		private fun showUpgradeInfo() {
			// Deposits are switched on before the banner shows the upgrade details.
			wallet.setDepositsEnabled(true)
			messageHolder?.display(item.task, wallet, config)
		}

		private fun showUpgradeMessage() {
			showToast(item.task.upgradeSuccessMessage)
		}

		private fun showToast(text: CharSequence?, isCentered: Boolean = true) {
			try {
				// A duration of 0 is passed to ToastHelper.
				ToastHelper.show(itemView.context, text, 0, isCentered)
			} catch (ex: Exception) {
				// a toast that cannot be shown is skipped
			}
		}

		fun bind(record: BonusRecord) {
			item = record
			bindUpgrade()
			bindDeposit()
			bindGetButton()

			// Uses the same measure as the lock check in accept. Example: availableTime 5000 at
			// offset 3000 leaves 2000, so the timer text is shown.
			val remaining = record.availableTime - getElapsedTime()
			val timerText = if (remaining > 0L) "${config.timerPrefix} ${config.formatTimer(remaining)}" else null
			val inviteLimit = record.task.inviteData?.count
			val promoCaption = record.task.promoData.text
			// An invite with a limit shows "invited / limit", such as "3 / 10". Otherwise an
			// active promo shows its remaining time; otherwise nothing.
			var additionalText = if (record.task.isInvite() && inviteLimit != null) {
				"${prefs.getInvitedCount()} / $inviteLimit"
			} else if (record.task.promoData.isActive()) {
				record.task.promoData.formatTime(config)
			} else {
				null
			}
			val limit = record.task.rewardedData?.count
			if (limit != null) {
				// Binding a limited offer that differs from the last one stored resets the stored
				// progress count to 0. Kept apart from the last click id, which marks paid click tasks.
				if (record.task.id != wallet.getLastLimitedId()) {
					wallet.setLastLimitedId(record.task.id)
					wallet.setHashrateTarget(0L)
				}

				// Example: limit 5 and stored target 2 give "2/5" plus any promo text. While a
				// timer runs, the text becomes empty and the view is hidden.
				val progressText = "${wallet.getHashrateTarget()}/$limit"
				val extraText = if (additionalText != null) " $additionalText" else ""
				additionalText = if (timerText == null) "$progressText$extraText" else ""
			}

			additionalTextView.setTextOrHide(additionalText)
			bindButtonState(timerText, record.task.launchText)

			// With an active promo, the main view shows the promo caption (or the promo string)
			// and the struck-through view shows the regular bonus.
			if (record.task.promoData.isActive()) {
				setTextWithSuffix(bonusTextView, bonusUnitTextView, promoCaption ?: record.bonusPromoString, multiplierTextView)
				setTextWithSuffix(promoBonusTextView, promoBonusUnitTextView, record.bonusString)
			} else {
				setTextWithSuffix(bonusTextView, bonusUnitTextView, record.bonusString, multiplierTextView)
				setTextWithSuffix(promoBonusTextView, promoBonusUnitTextView, null)
			}

			titleTextView.setTextOrHide(record.task.name)
			descriptionTextView.setTextOrHide(record.task.description)
			loadIcon(iconImageView, record.task.icon)
			// The strike-through flag is added with OR, so other paint flags stay as they are.
			promoBonusTextView?.let {
				it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
			}
			promoBonusUnitTextView?.let {
				it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
			}

			bindVisibility()
		}

		fun getElapsedTime(): Long {
			return wallet.getTimeOffset()
		}

		private fun bindVisibility() {
			// The button, or the whole row when there is no button, is enabled by helper level;
			// the info button follows its own level check.
			val level = prefs.sessionStats.state.taskHelperLevel
			val tierBonus = item.task.itemState
			val target = buttonView ?: itemView
			target.setEnabledRecursive(tierBonus.isShowAllowed(level))
			upgradeInfoButton?.setEnabledRecursive(tierBonus.isSplashInfoAllowed(level))
		}

		private fun bindDeposit() {
			// Both deposit views are shown only when both strings are present.
			val hasDeposit = item.depositString != null && item.depositButtonString != null
			depositTextView?.setVisibilitySafe(hasDeposit)
			depositButton?.setVisibilitySafe(hasDeposit)
			depositTextView?.text = item.depositString
			depositButton?.text = item.depositButtonString
		}

		private fun bindUpgrade() {
			val progress = item.task.calculateProgress(wallet)
			val levelCompleted = item.task.isCurrentLevelCompleted(wallet)
			val levelReached = item.task.isLevelReached(wallet)
			// Progress shows while the current level is completed but the next is not yet reached;
			// the upgrade button shows once it is.
			val showProgress = levelCompleted && progress != null && !levelReached
			val showInfo = levelCompleted && progress != null && !levelReached && upgradeInfoButton != null
			setTextIfView(upgradeButton, item.task.getUpgradeButtonText(wallet, config))
			progressBar?.setVisibilitySafe(showProgress)
			progressBar?.progress = progress ?: 0
			progressBar?.progressTintList = item.task.progressColor?.parseColorStateList()

			upgradeButton?.setVisibilitySafe(levelReached)
			upgradeInfoButton?.setVisibilitySafe(showInfo)
			// The click listeners are reassigned on every bind because holders are recycled;
			// without showInfo they do nothing.
			val onInfoClick: () -> Unit = if (showInfo) {
				{ showUpgradeInfo() }
			} else {
				{}
			}
			upgradeInfoButton?.setOnClickListener { onInfoClick() }
			progressBar?.setOnClickListener { onInfoClick() }
			multiplierTextView?.setOnClickListener { onInfoClick() }
		}

		private fun setTextWithSuffix(view: TextView?, unitView: TextView?, text: String?, altView: TextView? = null) {
			val hasText = !text.isNullOrBlank()
			// Non-task offers use altView when one is given, and the unit view is then hidden.
			val useAlt = altView != null && !item.task.isTask
			altView?.setVisibilitySafe(hasText && useAlt)
			view?.setVisibilitySafe(hasText && !useAlt)
			unitView?.setVisibilitySafe(hasText && !useAlt)
			if (text != null) {
				val target = if (useAlt) altView else view
				if (unitView != null) {
					// A matching suffixB wins over suffixA. Example: if suffixA were "X", "12 X"
					// would show "12" with the unit "X". A null text leaves the old text in place,
					// but the views are hidden.
					var suffix = if (text.endsWith(config.suffixA)) config.suffixA else ""
					if (text.endsWith(config.suffixB)) {
						suffix = config.suffixB
					}
					target?.text = text.substring(0, text.length - suffix.length).trim()
					unitView.text = suffix
				} else {
					target?.text = text
				}
			}
		}

		private fun loadIcon(view: ImageView, url: String?) {
			// An empty url hides the icon and clears it, so a recycled row does not keep the
			// previous image.
			if (!TextUtils.isEmpty(url)) {
				view.visibility = View.VISIBLE
				val request = Glide.with(itemView.context).load(AppUtils2.parseFixedUri(url))
				val options = RequestOptions().withCacheAndError(itemView.context, url)
				request.apply(options.withPlaceholderIfAbsent(AppUtils2.getPlaceholder(view.context)))
				request.into(view)
			} else {
				view.visibility = View.GONE
				view.setImageDrawable(null)
			}
		}

		private fun setTextIfView(view: View?, text: CharSequence?) {
			if (view is TextView) {
				view.setTextOrHide(text)
			}
		}

		private fun TextView?.setTextOrHide(text: CharSequence?) {
			this?.text = text
			// Null or empty text hides the view.
			this?.visibility = if (!TextUtils.isEmpty(text)) View.VISIBLE else View.GONE
		}

		private fun bindButtonState(timerText: String?, buttonText: String?) {
			// The countdown goes on the button only when the button is a TextView and the offer
			// asks for it.
			val showTextOnButton = buttonView is TextView && item.task.timerOnButton
			val hasTimer = timerText != null
			val notAvailable = !taskAvailabilityCheck.invoke(item.task)
			// Enabled only with no countdown and an available offer. An unavailable offer shows
			// its textNotAvailable instead of the label.
			buttonView?.isEnabled = !hasTimer && !notAvailable
			timerTextView?.setVisibilitySafe(hasTimer && !showTextOnButton)
			timerTextView.setTextOrHide(if (showTextOnButton) null else timerText)
			setTextIfView(buttonView, if (!hasTimer || !showTextOnButton) buttonText else timerText)

			if (notAvailable) {
				setTextIfView(buttonView, item.task.textNotAvailable)
			}
		}
	}

	fun startTimer() {
		// A fresh timer is built on every resume. Each 10-second tick rebinds the rows so their
		// countdowns advance.
		timer = InactivityTimer()
		timer.timeoutMs = 10_000L
		timer.onTick = {
			adapter.dispatchUpdates(false)
		}
		timer.reset()
		timer.resume()
	}

	fun stopTimer() {
		// The paused timer is left with no-op callbacks; startTimer replaces it instead of
		// resuming it.
		timer.pause()
		timer.onTick = {}
		timer.activeCheck = { false }
		timer.visibleCheck = { false }
	}

	companion object {

		private const val VIEW_TYPE_TASK = 0

		private const val SAVED_TASK_KEY = "apjgagjagkawpk4jgaegaenraegn.saved.completed.task"

		fun createIntent(context: Context, title: String?): Intent {
			// Hosts this fragment in HostActivity under the given title.
			return HostActivity.createIntent(context, title, null, BonusListFragment::class.java)
		}
	}
}
