/*
 * Manages an offer-wall session and turns credit events into stored rewards. start builds a user
 * id, configures OTOfferWallSettings, registers a listener and initializes through
 * OfferWallManager2. The listener updates the started and ready flags and posts callbacks through
 * a Handler created in start. Once ready, checkCredits requests credits no more often than every
 * 20 s; it is called by an InactivityTimer every three minutes and 2 s after the wall opens.
 * release clears the activity, the ready flag and all callbacks.
 */
package my.tourism.offerwall

import android.app.Activity
import android.os.Build
import android.os.Handler
import cloud.money.server.mining.R
import com.offertoro.sdk.OTOfferWallSettings
import com.offertoro.sdk.OfferWallListener
import my.tourism.miner.MinerStorage
import my.tourism.util.AppInfo
import my.tourism.util.InactivityTimer
import my.tourism.util.getAppPreferences
import unnamed.EventReporter

class OfferWallManager {

	/**
	 * Read-only view of ready, which only the listener's init-success event sets to true.
	 */
	val isReady get() = ready
	
	private var ready = false
	
	/**
	 * Set just before initialization and cleared by init success, init failure or the wall
	 * opening; while it is set, startIfIdle does nothing.
	 */
	private var started = false
	
	/**
	 * Epoch milliseconds of the last credit request; 0 means none yet, so the first check after
	 * ready passes the interval test.
	 */
	private var lastRequestTime: Long = 0
	
	private var activity: Activity? = null
	
	var onFailed: () -> Unit = {}
		private set
	
	var onOpened: () -> Unit = {}
		private set

	var onSuccess: () -> Unit = {}
	
	var onClosed: () -> Unit = {}
		private set

	private var onReward: (amount: Double, total: Double) -> Unit = {_,_ -> }
	
	private var requestIntervalMs = 20000L

	private val timer = InactivityTimer()
	
	/**
	 * With update true the SDK's total replaces the spend total; otherwise only the amount is
	 * added, e.g. amount 5 and total 40 gives addPaidTotal(5). The listener runs after storage is
	 * written.
	 */
	private fun dispatchReward(amount: Double, total: Double, update: Boolean, miner: MinerStorage) {
		if(update) {
			miner.updateSpendTotal(total)
		} else {
			miner.addPaidTotal(amount)
		}
		onReward(amount, total)
	}
	
	/**
	 * Refuses a new start while one is in flight or already ready.
	 */
	private fun canRequest(): Boolean {
		return !ready && !started
	}
	
	private fun requestCredits() {
		val settings = OTOfferWallSettings.getInstance()
		// When settings aren't configured, lastRequestTime stays unchanged, so the next check
		// tries again.
		if (settings.isConfigured()) {
			EventReporter.logEventWithPairs("OfferToro_REQUEST_CREDITS")
			lastRequestTime = System.currentTimeMillis()
			OfferWallManager2.getInstance().trackCredits()
		}
	}
	
	fun resetCallbacks() {
		onFailed = {}
		onOpened = {}
		onSuccess = {}
		onClosed = {}
		onReward = {_,_ -> }
	}
	
	fun release() {
		activity = null
		ready = false
		resetCallbacks()
	}

	fun setRewardListener(listener: (amount: Double, total: Double) -> Unit) {
		onReward = listener
	}
	
	fun start(activity: Activity, appId: String?, appKey: String?, suffix: String?, update: Boolean, userId: String) {
		// Any missing credential aborts before any state changes.
		if (appId == null || appKey == null || suffix == null) return
		
		// For example, suffix "a" and userId "42" with the flag on give
		// "cloud.money.server.mining.a-42"; with the flag off they give
		// "cloud.money.server.mining.a".
		val hashUserId = if (AppInfo.getBoolean(R.bool.offertoro_uid_use_self)) "-$userId" else ""
		
		val offerToroUserId = "cloud.money.server.mining.$suffix$hashUserId"
		
		timer.checkIntervalMs = 3*60*1000L
		
		timer.onTick = { checkCredits() }
		
		// Below API 22 the timer is configured but not started, and neither the activity nor the
		// flags are touched.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			return
		}

		this.activity = activity

		// Bound to the calling thread's looper; every listener callback is posted here.
		val handler = Handler()

		val miner = activity.getAppPreferences().repository

		OTOfferWallSettings.getInstance().configure(appId, appKey, offerToroUserId)
		OfferWallManager2.getInstance().setListener(OfferToroListener(handler, update, miner))

		started = true
		OfferWallManager2.getInstance().initialize(activity)
		restartTimer()
	}

	fun startIfIdle(activity: Activity, appId: String?, appKey: String?, suffix: String?, update: Boolean, userId: String) {
		if(canRequest()) {
			start(activity, appId, appKey, suffix, update, userId)
		}
	}

	fun openWall() {
		// Does nothing until a start has stored an activity.
		val ac = activity ?: return

		OfferWallManager2.getInstance().openWall(ac)

		val handler = Handler()

		// Check for credits again shortly after opening the wall
		handler.postDelayed({
			checkCredits()
		}, 2000)
	}
	
	fun restartTimer() {
		timer.reset()
		timer.resume()
	}
	
	fun pauseTimer() {
		timer.pause()
	}
	
	fun checkCredits() {
		// No credit requests are made before init succeeds.
		if(!ready) {
			return
		}
		// abs keeps the test working if the clock moves backwards; e.g. last request at 0 and now
		// 25000 gives 25000 > 20000, so a request is made.
		if(Math.abs(System.currentTimeMillis() - lastRequestTime) > requestIntervalMs) {
			requestCredits()
		}	
	}

	// Forwards OfferToro SDK events to the registered callbacks on the handler's thread
	private inner class OfferToroListener(private val handler: Handler, private val update: Boolean, private val miner: MinerStorage) : OfferWallListener {
		override fun onInitSuccess() {
			EventReporter.logEventWithPairs("OfferToro_INIT_SUCCESS")
			started = false
			ready = true
			// Posts whichever onSuccess lambda is current at this moment; reassigning it later
			// does not change this post.
			handler.post(CallbackRunnable(onSuccess))
			// The first credit request comes 1.5 s after init.
			handler.postDelayed(DelayedInitRunnable(), 1500)
		}

		override fun onInitFail(s: String?) {
			EventReporter.logEventWithPairs("OfferToro_INIT_FAILED", Pair("Reason",s ?: "null"))
			// ready stays false, so startIfIdle can try again.
			started = false
			handler.post(CallbackRunnable(onFailed))
		}

		override fun onCredited(amount: Double, total: Double) {
			EventReporter.logEventWithPairs("OfferToro_COMPLETED", Pair("Reward",amount.toString()))
			handler.post(RewardRunnable(amount, total))
		}

		override fun onOpened() {
			EventReporter.logEventWithPairs("OfferToro_OPENED")
			started = false
			handler.post(CallbackRunnable(onOpened))
		}

		override fun onClosed() {
			EventReporter.logEventWithPairs("OfferToro_CLOSED")
			handler.post(CallbackRunnable(onClosed))
		}

		private inner class DelayedInitRunnable : Runnable {
			override fun run() {
				requestCredits()
			}
		}

		/**
		 * Applies the reward on the handler's thread, using the update flag and miner captured at
		 * start.
		 */
		private inner class RewardRunnable(private val amount: Double, private val total: Double) : Runnable {
			override fun run() {
				dispatchReward(amount, total, update, miner)
			}
		}
	}
}
