/*
 * Sends the three kinds of feedback through FeedbackApi, with dependencies injected by the
 * application component when an instance is built. Each call runs its request on the IO scheduler
 * and delivers results on the Android main thread, so presenter callbacks can touch views. The
 * recipient comes from the session config's mail addresses, falling back to
 * AppUtils2.supportEmail.
 */
package my.tourism.feedback

import android.content.Context
import android.os.Build
import cloud.money.server.mining.R
import javax.inject.Inject
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.config.AppConfig
import my.tourism.config.Event
import my.tourism.network.feedback.FeedbackApi
import my.tourism.util.AppUtils2
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FeedbackRepository {

    @Inject
    lateinit var api: FeedbackApi

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var configHolder: SessionStore

    /**
     * Injection runs in init, so the fields are set before any send; the app component must
     * already exist.
     */
    init {
        TourismApplication.getAppComponent().injectFeedbackRepository(this)
    }

    /**
     * Reads the session at each call and throws if none is stored.
     */
    val config: AppConfig
        get() = configHolder.session!!

    /**
     * With a null item the first argument is an empty string and the id is 0.
     */
    fun sendItemFeedback(name: String, email: String, phone: String, item: Event?): Observable<Unit> =
        api.sendMail(item?.title ?: "", name, email, phone,
            "cloud.money.server.mining", context.getString(R.string.app_name), item?.id ?: 0,
            config.mailFeedback ?: AppUtils2.supportEmail)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The message takes the first argument slot that event feedback fills with the event title,
     * and the id is always 0.
     */
    fun sendTextFeedback(message: String, name: String, email: String, phone: String): Observable<Unit> =
        api.sendMail(message, name, email, phone,
            "cloud.money.server.mining", context.getString(R.string.app_name), 0,
            config.mailFeedback ?: AppUtils2.supportEmail)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The recipient prefers mailAppRating, then mailFeedback, then supportEmail. The rating is
     * sent as text, so 4.5f becomes "4.5".
     */
    fun rateApp(message: String, ratingValue: Float?, rating: Float): Observable<Unit> {
        return api.sendRating(rating.toString(), context.getString(R.string.app_name), "cloud.money.server.mining v:3.1.31",
            config.mailAppRating ?: config.mailFeedback ?: AppUtils2.supportEmail,
            message, "Android " + Build.VERSION.SDK_INT, AppUtils2.deviceName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
