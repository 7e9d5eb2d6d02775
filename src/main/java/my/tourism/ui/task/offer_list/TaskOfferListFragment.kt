/*
 * Shows the list of task offers and forwards every user action (refresh, item click, the ad and
 * review buttons) to OfferListPresenter, which calls back through the OfferListView methods here.
 * Choosing an offer opens a web screen for a result, and its return makes the presenter check for
 * a pending review. Opening the store for a review sets a flag that is saved across recreation and
 * consumed on the next resume, so the presenter learns the user came back from the store.
 */
package my.tourism.ui.task.offer_list

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cloud.money.server.mining.R
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.data.model.Offer
import my.tourism.tasks.WebViewFragment
import my.tourism.ui.base.BaseActivity
import my.tourism.ui.base.PresenterFragment
import my.tourism.ui.base.list.FilterableAdapter
import my.tourism.util.styleDialogButtons

class TaskOfferListFragment : PresenterFragment<OfferListPresenter>(), OfferListView {
    /**
     * Clicks go to presenter.onOfferClicked; creation, binding and view type for each row come
     * from OfferViewHolder's companion.
     */
    private val offerAdapter = FilterableAdapter<Offer, OfferViewHolder>(
        { offer: Offer -> presenter.onOfferClicked(offer) },
        OfferViewHolder.Companion::create,
        OfferViewHolder.Companion::bind,
        OfferViewHolder.Companion::getViewType
    )

    private val WENT_TO_MARKET = "went_to_market"
    private var wentToMarket = false

    /**
     * Request code for the offer web screen; onActivityResult reacts to it whatever the result
     * code.
     */
    private val OFFER_REQUEST = 1
    override fun createPresenter(): OfferListPresenter {
        return preferences.getInstance(OfferListPresenter::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OFFER_REQUEST) {
            presenter.checkPendingReview()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_task_offer_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Set just before the store launch, so the first resume after coming back consumes it once
        // and calls presenter.onReturnedFromStore.
        if (wentToMarket) {
            wentToMarket = false
            presenter.onReturnedFromStore()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Presenter state is saved alongside the store flag and restored in onViewCreated.
        presenter.saveState(outState)
        outState?.putBoolean(
            WENT_TO_MARKET,
            wentToMarket
        )
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.restoreState(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = offerAdapter
        // Restored here, before onResume, so a store visit that outlived recreation of the
        // fragment is still reported once on resume.
        wentToMarket = savedInstanceState != null && savedInstanceState.getBoolean(WENT_TO_MARKET, false)
        // Pull-to-refresh reloads the list; the spinner it starts is stopped through hideProgress.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { presenter.loadOffers() }
        requireView().findViewById<Button>(R.id.ad_button).setOnClickListener { presenter.onAdRequested() }
        requireView().findViewById<Button>(R.id.review_button).setOnClickListener { showReviewDialog() }
    }

    private fun showReviewDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage("Вы можете сейчас разблокировать это задание, поставив отзыв приложению")
        // Agreeing asks the presenter to load reviewed offers; cancelling only dismisses the
        // dialog.
        builder.setPositiveButton("Отзыв") { _, _ ->
            presenter.loadReviewedOffers()
        }
        builder.setNegativeButton("Отмена") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val dialog = builder.create()
        dialog.styleDialogButtons()
        dialog.show()
    }

    override fun showOffers(offers: List<Offer>) {
        // An empty list hides the RecyclerView and shows the placeholder. The adapter receives the
        // list either way, so stale rows are replaced.
        if (offers.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.empty_offers).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.empty_offers).visibility = View.GONE
        }
        offerAdapter.setItems(offers)
    }

    override fun openStoreReview() {
        AnalyticsEvents.sendRatingInMarket()
        val uri =
            Uri.parse("market://details?id=cloud.money.server.mining")
        val goToMarketIntent = Intent(Intent.ACTION_VIEW, uri)
        // With NO_HISTORY, the launched store activity is not kept in the history stack once the
        // user navigates away from it.
        goToMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        // Set before starting the store, so the flag holds even if the web fallback below is used;
        // onResume then calls onReturnedFromStore.
        wentToMarket = true
        try {
            requireActivity().startActivity(goToMarketIntent)
        } catch (exc: ActivityNotFoundException) {
            requireActivity().startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=cloud.money.server.mining")
                )
            )
        }
    }

    override fun showSelectedOffer(offer: Offer) {
        val context = requireActivity()
        val intent = WebViewFragment.createIntent(
            context,
            offer.toDomainOffer(),
            offer
        )
        // The result comes back to onActivityResult with OFFER_REQUEST, which triggers
        // checkPendingReview.
        startActivityForResult(intent, OFFER_REQUEST)
    }

    override fun showOfferCompleted() {
        showMessage("Задание выполнено!")
    }

    /**
     * Shares the pull-to-refresh spinner with showLoading.
     */
    override fun hideProgress() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    /**
     * Controls the review button, whose click opens the review dialog.
     */
    override fun setCompleteButtonVisible(visible: Boolean) {
        requireView().findViewById<Button>(R.id.review_button).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Controls the ad button, whose click calls presenter.onAdRequested.
     */
    override fun setTimerButtonVisible(visible: Boolean) {
        requireView().findViewById<Button>(R.id.ad_button).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    // Shows the host activity's ad; the list is reloaded once it has been viewed.
    override fun showAd() {
        (activity as? BaseActivity)?.checkAdStatus { presenter.loadOffers() }
    }

    override fun showLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
