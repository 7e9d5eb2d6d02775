/*
 * Base fragment for a presenter-driven list screen. It inflates a recycler layout and hosts a
 * FilterableAdapter whose view holder creation, binding, view types and diff checks come from this
 * class's overridable methods. It shows or hides the empty, error and progress views as the
 * ListPresenter calls the ListView methods. Item clicks go to presenter.addItem, while
 * pull-to-refresh and the error view's button both call presenter.reload. Views are looked up on
 * each call through requireView, so the ListView methods must only run while the fragment's view
 * exists.
 */
package my.tourism.ui.base.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cloud.money.server.mining.R
import my.tourism.ui.base.PresenterFragment
import my.tourism.util.AppInfo

abstract class BaseListFragment<ItemType: Any, VH : RecyclerView.ViewHolder>: PresenterFragment<ListPresenter<ItemType>>(), ListView<ItemType> {
    val adapter = FilterableAdapter(
        onItemClick = { presenter.addItem(it) },
        viewHolderFactory = this::onCreateViewHolder,
        viewHolderBinder = this::onBindViewHolder,
        itemTypeResolver = this::getItemType,
        itemsSameCallback = this::diffSameItem,
        contentsSameCallback = this::diffItemNotChanged
    )

    override fun setItems(input: List<ItemType>?) {
        // Null and empty input both count as empty: for null the safe call yields null, and null
        // is not false, so isEmpty is true; a two-item list yields false.
        val isEmpty: Boolean = !(input?.isNullOrEmpty() == false)
        requireView().findViewById<View>(R.id.empty_view).visibility = if (isEmpty) View.VISIBLE else View.GONE
        adapter.setItems(input)
    }

    override fun showLoading() {
        requireView().findViewById<View>(R.id.empty_view).visibility = View.GONE
        requireView().findViewById<View>(R.id.error_view).visibility = View.GONE
        // When the user started the refresh by swiping, the swipe spinner is already showing, so
        // the separate progress bar stays hidden to avoid two indicators.
        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // Clears both indicators, whichever one showLoading ended up showing.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
    }

    override fun showError() {
        requireView().findViewById<View>(R.id.error_view).visibility = View.VISIBLE
    }

    override fun hideError() {
        requireView().findViewById<View>(R.id.error_view).visibility = View.GONE
    }

    /**
     * Both diff checks default to plain equality, so an item whose contents change counts as a
     * different item, and DiffUtil reports a removal and an insertion unless diffSameItem is
     * overridden.
     */
    protected open fun diffItemNotChanged(oldItem: ItemType, newItem: ItemType): Boolean {
        return oldItem == newItem
    }

    protected open fun diffSameItem(oldItem: ItemType, newItem: ItemType): Boolean {
        return oldItem == newItem
    }

    /**
     * A single view type by default, so onCreateViewHolder always receives 0 unless this is
     * overridden.
     */
    open fun getItemType(@Suppress("UNUSED_PARAMETER")  item: ItemType): Int {
        return 0
    }

    open fun getBackgroundColor(): Int {
        return AppInfo.getColor(cloud.money.server.mining.R.color.list_bg_color)
    }

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
    abstract fun onBindViewHolder(holder: VH, item: ItemType)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass's view is discarded; the layout returned here is the one the other
        // methods search for their ids.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(cloud.money.server.mining.R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view?.setBackgroundColor(getBackgroundColor())

        view?.findViewById<View>(cloud.money.server.mining.R.id.error_view_button)?.setOnClickListener {
            presenter.reload()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
         requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            presenter.reload()
        }
    }
}
