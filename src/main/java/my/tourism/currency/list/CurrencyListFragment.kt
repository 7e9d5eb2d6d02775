/*
 * Shows a horizontal list of input currencies and a searchable grid of output currencies, and
 * passes taps and button clicks to CurrencyPresenter. onViewCreated sets up both lists, reads the
 * Action from the arguments and hands it to the presenter. The presenter then calls back through
 * the CurrencyView methods to show loading, errors, currencies or a rate, or to open the amount
 * screen for a chosen pair. The search menu, the output adapter's filter and the visibility of the
 * top view and next button all follow the same search state.
 */
package my.tourism.currency.list

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_inda_currencies.*
import my.tourism.config.Action
import my.tourism.exchange.model.CurrencyItem
import my.tourism.exchange.model.CurrencyPair
import my.tourism.exchange.model.ExchangeEstimate
import my.tourism.exchange.model.ExchangeSelection
import my.tourism.amount.AmountFragment
import my.tourism.ui.base.PresenterFragment
import my.tourism.ui.base.list.FilterableAdapter
import my.tourism.ui.base.list.GridSpanController

class CurrencyListFragment : PresenterFragment<CurrencyPresenter>(), CurrencyView {

    /**
     * toBundle stores the Action as a JSON string under one key, and parseAction reads it back
     * from that key, so the fragment's arguments must come from toBundle.
     */
    companion object Factory {
        private const val EXTRA_ACTION_KEY = "EXTRA_ACTION"

        private fun parseAction(bundle: Bundle): Action {
            return Action.fromJson(bundle.getString(EXTRA_ACTION_KEY))
        }

        fun toBundle(action: Action): Bundle {
            val result = Bundle()
            result.putString(EXTRA_ACTION_KEY, Gson().toJson(action))
            return result
        }
    }

    /**
     * The helper reports text changes and expand or collapse through these two callbacks; its menu
     * is inflated in onCreateOptionsMenu.
     */
    private val searchController = SearchMenuHelper(::onSearchTextChanged, ::onSearchExpanded)

    private lateinit var action: Action

    /**
     * The last two lambdas compare items by equality, and the second also requires the same
     * isSelected value.
     */
    private val inputAdapter = FilterableAdapter<CurrencyItem, CurrencyViewHolder>(
        { presenter.onInputSelected(it) },
        CurrencyViewHolder.CurrencyViewHolderFactory::create,
        CurrencyViewHolder.CurrencyViewHolderFactory::bindItem,
        CurrencyViewHolder.CurrencyViewHolderFactory::getViewType,
        { t1, t2 -> t1 == t2 },
        { t1, t2 -> t1 == t2 && t1.isSelected == t2.isSelected }
    )
    private val outputAdapter = FilterableAdapter<CurrencyItem, CurrencyViewHolder>(
        {
            // While searching, picking a currency scrolls to it in the full list and closes the search
            if (searchController.isExpanded()) {
                scrollToOutput(it)
                searchController.collapse()
            }
            // The presenter hears of the choice whether or not a search was open, after any scroll
            // has been queued.
            presenter.onOutputSelected(it)
        },
        CurrencyViewHolder.CurrencyViewHolderFactory::create,
        CurrencyViewHolder.CurrencyViewHolderFactory::bindItem,
        CurrencyViewHolder.CurrencyViewHolderFactory::getViewType,
        { t1, t2 -> t1 == t2 },
        { t1, t2 -> t1 == t2 && t1.isSelected == t2.isSelected }
    )

    override fun createPresenter(): CurrencyPresenter {
        return CurrencyPresenter()
    }

    /**
     * Each item is copied with copy() into a new mutable list, so the adapters do not hold the
     * selection's own list.
     */
    private fun mapItems(items: List<CurrencyItem>) = mutableListOf<CurrencyItem>().apply {
        items.forEach { add(it.copy()) }
    }

    private fun scrollToOutput(item: CurrencyItem) {
        // This only queues the item with the adapter and does not scroll here.
        outputAdapter.setPendingScrollItem(item)
    }

    private fun onSearchTextChanged(text: String) {
        // Matching is a case-insensitive substring test on code or name, so "eu" matches code
        // "EUR"; an item whose code and name are both null never matches.
        val queryValue = text.toLowerCase()
        outputAdapter.setFilterPredicate {
            it.code?.toLowerCase()?.contains(queryValue) == true || it.name?.toLowerCase()?.contains(queryValue) == true
        }
    }

    private fun onSearchExpanded(isExpanded: Boolean) {
        // While search is open, the top view and the next button are hidden, and both come back on
        // collapse.
        top_view.visibility = if (isExpanded) View.GONE else View.VISIBLE
        if (isExpanded) {
            next_button.hide()
        } else {
            next_button.show()
        }
    }

    override fun showRate(rate: ExchangeEstimate) {
        rate_view.visibility = View.VISIBLE
        // Codes are upper-cased; a null from or to is printed as "null" by the string template.
        cur_from_textView.text = "${rate.amountFrom} ${rate.from?.toUpperCase()}"
        cur_to_textView.text = "${rate.amountTo} ${rate.to?.toUpperCase()}"

        Log.d("QQQQPrice", Gson().toJson(rate))
    }

    override fun showEmpty() {
        error_view.visibility = View.VISIBLE
    }

    override fun showLoading() {
        // hideLoading later restores the content but does not touch error_view, so a showEmpty
        // result stays visible.
        error_view.visibility = View.GONE
        root_view.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        root_view.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    override fun showError() {
        // The message text comes from the parsed action, so this needs onViewCreated to have set
        // action.
        showMessage(action.data?.inda?.error)
    }

    override fun showCurrencies(selection: ExchangeSelection) {
        inputAdapter.setItems(mapItems(selection.inputs))
        outputAdapter.setItems(mapItems(selection.outputs))
    }

    override fun showPair(pair: CurrencyPair) {
        // The chosen pair and the same action are passed to the next screen through the intent.
        startActivity(AmountFragment.createIntent(activity, action, pair))
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        searchController.inflate(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_inda_currencies, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        input_recyclerView.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        GridSpanController(output_recyclerView)
        input_recyclerView.adapter = inputAdapter
        output_recyclerView.adapter = outputAdapter

        // The !! throws if the fragment was created without arguments.
        action = parseAction(arguments!!)

        view?.findViewById<View>(R.id.error_view_button)?.setOnClickListener { presenter.loadCurrencies() }

        next_button.setOnClickListener {
            // loadPairs is posted with a 1 ms delay, so it runs on a later pass of the message
            // loop rather than inside the click handler.
            next_button.postDelayed({
                presenter.loadPairs()
            }, 1)
        }
        // The presenter gets the action last, after the adapters and listeners are in place, so
        // its callbacks find the views ready.
        presenter.onActionChanged(action)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
