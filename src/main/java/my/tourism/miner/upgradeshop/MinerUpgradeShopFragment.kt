/*
 * Shows the miner upgrade shop as a list of Upgrade rows, each bound from the stored level of its
 * category: a row shows the cost and value of the next level and is hidden when no next level
 * exists. A buy goes through the presenter to storage, logs the outcome with EventReporter, shows
 * a message and reloads the list. Between onResume and onPause the fragment holds a balance
 * subscription from the presenter, and each update rewrites the balance labels and reloads. Layout
 * tags decide whether the list is a two-column grid and which unit labels exist.
 */
package my.tourism.miner.upgradeshop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.config2.Upgrade
import my.tourism.util.AppUtils2
import my.tourism.util.setVisibilitySafe
import my.tourism.util.withCacheAndError
import my.tourism.util.withPlaceholderIfAbsent
import unnamed.EventReporter
import cloud.money.server.mining.R as MiningR

class MinerUpgradeShopFragment : BaseListFragment<Upgrade, MinerUpgradeShopFragment.ItemHolder>() {

    companion object {
        fun createIntent(context: Context, title: String?): Intent {
            return HostActivity.createIntent(context, title, null, MinerUpgradeShopFragment::class.java)
        }
    }

    override fun createPresenter(): MinerUpgradeShopPresenter {
        return MinerUpgradeShopPresenter()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(MiningR.layout.item_miner_upgrade_shop_item, parent, false)
        // Only a view tagged "Button" gets this listener; a layout without such a view adds none
        // here.
        view.findViewWithTag<View>("Button")?.let { button ->
            button.setOnClickListener(ButtonClickListener(button, view))
        }
        // The holder gets config and storage from the presenter at creation time, so the presenter
        // must already exist when rows are created.
        return ItemHolder(view, config, minerStorage)
    }

    // Disables the button and forwards the click to the whole row.
    private class ButtonClickListener(val button: View, val row: View) : View.OnClickListener {
        override fun onClick(v: View) {
            button.isEnabled = false
            row.performClick()
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, item: Upgrade) {
        holder.bind(item)
    }

    /**
     * Every accepted item is treated as a purchase attempt.
     */
    override fun accept(item: Upgrade) {
        onBuyClick(item)
    }

    /**
     * Relies on createPresenter returning this type; any other presenter makes the cast throw.
     */
    val upgradePresenter: MinerUpgradeShopPresenter get() = presenter as MinerUpgradeShopPresenter

    val config: RemoteConfig get() = upgradePresenter.config
    val minerStorage: MinerStorage get() = upgradePresenter.preferences
    val userId: String? get() = upgradePresenter.userId
    val days: Long? get() = upgradePresenter.days

    /**
     * On success two events are logged; the second is named after the category through a string
     * template, so a null category gives the name suffix "null". Either outcome reloads the list
     * so rows match the new level and balance.
     */
    fun onBuyClick(item: Upgrade) {
        // The level is read after buyUpgrade, so the logged level is the one just bought. A null
        // category is logged as the string "null".
        if (upgradePresenter.buyUpgrade(item)) {
            val currentLevel = minerStorage.getSeriesLevel(item.category)
            EventReporter.logEventWithPairs("CLICK BUY_SUCCESS",
                    "category" to (item.category ?: "null"),
                    "level" to "${currentLevel}")
            // A null userId or days is logged as the text "null" by the string template.
            EventReporter.logEventWithPairs("CLICK BUY_SUCCESS_${item.category}",
                    "uid" to "${userId}",
                    "days" to "${days}",
                    "ref_code" to minerStorage.getSelfCode())
            showMessage(item.describeLevel(currentLevel, config))
        } else {
            EventReporter.logEventWithPairs("CLICK BUY_NOT_ENOUGH",
                    "category" to (item.category ?: "null"))
            showMessage(config.textNotEnoughBalance)
        }

        presenter.reload()
    }

