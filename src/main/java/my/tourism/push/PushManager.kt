/*
 * Sends push messages to other users through TourismApi and keeps failed sends in preferences so
 * they can be retried. Each send turns the message into JSON with Gson, encodes it with
 * encodePayload and posts it to the session's message path. A success removes the message from the
 * pending list. A failure adds it to the list and replaces the error with the message, so
 * subscribers never get onError. sendPending retries every pending message together, guarded by a
 * flag shared by all instances. trySendReferrer sends the referral install message at most once.
 */
package my.tourism.push

import com.google.gson.Gson
import javax.inject.Inject
import my.tourism.api.TourismApi
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.PushMessage
import my.tourism.util.encodePayload
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.FuncN
import rx.schedulers.Schedulers
import unnamed.EventReporter

class PushManager {
	
	@Inject
	lateinit var preferences: AppPrefs
	
	@Inject
	lateinit var api: TourismApi
	
	@Inject
	lateinit var configHolder: SessionStore
	
	init {
		TourismApplication.getAppComponent().injectPushManager(this)
	}
	
	fun trySendReferrer(): Boolean {
		// Returns false without sending if the referrer was already sent, if there is no referrer
		// id, or if no session uid exists yet.
		if (preferences.isRefererIdSent) return false
		
		val refererId = preferences.refererId ?: return false
		
		val uid = configHolder.session?.uid ?: return false
		
		val message = PushMessage(uid, refererId, "REF_INSTALL", System.currentTimeMillis())
		
		sendImmediately(message)
		EventReporter.logEventWithPairs("PUSH_${message.type}_SENT", "referer" to refererId)
		
		// The flag can be set right after subscribing, because a failed send goes into the pending
		// list for sendPending to retry.
		preferences.isRefererIdSent = true
		return true
	}
	
	fun sendImmediately(message: PushMessage) {
		sendMessage(message).subscribe()
	}
	
	private fun addPending(message: PushMessage) {
		// Reads the stored list, changes it and assigns it back, so the change goes through the
		// preferences setter.
		val messages = preferences.messagesToSend
		messages.add(message)
		preferences.messagesToSend = messages
	}
	
	private fun removePending(message: PushMessage) {
		val messages = preferences.messagesToSend
		messages.remove(message)
		preferences.messagesToSend = messages
	}
	
	private fun sendMessage(message: PushMessage): Observable<PushMessage> {
		val path = configHolder.session?.messagePath
		val body = Gson().toJson(message).encodePayload()
		return api.sendMessage(path, body)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnNext { pushMessage ->
				EventReporter.logEventWithPairs("PUSH_${pushMessage.type}_SENT_SUCCESSFUL", "to" to (pushMessage.to ?: "null"))
				// Removes the message returned by the server, while the failure branch adds the
				// original message.
				removePending(pushMessage)
			}
			.doOnError { e ->
				EventReporter.logEventWithPairs("PUSH_${message.type}_SENT_FAILED", "to" to (message.to ?: "null"))
				addPending(message)
			}
			.onErrorResumeNext(Observable.just(message))
	}
	
	fun onPushReceived(message: PushMessage) {
		EventReporter.logEventWithPairs("PUSH_${message.type}_RECEIVED", "to" to (message.to ?: "null"))
		// Only REF_INSTALL messages record their sender as a referral; other types are just
		// logged.
		if (message.type == "REF_INSTALL") preferences.addReferal(message.from)
	}
	
	fun sendPending() {
		// Skips the call while an earlier batch is still in flight, which stops two batches from
		// sending the same messages.
		if (sendingInProgress) return
		
		val messages = preferences.messagesToSend
		
		if (messages.isEmpty()) return
		
		sendingInProgress = true
		
		val sends = ArrayList<Observable<PushMessage>>()
		for (message in messages) {
			sends.add(sendMessage(message))
		}
		
		// Each send replaces its error with a value, so zip emits once after every send has
		// finished, whether it succeeded or failed, and this clears the flag.
		Observable.zip(sends, SendAllMapper)
			.subscribe(OnSentSuccess, OnSentError)
	}
	
	internal object SendAllMapper : FuncN<Unit> {
		override fun call(vararg args: Any?) {
			// Results are ignored; only the end of sending matters
		}
	}
	
	internal object OnSentSuccess : Action1<Unit> {
		override fun call(unit: Unit) {
			// Runs on the main thread after the last send, which allows the next sendPending call
			// to start.
			sendingInProgress = false
		}
	}
	
	internal object OnSentError : Action1<Throwable> {
		override fun call(e: Throwable) {
			sendingInProgress = false
		}
	}
	
	companion object {
		/**
		 * Lives in the companion object, so every PushManager instance shares one in-progress
		 * flag.
		 */
		private var sendingInProgress: Boolean = false
	}
}
