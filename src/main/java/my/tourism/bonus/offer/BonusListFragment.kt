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
import my.tourism.offer.model.PollfishData
import my.tourism.offer.model.TheoremReachData
import my.tourism.config.UserCampaign
import my.tourism.miner.upgradeshop.MinerUpgradeShopFragment
import my.tourism.ui.base.BackHandler
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.ui.base.list.ListPresenter
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils
import my.tourism.util.InactivityTimer
import my.tourism.util.ToastHelper
import my.tourism.util.parseColorStateList
import my.tourism.util.setEnabledRecursive
import my.tourism.util.setThrottledClickListener
import my.tourism.util.setVisibilitySafe
import my.tourism.util.withIconOptions
import my.tourism.util.withPlaceholder
import my.tourism.utils.custom_views.PageIndicator
import my.tourism.utils.custom_views.PagingSnapHelper
import unnamed.EventReporter
import kotlin.math.abs
import kotlin.math.max
import kotlin.random.Random

class BonusListFragment : BaseListFragment<BonusRecord, BonusListFragment.MinerTaskViewHolder>(), BackHandler {

	private val theoremReachAds = TheoremReachManager()

	private val pollfishAds = SurveyHost()

	private val offerToroAds = OfferWallManager()

	var pagerIndicator: PagingSnapHelper? = null
		private set

	private var upgradeShopButton: View? = null

	private var messageHolder: MessageBanner? = null

	private var timer = InactivityTimer()

	private var pendingItem: BonusRecord? = null

	private var items: List<BonusRecord>? = null

	override fun createPresenter(): ListPresenter<BonusRecord> = BonusPresenter()

	override fun onRefreshData(reload: Boolean) {
		super.onRefreshData(reload)
		updateBalanceText(if (reload) getBonusConfig().balanceEffects.active else getBonusConfig().balanceEffects.inactive)
	}

	override fun areContentsTheSame(item1: BonusRecord, item2: BonusRecord) = item1.offer.id == item2.offer.id

	/**
	 * Always false, so no two records are ever reported as the same item. Only areContentsTheSame
	 * compares offer ids.
	 */
	override fun areItemsTheSame(item1: BonusRecord, item2: BonusRecord): Boolean = false

	override fun onItemViewType(item: BonusRecord): Int {
		return VIEW_TYPE_TASK
	}

	override fun onEvent(e: HelperState) {
		super.onEvent(e)
		refreshList()
	}

	fun getPresenter(): BonusPresenter {
		return presenter as BonusPresenter
	}

	fun getBonusConfig(): RemoteConfig {
		return getPresenter().config
	}

	fun getWallet(): MinerStorage {
		return getPresenter().wallet
	}

	fun getProgressTextView(): TextView? {
		return view?.findViewWithTag<TextView>("progressBarText")
	}

	override fun setItems(items: List<BonusRecord>?) {
		this.items = items
		refreshList()
		showTheoremReach()
		showPollfishSurvey()
		showOfferToro()
		applyPendingRewards()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinerTaskViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val view = inflater.inflate(R.layout.item_miner_task, parent, false)
		// A tap on the button is passed on to the row view, so it runs the same click handling as
		// the row itself.
		view.findViewWithTag<View>("Button")?.setOnClickListener {
			view.performClick()
		}

		return MinerTaskViewHolder(
			view = view,
			config = getBonusConfig(),
			prefs = prefs,
			onRefresh = { (presenter as ListPresenter<*>).onRefresh() },
			onItemClickAction = ::spendDeposit,
			afterClickAction = { processReward(true) },
			taskAvailabilityCheck = ::taskAvalabilityAsk,
			messageHolder = messageHolder
		)
	}

	override fun onBindViewHolder(holder: MinerTaskViewHolder, item: BonusRecord) {
		holder.bind(item)
	}

	override fun onItemClick(item: BonusRecord) {
		// The lock check comes first, so a locked offer never reaches its type handler. Only the
		// first matching type runs.
		if (item.unlockTime > prefs.getCurrentTime()) {
			onNotAvailableClick(item)
		} else if (item.offer.isRewardedVideo()) {
			onRewardedClick(item)
		} else if (item.offer.isDirectInstall()) {
			onDirectInstallClick(item)
		} else if (item.offer.isInvite()) {
			onInviteClick(item)
		} else if (item.offer.isClick()) {
			onClickBonus(item)
		} else if (item.offer.isPollfish()) {
			onPollfishClick(item)
		} else if (item.offer.isOfferToro()) {
			onOfferToroClick(item)
		} else if (item.offer.isTheoremReach()) {
			onTheoremReachClick(item)
		}

		// This runs whatever branch was taken above, including for locked offers.
		if (item.offer.isServerTimeDay()) {
			getWallet().setRewardPaused(true)
		}
	}

