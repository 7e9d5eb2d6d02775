/*
 * Keeps the offer-list data for its presenter: the user from injected prefs, the last loaded
 * offers and the selected offer. Each network call runs on the IO scheduler and delivers on the
 * main thread. Side effects store the results in fields: offers after a load, and the user in
 * prefs after a completion. currentOffer outlives recreation as Gson JSON in a Bundle. Injection
 * happens in init, so the prefs are ready before getUser runs.
 */
package my.tourism.ui.task.offer_list

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.UserPrefs
import my.tourism.data.model.Offer
import my.tourism.data.model.User
import my.tourism.network.task.TaskApiProvider
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import javax.inject.Inject

class OfferListModel {

    @Inject lateinit var taskPrefs: UserPrefs
    @Inject lateinit var context: Context

    private val api = TaskApiProvider().taskApi()

    var offers: List<Offer>? = null
    var currentOffer: Offer? = null

    init {
        TourismApplication.getAppComponent().injectOfferList(this)
    }

    fun getUser(): User? = taskPrefs.user

    /**
     * Sends the stored user's id, or -1 when none is stored. On success the returned user replaces
     * the stored one; on error the prefs are notified instead.
     */
    fun completeOffer(offer: Offer): Observable<User> =
        api.completeOffer(getUser()?.id ?: -1, offer.id)
            .doOnNext { taskPrefs.user = it }
            .doOnError { taskPrefs.notifyUserUpdateError() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun loadOffers(): Observable<List<Offer>> =
        api.getNextOffers(getUser()?.id ?: -1)
            .doOnNext { offers = it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Does nothing unless both a selected offer and a loaded list exist. Otherwise it removes the
     * offer in place from the list kept by the last load, matched by Offer equality.
     */
    fun removeCurrentOffer() {
        val offer = currentOffer ?: return
        val list = offers ?: return
        (list as ArrayList<Offer>).remove(offer)
    }

    /**
     * Returns true for any non-null bundle, even if no offer was saved. A parse failure is
     * swallowed and leaves currentOffer as it was.
     */
    fun restoreState(savedInstanceState: Bundle?): Boolean {
        if (savedInstanceState == null) {
            return false
        }
        try {
            val offerJson = savedInstanceState.getString(CURRENT_OFFER_KEY)
            currentOffer = Gson().fromJson(offerJson, Offer::class.java)
        } catch (ignore: Throwable) {
        }

        return true
    }

    fun loadReviewedOffers(): Observable<List<Offer>> =
        api.getReviewed(getUser()?.id ?: -1)
            .doOnNext { offers = it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun saveState(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        if (currentOffer != null) {
            bundle.putString(CURRENT_OFFER_KEY, Gson().toJson(currentOffer))
        }
    }

    companion object {

        private const val CURRENT_OFFER_KEY = "TaskOfferListModel.currentOffer"

        /**
         * Lives in the companion, so every model instance shares it; checkPendingReview reads it
         * and clears it.
         */
        var reviewPending = false

    }

}