    /**
     * Views are looked up once per holder; the tagged unit views may be null when the layout lacks
     * them, which bindCost handles.
     */
    class ItemHolder(
            itemView: View,
            private val config: RemoteConfig,
            private val preferences: MinerStorage
    ) : RecyclerView.ViewHolder(itemView) {
        private val iconImageView = itemView.findViewById<ImageView>(MiningR.id.icon_imageView)
        private val costBalanceTextView = itemView.findViewById<TextView>(MiningR.id.cost_balance_textView)
        private val costHashrateTextView = itemView.findViewById<TextView>(MiningR.id.cost_hashrate_textView)
        private val costBalanceUnit = itemView.findViewWithTag<TextView>("cost_balance_unit")
        private val costHashrateUnit = itemView.findViewWithTag<TextView>("cost_hashrate_unit")
        private val currentTextView = itemView.findViewById<TextView>(MiningR.id.from_textView)
        private val currentUnit = itemView.findViewWithTag<TextView>("current_unit")
        private val nextTextView = itemView.findViewById<TextView>(MiningR.id.to_textView)
        private val nextUnit = itemView.findViewWithTag<TextView>("next_unit")
        private val descriptionTextView = itemView.findViewById<TextView>(MiningR.id.description_textView)
        private val buyTextView = itemView.findViewById<TextView>(MiningR.id.buy_textView)
        private val unavailableView = itemView.findViewById<View>(MiningR.id.unavailable_view)


        /**
         * Example: with 3 levels and stored level 1, 1 + 1 < 3 holds, so the row shows the level 1
         * value against the level 2 value and the level 2 costs; at stored level 2, 3 < 3 fails
         * and the row is hidden.
         */
        fun bind(item: Upgrade) {
            val refCount = preferences.getSeriesLevel(item.category)

            val visible = refCount + 1 < item.levels.size
            itemView.setVisibilitySafe(visible)
            // A hidden row returns here and keeps whatever text and icon its views held before.
            if (!visible) return

            val currentValue = item.getLevelValue(refCount)
            val nextValue = item.getLevelValue(refCount + 1)

            // The costs shown are those of the next level, the price of reaching it.
            val costBalance = item.getLevelBalanceCost(refCount + 1)
            val costHashrate = item.getLevelHashrateCost(refCount + 1)

            bindCost(costBalanceTextView, costBalanceUnit, costBalance, false)
            bindCost(costHashrateTextView, costHashrateUnit, costHashrate, true)
            bindCost(currentTextView, currentUnit, currentValue, true)
            bindCost(nextTextView, nextUnit, nextValue, true)

            setTextOrHide(descriptionTextView, item.name)
            setTextOrHide(buyTextView, item.textUpgrade)

            // An unaffordable row disables the buy text and shows the unavailable overlay.
            val affordable = item.isAffordable(preferences)

            buyTextView.isEnabled = affordable
            unavailableView.visibility = if (affordable) View.GONE else View.VISIBLE

            loadIcon(iconImageView, AppUtils2.resolveAgainstBase(item.icon))
        }

        /**
         * A zero or negative value hides both the value and its unit. With a unit view the number
         * and unit go into separate views; without one a single formatted string goes into the
         * value view. isHashrate picks the hashrate formats over the currency formats.
         */
        private fun bindCost(
                textView: TextView,
                unitTextView: TextView?,
                value: Long,
                isHashrate: Boolean
        ) {
            val visible = value > 0

            textView.setVisibilitySafe(visible)
            unitTextView?.let {
                it.setVisibilitySafe(visible)
            }

            if (!visible) return

            // apply returns its non-null receiver, so the elvis branch below runs only when
            // unitTextView is null.
            unitTextView?.apply {
                setTextOrHide(
                        textView,
                        if (isHashrate) config.formatShort(value)
                        else config.formatAmount(value, true)
                )

                setTextOrHide(
                        this,
                        if (isHashrate) config.hashrateUnit
                        else config.currency
                )

            } ?: setTextOrHide(
                    textView,
                    if (isHashrate) config.formatHashrate(value)
                    else config.formatCurrency(value, true)
            )
        }

        /**
         * The text is assigned even when it is null or empty, so a hidden view holds no stale
         * text.
         */
        private fun setTextOrHide(
                view: TextView,
                text: String?
        ) {
            view.text = text
            view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        /**
         * With a null or empty source the image is hidden and its drawable cleared, so a reused
         * holder does not keep the icon of an earlier row.
         */
        private fun loadIcon(imageView: ImageView, src: String?) {
            src?.takeIf { it.isNotEmpty() }?.let {
                imageView.visibility = View.VISIBLE
                Glide.with(itemView.context).load(AppUtils2.parseFixedUri(it))
                        .apply(
                                RequestOptions().withCacheAndError(itemView.context, it)
                                        .withPlaceholderIfAbsent(AppUtils2.getPlaceholder(imageView.context))
                        )
                        .into(imageView)
            } ?: run {
                imageView.visibility = View.GONE
                imageView.setImageDrawable(null)
            }
        }
    }

    override fun onRefresh(secondary: Boolean) {
        super.onRefresh(secondary)
        // A secondary refresh passes the adShopBack message, any other refresh passes adShopStart.
        consumeActivityMessage(if (secondary) config.ads.adShopBack else config.ads.adShopStart)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The base view is discarded and this fragment's own layout is returned, but the base
        // setup still runs first.
        super.onCreateView(inflater, container, savedInstanceState)
        applyAdIds(config.adIdsShop)
        return inflater.inflate(MiningR.layout.fragment_miner_upgrade_shop, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Dropping the subscription here keeps refreshBalance, which uses view!!, from running
        // while the fragment is paused.
        upgradePresenter.unsubscribeBalance()
    }

    override fun onResume() {
        super.onResume()
        // subscribeBalance calls the listener once right away, so the labels are filled on every
        // resume.
        upgradePresenter.subscribeBalance(::refreshBalance)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!.findViewById<SwipeRefreshLayout>(MiningR.id.swipeRefreshLayout).apply {
            // Pull-to-refresh is turned off; the list updates through reload calls instead.
            isEnabled = false
        }
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val recyclerView = view!!.findViewById<RecyclerView>(MiningR.id.recyclerView)
        // A RecyclerView tagged "columns2" in the layout gets a two-column grid; otherwise its
        // existing layout manager stays.
        if (recyclerView.tag == "columns2") {
            view!!.findViewById<RecyclerView>(MiningR.id.recyclerView).layoutManager =
                    GridLayoutManager(activity, 2)
        }
        // Upgrades without a next level are filtered out of the adapter, besides being hidden in
        // bind.
        adapter.setFilterPredicate { it.hasNextLevel(upgradePresenter.preferences) }
    }

    /**
     * Every balance change also reloads the list, so affordability is rebound as the balance
     * moves.
     */
    private fun refreshBalance(balance: Long) {
        view!!.findViewById<TextView>(MiningR.id.balance_label_textView).apply {
            text = "${upgradePresenter.config.titleBalance}:"
        }
        view!!.findViewById<TextView>(MiningR.id.balance_textView).apply {
            text = upgradePresenter.config.formatAmount(balance, true)
        }
        view!!.findViewById<TextView>(MiningR.id.balance_unit_textView).apply {
            text = upgradePresenter.config.currency
        }
        presenter.reload()
    }

    /**
     * Items are the same when equal; whether content changed is judged by differsFrom.
     */
    override fun diffSameItem(item1: Upgrade, item2: Upgrade): Boolean {
        return item1 == item2
    }

    override fun diffItemNotChanged(item1: Upgrade, item2: Upgrade): Boolean {
        return !item2.differsFrom(item1)
    }
}