	override fun onBackPressed(): Boolean {
		return messageHolder?.dismissIfVisible() == true
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		getPresenter().onRefresh()
		theoremReachAds.setOnRewardAmount(::onTheoremReachRewarded)
		offerToroAds.setOnCompleted(::onOfferToroCompleted)

		restoreState(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// These set before super are reset to no-ops in onDestroyView, so late provider callbacks
		// do not touch a destroyed view.
		theoremReachAds.setOnReward { refreshList() }
		pollfishAds.setResultListener { refreshList() }
		super.onCreateView(inflater, container, savedInstanceState)
		// Also called in onCreate. A null bundle makes Gson return null, which clears pendingItem.
		restoreState(savedInstanceState)
		showLoading(getBonusConfig().title)
		return inflater.inflate(R.layout.fragment_miner_bonus_list, container, false)
	}

	override fun onDestroy() {
		super.onDestroy()
		offerToroAds.release()
		SessionCache.clear()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		theoremReachAds.setOnReward { }
		pollfishAds.setResultListener { }
	}

	override fun onPause() {
		// Wallet state is updated before super.onPause, and the refresh timer is stopped only
		// after it.
		getWallet().setHashrateTarget(getBonusConfig().previewsBuild)
		getPresenter().stopProgress()
		getWallet().refreshHourly()
		super.onPause()
		stopTimer()
	}

	override fun onResume() {
		super.onResume()
		// Collects any OfferToro balance earned while the fragment was paused, then pays a
		// rewarded video that was pending.
		processReward(false)
		offerToroAds.resume()
		startTimer()
		processReward(pendingItem)
		getPresenter().setProgressListener(::onProgressChanged)
		if (getBonusConfig().isHashrateDirty(getWallet())) {
			AppUtils.showNotification(activity, getWallet())
		}
	}

	override fun onSaveInstanceState(outState: Bundle?) {
		super.onSaveInstanceState(outState)
		pendingItem?.let {
			// Stored as JSON so a rewarded video started before recreation can still be paid in
			// onResume.
			outState?.putString(SAVED_TASK_KEY, Gson().toJson(it))
		}
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		messageHolder = MessageBanner(view?.findViewWithTag<View>("message_root"))
		upgradeShopButton = view?.findViewWithTag<View>("button_upgrade_shop")
		upgradeShopButton?.setOnClickListener {
			upgradeShop()
		}
		empty_view_textView.text = getBonusConfig().emptyText
		getProgressTextView()?.text = getBonusConfig().progressText
		showAlphaAnimation(getProgressTextView(), R.anim.alpha_0_100)
		refreshPendingRewards()
		// An empty listener makes the progress bar clickable, so taps on it do not pass through to
		// the views behind it.
		progressBar.setOnClickListener {}
	}

	/**
	 * Malformed saved JSON is ignored, and pendingItem keeps whatever value it had before.
	 */
	fun restoreState(savedInstanceState: Bundle?) {
		try {
			pendingItem = Gson().fromJson(savedInstanceState?.getString(SAVED_TASK_KEY), BonusRecord::class.java)
		} catch (ex: Exception) {
			// a broken saved task is ignored
		}
	}

	private fun upgradeShop() {
		EventReporter.logEvent("CLICK MAIN_SCREEN_UPGRADE_SHOP")
		startShareOrIntent(getBonusConfig().personCode, MinerUpgradeShopFragment.createIntent(activity, getBonusConfig().upgradeShopId))
	}

	private fun taskAvalabilityAsk(bonus: Offer): Boolean {
		return if (bonus.isConditional())
			bonus.notAvailableText == null
		else if (bonus.isTheoremReach())
			theoremReachAds.isSurveyAvailable()
		else if (bonus.isPollfish())
			pollfishAds.isSurveyAvailable()
		else if (bonus.isOfferToro())
			offerToroAds.isReady()
		else
			true
	}

	/**
	 * Needs an attached activity. The provider callbacks that call this can fire after the
	 * fragment detaches.
	 */
	private fun refreshList() {
		if (activity == null) return
		val level = prefs.getSessionStats().getTier().getLevel()
		val visibleItems = items?.let {
			val filtered = it
				.filter { item -> item.offer.tierBonus.isAvailable(level) }
				.filter { item -> !(item.offer.isConditional() && item.offer.notAvailableText == null) }
				.filter { item -> !(item.offer.isTheoremReach() && !theoremReachAds.isSurveyAvailable() && item.offer.notAvailableText == null) }
				.filter { item -> !(item.offer.isPollfish() && !pollfishAds.isSurveyAvailable() && item.offer.notAvailableText == null) }
				.filter { item -> !(item.offer.isOfferToro() && !offerToroAds.isReady() && item.offer.notAvailableText == null) }

			filtered
		}
		adapter.updateItems(visibleItems)

		// A null list counts as empty, so the empty view also shows before the first load.
		val isEmpty = (items == null) || (visibleItems?.isEmpty() != false)
		try {
			empty_view?.visibility = if (isEmpty) View.VISIBLE else View.GONE
		} catch (ex: Exception) {
		}
		// Reattached after the adapter update so the page dots and arrows match the new item
		// count.
		pagerIndicator?.reattach()
		updateUpgradeButton()
	}

	private fun updateUpgradeButton() {
		// Expects at least one shop level; an empty shopLevels list throws here.
		val price = getBonusConfig().shopLevels[0].price
		val visible = getWallet().counter >= price && AppUtils.isWorkWithoutInternet(activity)
		upgradeShopButton?.setVisibilitySafe(visible)
	}

	/**
	 * Revenue and spend are recorded for any non-null record. Only deposit offers can return true,
	 * and a true result tells the caller to skip its normal balance credit.
	 */
	private fun tryGiveReward(bonus: BonusRecord?, reward: Long): Boolean {
		recordReward(reward, bonus)
		if (bonus?.offer?.isDeposit() == true) {
			val given = getWallet().dispatchReward(bonus.offer, reward)
			(presenter as ListPresenter<*>).onRefresh()

			return given
		}

		return false
	}

	private fun showOfferToro(force: Boolean = false) {
		// Without an OfferToro item in the list nothing is started, and the reward listener keeps
		// its previous value.
		val campaign = getCurrentTimerConfig() ?: return
		if (force) {
			// With force, the first reward refreshes the list, swaps itself for a plain refresh
			// listener and opens the wall once. Later rewards only refresh.
			offerToroAds.setOnReward {
				refreshList()
				offerToroAds.setOnReward { refreshList() }
				try {
					offerToroAds.show()
				} catch (ex: Exception) {
					EventReporter.logEvent("CLICK BONUS_OFFER_TORO_ERROR_SECOND")
					showMessage(getPresenter().config.textGetRefBonus)
				}
			}
		} else {
			offerToroAds.setOnReward { refreshList() }
		}
		offerToroAds.start(
			activity,
			campaign.settings.api,
			campaign.settings.hash,
			prefs.getProfile().getLocale(),
			campaign.settings.data,
			getWallet().getUserId()
		)
	}

	private fun showPollfishSurvey() {
		val survey = getPollfishSurvey() ?: return
		val surveyId = survey.surveyId ?: return
		val activity = activity ?: return
		pollfishAds.loadSurvey(activity, surveyId, getPollfishSurvey()?.flag)
	}

	private fun getPollfishSurvey(): PollfishData? {
		return getPollfishItem()?.offer?.pollfishData
	}

	private fun showTheoremReach() {
		val data = getTheoremReachResult() ?: return
		val reachId = data.reachId ?: return
		val activity = activity ?: return
		// Without a profile locale TheoremReach is not started.
		val locale = prefs.getProfile().getLocale() ?: return
		theoremReachAds.start(activity, reachId, locale)
	}

	private fun getPollfishItem(): BonusRecord? {
		return items?.firstOrNull { it.offer.isPollfish() }
	}

	private fun checkInternet(): Boolean {
		if (!AppUtils.isNetworkConnected(activity)) {
			showMessage(getBonusConfig().textServiceNoInternet)
			return false
		}
		return true
	}

	private fun getCurrentTimerConfig(): UserCampaign? {
		return getOfferToroItem()?.offer?.campaignConfig
	}

	private fun getTheoremReachItem(): BonusRecord? {
		return items?.firstOrNull { it.offer.isTheoremReach() }
	}

	private fun getOfferToroItem(): BonusRecord? {
		return items?.firstOrNull { it.offer.isOfferToro() }
	}

	private fun getTheoremReachResult(): TheoremReachData? {
		return getTheoremReachItem()?.offer?.theoremReachData
	}

	private fun onNotAvailableClick(item: BonusRecord) {
		EventReporter.logEvent("CLICK BONUS_NOT_AVAILABLE(${item.offer.id ?: "null"})")
		showMessage(getBonusConfig().textNotAvailable)
	}

	private fun onDirectInstallClick(item: BonusRecord) {
		EventReporter.logEvent("CLICK BONUS_APP_DIRECT_INSTALL(${item.offer.id ?: "null"})")
		val data = item.offer.appData ?: return
		if (!messagesToSend.checkAppInstalled(data.id, data.name, data.type)) {
			showMessage(getBonusConfig().textGetRefBonus)
		}
	}

	private fun onInviteClick(item: BonusRecord) {
		EventReporter.logEventWithPairs("CLICK BONUS_INVITE")
		val shareBody = StringBuilder(item.offer.inviteData?.text.toString() + AppInfo.getUserName()).toString()

		val sharingIntent = Intent()
		sharingIntent.action = Intent.ACTION_SEND
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
		sharingIntent.type = "text/plain"
		activity.startActivity(Intent.createChooser(sharingIntent, "Share"))
	}

	private fun onClickBonus(item: BonusRecord) {
		// A click on the user's own code only logs a repeat and applies no pending rewards.
		if (item.offer.id != getWallet().getSelfCode()) {
			EventReporter.logEventWithPairs("CLICK BONUS_CLICK", "id" to (item.offer.id ?: "null"))
			applyPendingRewards()
		} else {
			EventReporter.logEventWithPairs("CLICK BONUS_CLICK_REPEAT", "id" to (item.offer.id ?: "null"))
		}
	}

	private fun onPollfishClick(item: BonusRecord) {
		if (pollfishAds.isSurveyAvailable()) {
			EventReporter.logEvent("CLICK BONUS_POLLFISH")
			pollfishAds.setOnSurveyResult { result, info ->
				when (result) {
					true -> EventReporter.logEvent("BONUS_POLLFISH_COMPLETED")
					false -> EventReporter.logEvent("BONUS_POLLFISH_NOT FULL")
					null -> {
						EventReporter.logEvent("BONUS_POLLFISH_CANCELLED")
						refreshList()
						return@setOnSurveyResult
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
		try {
			offerToroAds.show()
		} catch (ex: Exception) {
			EventReporter.logEvent("CLICK BONUS_OFFER_TORO_ERROR")
			// After a failed show the wall is reset and reloaded without force, so it is not
			// reopened automatically.
			offerToroAds.reset()
			showOfferToro()
		}
	}

	private fun onTheoremReachClick(item: BonusRecord) {
		if (AppUtils.isWorkWithoutInternet(activity)) {
			item.offer.theoremDeposit?.let {
				// theoremDeposit must be greater than 100, or nextLong throws because its range
				// would be empty. Returning here skips the TheoremReach readiness check below.
				onTheoremReachRewarded(Random(1).nextLong(100L, it).toInt())
				return
			}
		}

		if (!theoremReachAds.isRewardedReady()) {
			refreshList()
		}
	}

	private fun onRewardedClick(item: BonusRecord) {
		// When the app works without internet the reward is paid at once and no ad is shown.
		if (AppUtils.isWorkWithoutInternet(activity)) {
			processReward(item)
			return
		}
		if (checkInternet()) {
			if (!showRewardedAd { }) {
				EventReporter.logEventWithPairs("CLICK BONUS_REWARDED_NOT_LOADED_YET", "id" to (item.offer.id ?: "null"))
				showMessage(getBonusConfig().notLoadedText)
			} else {
				EventReporter.logEventWithPairs("CLICK BONUS_REWARDED", "id" to (item.offer.id ?: "null"))
				// pendingItem is only set when the ad actually started. It is paid in onResume
				// after the ad closes and survives recreation through onSaveInstanceState.
				pendingItem = item
			}
		} else {
			EventReporter.logEventWithPairs("CLICK BONUS_NO_INTERNET_REWARDED", "id" to (item.offer.id ?: "null"))
		}
	}

	// collects the pending OfferToro reward
	private fun processReward(force: Boolean) {
		val campaign = getCurrentTimerConfig()
		// Runs whenever force is true; otherwise only when an OfferToro item exists and its
		// campaign is not yet completed, because && binds tighter than ||.
		if (campaign != null && !campaign.isCompleted || force) {
			if (activity != null) {
				// The referral balance is cleared as soon as it is read, so each accumulated
				// amount is paid at most once, even when it is routed through tryGiveReward.
				var reward = getWallet().getRefBalance()
				getWallet().clearRefBalance()

				if (reward > 0L) {
					if (getOfferToroItem()?.offer?.promoData?.isValid() == true) {
						val percent = getOfferToroItem()?.offer?.promoData?.percent ?: 0
						// Promo boost in whole-number arithmetic, for example 199 with percent 50
						// gives 199 * 150 / 100 = 298. A missing percent counts as 0 and leaves
						// the reward unchanged.
						reward = reward * (percent + 100) / 100
					}
					if (tryGiveReward(getOfferToroItem(), reward)) {
						return
					}
					val time = getOfferToroItem()?.offer?.progressTime ?: 0L
					if (time > 100L) {
						val percent = getOfferToroItem()?.offer?.promoData?.percent ?: 0
						// For offers with progressTime above 100 only the promo percent of the
						// boosted amount is kept, for example 300 * 50 / 100 = 150. With no promo
						// percent the reward drops to 0.
						reward = reward * percent / 100L
					}

					EventReporter.logEventWithPairs("OfferToro_REWARD_GET", "Reward" to reward.toString())
					addReward(reward, getOfferToroItem()?.offer?.isBalance)
					showRewardToast(getOfferToroItem()?.offer?.title, reward, getOfferToroItem()?.offer?.isBalance)
				}
			}
		}
	}

	// pays out a watched rewarded video
	private fun processReward(item: BonusRecord?) {
		// Cleared before anything else, so a saved rewarded item is paid at most once, including
		// when item is null.
		pendingItem = null
		if (item == null) return
		getPresenter().markRewarded(item.offer)
		val title = item.offer.title
		val reward = item.offer.getReward(prefs.getWallet()) ?: 0L
		val deposit = item.offer.getDeposit(prefs.getWallet()) ?: 0L
		showRewardMessage(title, reward, deposit)
		updateBalanceText(getBonusConfig().balanceEffects.rewarded)
	}

	private fun onOfferToroCompleted(amount: Double, count: Double) {
		processReward(false)
		refreshList()
	}

	private fun onProgressChanged(integer: Int?) {
		bonus_progressBar_layout.setVisibilitySafe(integer != null)
		if (integer != null) {
			bonus_progressBar.progress = integer
		}
	}

	private fun onTheoremReachRewarded(count: Int) {
		var reward = count.toLong()
		if (reward > 0L) {
			if (getTheoremReachItem()?.offer?.promoData?.isValid() == true) {
				val percent = getTheoremReachItem()?.offer?.promoData?.percent ?: 0
				// Same promo boost as the OfferToro path, for example 40 with percent 25 gives 40
				// * 125 / 100 = 50.
				reward = reward * (percent + 100) / 100
			}
			if (tryGiveReward(getTheoremReachItem(), reward)) {
				return
			}
			val time = getTheoremReachItem()?.offer?.progressTime ?: 0L
			if (time > 100L) {
				val percent = getTheoremReachItem()?.offer?.promoData?.percent ?: 0
				reward = reward * percent / 100L
			}
			getTheoremReachResult()?.onCompleted()
			EventReporter.logEventWithPairs("TheoremReach_REWARD_GET", "Reward" to reward.toString())
			showRewardToast(getTheoremReachItem()?.offer?.title, reward, getTheoremReachItem()?.offer?.isBalance)
			addReward(reward, getTheoremReachItem()?.offer?.isBalance)
		}
	}

	private fun addToBalance(amount: Long, credit: Long) {
		if (amount > 0L) {
			// Zero or negative amounts are ignored, so neither field is ever decreased here.
			getWallet().balance += amount
		}
		if (credit > 0L) {
			getWallet().counter += credit
		}
	}

	private fun addReward(reward: Long, isBalance: Boolean?) {
		// isBalance true credits the counter. False or null credits the balance.
		if (isBalance != true) addToBalance(reward, 0L) else addToBalance(0L, reward)
	}

	private fun onPollfishResult(item: BonusRecord, result: Boolean?, info: com.pollfish.d.a?) {
		// A cancelled survey has a null result and is ignored here; the click handler already
		// logged it and refreshed the list.
		if (result == null) return

		val offer = item.offer
		offer.pollfishData?.let { data ->
			data.flag = result
			val bonus = data.getPollfishReward(offer.getReward(getWallet()), info, offer) ?: 0L
			val credit = data.getPollfishDeposit(offer.getDeposit(getWallet()), info, offer) ?: 0L
			// The deposit path receives the larger of the two amounts, for example max(30, 5) =
			// 30, while the fallback below credits both separately.
			if (tryGiveReward(getPollfishItem(), max(bonus, credit))) {
				return
			}
			showRewardMessage(offer.title, bonus, credit)
			addToBalance(bonus, credit)
		}
	}

	private fun recordReward(amount: Long, bonus: BonusRecord?) {
		bonus?.offer?.let {
			getWallet().trackRevenue(amount, it)
			getWallet().trackSpend(amount, it)
		}
	}

	private fun startShareOrIntent(shareUrl: String?, intent: Intent) {
		if (!tryOpenLink(shareUrl)) {
			startActivity(intent)
		}
	}

	private fun isListLayout(): Boolean {
		return recyclerView.tag == "pager"
	}

	// switches the list to a horizontal pager when the layout asks for it
	private fun refreshPendingRewards() {
		// Set before the layout check, so it applies to both layouts. The timer rebinds rows every
		// 10 s.
		recyclerView.itemAnimator?.changeDuration = 0L

		// Pager mode is chosen by the "pager" tag on the RecyclerView.
		if (!isListLayout()) return
		// Pull-to-refresh is turned off in pager mode.
		swipeRefreshLayout.isEnabled = false
		recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
		val prevButton = view?.findViewWithTag<View>("prevButton")
		val nextButton = view?.findViewWithTag<View>("nextButton")
		val indicatorContainer = view?.findViewWithTag<ViewGroup>("dotsContainer")
		val indicator = PageIndicator(indicatorContainer, R.layout.view_dot)
		pagerIndicator = PagingSnapHelper(recyclerView, object : PagingSnapHelper.SnapListener {
			override fun onSnapped(position: Int, count: Int) {
				// INVISIBLE keeps the arrows' space, so the layout does not shift at the first or
				// last page.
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
		// Nothing is shown unless at least one amount is positive. The line break is added only
		// when both are.
		if (amount <= 0L && credit <= 0L) return

		val separator = if (amount > 0L && credit > 0L) "\n" else ""
		val prefix = (title ?: "") + "+ "
		val amountText = if (amount > 0L) prefix + getBonusConfig().formatCurrency(amount) else prefix
		val creditText = if (credit > 0L) "" + getBonusConfig().formatAmount(credit, true) else ""

		showMessage(amountText + separator + creditText)
	}

	private fun showRewardToast(title: String?, reward: Long, isBalance: Boolean?) {
		if (isBalance == true) showRewardMessage(title, 0L, reward) else showRewardMessage(title, reward, 0L)
	}

	fun getPendingBonus(): Long {
		return getPresenter().getPendingBonus()
	}

	fun getPendingDeposit(): Long {
		return getPresenter().getPendingDeposit()
	}

	fun applyPendingRewards() {
		getPresenter().refreshPending()
		// Any non-zero pending value counts, including a negative one. abs below shows the amounts
		// without their sign.
		val hasPending = !(getPendingBonus() == 0L && getPendingDeposit() == 0L)
		if (hasPending) {
			showRewardMessage(null, abs(getPendingDeposit()), abs(getPendingBonus()))
			updateBalanceText(getBonusConfig().balanceEffects.rewarded)
		}
		getPresenter().onPendingChecked(hasPending)
	}

	private fun spendDeposit(item: BonusRecord?) {
		val deposit = getWallet().claimDeposit(item?.offer)
		// A null deposit shows no toast, but the list is refreshed either way.
		if (deposit != null) {
			showRewardToast(item?.offer?.title, deposit, item?.offer?.isBalance)
		}
		(presenter as ListPresenter<*>).onRefresh()
	}

	class MinerTaskViewHolder(
		view: View,
		private val config: RemoteConfig,
		private val prefs: AppPrefs,
		private val onRefresh: () -> Unit,
		private val onItemClickAction: (BonusRecord) -> Unit,
		private val afterClickAction: () -> Unit,
		private val taskAvailabilityCheck: (Offer) -> Boolean,
		private val messageHolder: MessageBanner?
	) : RecyclerView.ViewHolder(view) {

		private val iconImageView = view.findViewById<ImageView>(R.id.icon_imageView)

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

		private val wallet = prefs.getWallet()

		lateinit var item: BonusRecord

		init {
			// Throttled to one tap per 1000 ms.
			depositButton?.setThrottledClickListener(1000L) { invokeItemClick() }
			upgradeButton?.setThrottledClickListener { invokeClaim() }
		}

		private var isClaimInProgress = false
		private var isItemClickInProgress = false

		private fun invokeItemClick() {
			// The flag is reset right after the call, so it only blocks re-entrant calls made
			// while the action is running.
			if (isItemClickInProgress) return
			isItemClickInProgress = true
			onItemClickAction.invoke(item)
			isItemClickInProgress = false
		}

		private fun invokeClaim() {
			if (isClaimInProgress) return
			isClaimInProgress = true
			if (item.offer.tryClaim(wallet, prefs)) {
				showUpgradeMessage()
			}
			isClaimInProgress = false
			// The list is refreshed whether or not the claim succeeded.
			onRefresh.invoke()
		}

		private fun invokeSpendDeposit() {
			afterClickAction.invoke()
			handleClaim()
		}

		private fun handleClaim() {
			val campaign = item.offer.campaignConfig
			val isCompleted = campaign != null && campaign.isCompleted

			// The listener is set again on every bind, so a recycled holder acts on its current
			// item.
			offerToroGetButton?.setOnClickListener {
				invokeSpendDeposit()
			}
			// The get button is shown only for a completed campaign with a positive referral
			// balance, labelled with the campaign title followed by the amount.
			if (isCompleted) {
				val reward = prefs.getWallet().getRefBalance()
				if (reward > 0L) {
					offerToroGetButton?.visibility = View.VISIBLE
					if (offerToroGetButton is TextView) {
						offerToroGetButton.text = (item.offer.campaignConfig?.title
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
			wallet.setUpgradeInfoSeen(true)
			messageHolder?.show(item.offer, wallet, config)
		}

		private fun showUpgradeMessage() {
			showToast(item.offer.upgradeMessage)
		}

		private fun showToast(text: CharSequence?, isCentered: Boolean = true) {
			try {
				ToastHelper.show(itemView.context, text, 0, isCentered)
			} catch (ex: Exception) {
				// a toast that cannot be shown is skipped
			}
		}

		fun bind(record: BonusRecord) {
			item = record
			bindUpgrade()
			bindDeposit()
			handleClaim()

			// Positive while the offer is still locked, and the countdown text is built from it.
			// It is null once the time has passed.
			val remaining = record.unlockTime - getElapsedTime()
			val timerText = if (remaining > 0L) "${config.timerPrefix} ${config.formatTimer(remaining)}" else null
			val inviteLimit = record.offer.inviteData?.limit
			val promoCaption = record.offer.promoData.caption
			var additionalText = if (record.offer.isInvite() && inviteLimit != null) {
				"${prefs.getInvitedCount()} / $inviteLimit"
			} else if (record.offer.promoData.isValid()) {
				record.offer.promoData.getFormatted(config)
			} else {
				null
			}
			val limit = record.offer.bonusLimit?.value
			if (limit != null) {
				// Binding a limited offer that differs from the last one stored resets the stored
				// progress count to 0.
				if (record.offer.id != prefs.getWallet().getLastClickId()) {
					prefs.getWallet().setLastClickId(record.offer.id)
					prefs.getWallet().setProgressCount(0L)
				}

				val progressText = "${prefs.getWallet().getProgressCount()}/$limit"
				val extraText = if (additionalText != null) " $additionalText" else ""
				// While the timer runs the extra line is blank and therefore hidden.
				additionalText = if (timerText == null) "$progressText$extraText" else ""
			}

			additionalTextView.setTextOrHide(additionalText)
			bindButtonState(timerText, record.offer.buttonText)

			if (record.offer.promoData.isValid()) {
				// With a valid promo the main field shows the promo value and the second field
				// shows the regular value, which is struck through below.
				setTextWithSuffix(bonusTextView, bonusUnitTextView, promoCaption ?: record.promoBonusText, multiplierTextView)
				setTextWithSuffix(promoBonusTextView, promoBonusUnitTextView, record.bonusText)
			} else {
				setTextWithSuffix(bonusTextView, bonusUnitTextView, record.bonusText, multiplierTextView)
				setTextWithSuffix(promoBonusTextView, promoBonusUnitTextView, null)
			}

			titleTextView.setTextOrHide(record.offer.header)
			descriptionTextView.setTextOrHide(record.offer.description)
			loadIcon(iconImageView, record.offer.iconUrl)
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
			val level = prefs.getSessionStats().getTier().getLevel()
			val tierBonus = item.offer.tierBonus
			// Rows without a button view are enabled or disabled as a whole.
			val target = buttonView ?: itemView
			target.setEnabledRecursive(tierBonus.isVisible(level))
			upgradeInfoButton?.setEnabledRecursive(tierBonus.isUpgradeVisible(level))
		}

		private fun bindDeposit() {
			val hasDeposit = item.depositText != null && item.depositButtonText != null
			depositTextView?.setVisibilitySafe(hasDeposit)
			depositButton?.setVisibilitySafe(hasDeposit)
			depositTextView?.text = item.depositText
			depositButton?.text = item.depositButtonText
		}

		private fun bindUpgrade() {
			val progress = item.offer.getUpgradeProgress(wallet)
			val levelCompleted = item.offer.isCurrentLevelCompleted(wallet)
			val levelReached = item.offer.isLevelReached(wallet)
			// Progress is shown only when the current level is complete, progress is known and the
			// next level is not yet reached.
			val showProgress = levelCompleted && progress != null && !levelReached
			val showInfo = levelCompleted && progress != null && !levelReached && upgradeInfoButton != null
			setTextIfView(upgradeButton, item.offer.getUpgradeButtonText(wallet, config))
			progressBar?.setVisibilitySafe(showProgress)
			progressBar?.progress = progress ?: 0
			progressBar?.progressTintList = item.offer.upgradeColor?.parseColorStateList()

			upgradeButton?.setVisibilitySafe(levelReached)
			upgradeInfoButton?.setVisibilitySafe(showInfo)
			// Listeners are always replaced, so a recycled holder never keeps an info handler from
			// another offer.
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
			// Visible-only offers show their text in the multiplier view instead of the value and
			// unit fields.
			val useAlt = altView != null && item.offer.isVisibleOnly()
			altView?.setVisibilitySafe(hasText && useAlt)
			view?.setVisibilitySafe(hasText && !useAlt)
			unitView?.setVisibilitySafe(hasText && !useAlt)
			if (text != null) {
				val target = if (useAlt) altView else view
				if (unitView != null) {
					// suffixB wins when both match. If suffixB is "pts", "120 pts" splits into
					// "120" and "pts".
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
			if (!TextUtils.isEmpty(url)) {
				view.visibility = View.VISIBLE
				val request = Glide.with(itemView.context).load(AppUtils.toGlideModel(AppUtils.resolveImageUrl(url)))
				val options = RequestOptions().withIconOptions(itemView.context, url)
				request.apply(options.withPlaceholder(AppUtils.getPlaceholder(view.context)))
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
			this?.visibility = if (!TextUtils.isEmpty(text)) View.VISIBLE else View.GONE
		}

		private fun bindButtonState(timerText: String?, buttonText: String?) {
			val showTextOnButton = buttonView is TextView && item.offer.isShowButtonText()
			val hasTimer = timerText != null
			val notAvailable = !taskAvailabilityCheck.invoke(item.offer)
			// The button is disabled while a timer runs or the provider reports the task
			// unavailable.
			buttonView?.isEnabled = !hasTimer && !notAvailable
			timerTextView?.setVisibilitySafe(hasTimer && !showTextOnButton)
			timerTextView.setTextOrHide(if (showTextOnButton) null else timerText)
			setTextIfView(buttonView, if (!hasTimer || !showTextOnButton) buttonText else timerText)

			// The not-available text replaces both the button text and the timer text on the
			// button.
			if (notAvailable) {
				setTextIfView(buttonView, item.offer.notAvailableText)
			}
		}
	}

	fun startTimer() {
		// A new timer is made on every resume. Every 10 s it rebinds the rows so their countdowns
		// update.
		timer = InactivityTimer()
		timer.setTimeoutMs(10_000L)
		timer.setOnTick {
			adapter.refresh()
		}
		timer.start()
		timer.resume()
	}

	fun stopTimer() {
		timer.pause()
		// The tick is replaced and both checks return false, so a paused timer cannot refresh
		// rows.
		timer.setOnTick {}
		timer.setActiveCheck { false }
		timer.setVisibleCheck { false }
	}

	companion object {

		private const val VIEW_TYPE_TASK = 0

		/**
		 * Bundle key for the pending rewarded item saved as JSON.
		 */
		private const val SAVED_TASK_KEY = "apjgagjagkawpk4jgaegaenraegn.saved.completed.task"

		fun createIntent(context: Context, title: String?): Intent {
			return HostActivity.createIntent(context, title, null, BonusListFragment::class.java)
		}
	}
}
