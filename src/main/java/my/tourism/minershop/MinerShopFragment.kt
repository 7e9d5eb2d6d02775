/*
 * Shows the miners that can be bought, with the user's balance above them, and tries a purchase
 * when an item is tapped. It builds on a generic list base: the presenter supplies the items
 * through its model, the two diff methods decide which rows are rebound, and ShopItemViewHolder
 * draws each row's cost, hashrate, availability and tint. Balance updates are observed only
 * between onResume and onPause. Each balance change or purchase attempt calls
 * adapter.dispatchUpdates, so rows can be redrawn when their affordability changes.
 */
package my.tourism.minershop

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
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.fragment_miner_shop.*
import my.tourism.data.helper.HelperState
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.ui.base.list.ListPresenter
import my.tourism.miner.MinerStorage
import my.tourism.config2.Miner
import my.tourism.config2.RemoteConfig
import my.tourism.util.AppUtils2
import my.tourism.util.tint
import my.tourism.util.withCacheAndError
import my.tourism.util.withPlaceholderIfAbsent
import unnamed.EventReporter

class MinerShopFragment : BaseListFragment<Miner, MinerShopFragment.ShopItemViewHolder>() {
    /**
     * Fills the balance header from config labels and formatting, then asks the adapter to
     * dispatch updates, since a new balance can change which rows are affordable.
     */
    private fun onBalanceChanged(balance: Long) {
        val balanceLabel = balance_label_textView
        balanceLabel.text = "${config.titleBalance}:"

        val balanceView = balance_textView
        balanceView.text = config.formatAmount(balance, true)

        val balanceCurrency = balance_unit_textView
        balanceCurrency.text = config.currency

        adapter.dispatchUpdates()
    }

    /**
     * Uses a two-column grid only when the layout tags the RecyclerView with "columns2". Otherwise
     * the existing layout manager is left in place.
     */
    private fun applyGridLayout() {
        if (recyclerView.tag == "columns2")
            recyclerView.layoutManager =
                GridLayoutManager(activity, 2)
    }

    override fun diffSameItem(oldItem: Miner, newItem: Miner): Boolean =
            oldItem.isSameId(newItem)

    /**
     * A row counts as unchanged only when the items match and the new item's affordability at the
     * current balance equals the old item's stored flag. A balance change that flips affordability
     * therefore forces the row to be rebound.
     */
    override fun diffItemNotChanged(oldItem: Miner, newItem: Miner): Boolean {
        // read before newItem is re-evaluated against the current balance
        val wasAffordable = oldItem.isAffordable()
        return oldItem.isSameAs(newItem)
                && wasAffordable == newItem.updateAffordability(minerStorage.getBalance())
    }

    override fun onBindViewHolder(holder: ShopItemViewHolder, item: Miner) =
            holder.bind(item)

    /**
     * The base view from super is discarded. It is called only for its side effects, before the
     * shop ad ids are applied and the shop layout is inflated.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        applyAdIds(config.adIdsShop)
        return inflater.inflate(R.layout.fragment_miner_shop, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh is turned off for this screen.
        swipeRefreshLayout.isEnabled = false

        applyGridLayout()
    }

    /**
     * When isNew is true the adShopBack ids are used, otherwise adShopStart, and the chosen ids
     * are consumed as the activity message.
     */
    override fun onRefresh(isNew: Boolean) {
        super.onRefresh(isNew)
        val messageIds = if (isNew)
            config.ads.adShopBack
        else
            config.ads.adShopStart
        consumeActivityMessage(messageIds)
    }

    override fun onResume() {
        super.onResume()

        // The presenter sends the current balance right after subscribing, so the header fills
        // without waiting for a change. onPause cancels this, so paused views get no updates.
        shopPresenter.observeBalance {
            onBalanceChanged(it)
        }
    }

    override fun onPause() {
        super.onPause()

        shopPresenter.unsubscribeBalance()
    }

    /**
     * Every helper state event reloads the items, because the model's filter depends on the shop
     * helper level.
     */
    override fun onEvent(stateEvent: HelperState) {
        super.onEvent(stateEvent)

        (presenter as ListPresenter<*>).loadItems()
    }

    /**
     * buyItem returns true when storage accepts the purchase. On success, two events are logged (a
     * general one and a per-id one with uid, days and ref code) and the gained hashrate is shown.
     * On failure, a not-enough event is logged and the config message is shown. Both paths refresh
     * the rows, since the balance may have changed.
     */
    override fun accept(item: Miner) {
        if (shopPresenter.buyItem(item)) {
            EventReporter.logEventWithPairs("CLICK BUY_SUCCESS",
                    "id" to item.id,
                    "power" to item.hashrate.toString()
            )
            EventReporter.logEventWithPairs("CLICK BUY_SUCCESS_${item.id}",
                    "uid" to uid.toString(),
                    "days" to days.toString(),
                    "ref_code" to minerStorage.getSelfCode()
            )

            showMessage("+ ${config.formatHashrate(item.hashrate)}")
        } else {
            EventReporter.logEventWithPairs("CLICK BUY_NOT_ENOUGH",
                    "id" to item.id
            )

            showMessage(config.textNotEnoughBalance)
        }

        adapter.dispatchUpdates()
    }

    /**
     * The loading indicator is hidden once the base list has received the items.
     */
    override fun setItems(items: List<Miner>?) {
        super.setItems(items)
        hideLoading()
    }

    override fun createPresenter(): MinerShopPresenter =
            MinerShopPresenter()

    /**
     * A child tagged "Button" forwards its clicks to the row view, so tapping the button is
     * handled like tapping the whole row.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShopItemViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_miner_shop_item, viewGroup, false)
        view.findViewWithTag<View>("Button")?.also { button ->
            button.setOnClickListener {
                view.performClick()
            }
        }

        return ShopItemViewHolder(
                view,
                config,
                minerStorage
        )
    }

    /**
     * These getters read through the presenter on every access and cast it to MinerShopPresenter,
     * which is the type createPresenter returns.
     */
    val minerStorage get() = shopPresenter.userState

    val config get() = shopPresenter.config

    val shopPresenter get() = presenter as MinerShopPresenter

    val uid get() = shopPresenter.uid

    val days get() = shopPresenter.days

    /**
     * Holds config and storage so bind can format the cost and check affordability. item is
     * assigned in bind before tintButton reads it.
     */
    class ShopItemViewHolder(
            view: View,
            private val config: RemoteConfig,
            private val userState: MinerStorage
    ) : RecyclerView.ViewHolder(view) {
        private val iconView = view.findViewById<ImageView>(R.id.icon_imageView)
        private val costView = view.findViewById<TextView>(R.id.cost_textView)
        /**
         * Views found by tag may be absent from a layout. A null cost unit view changes how the
         * cost is rendered, and a null button makes tintButton tint the whole row.
         */
        private val costUnitView: TextView? = view.findViewWithTag("cost_unit")
        private val descriptionView = view.findViewById<TextView>(R.id.description_textView)
        private val hashrateView = view.findViewById<TextView>(R.id.hashrate_textView)
        private val buyView = view.findViewById<TextView>(R.id.buy_textView)
        private val unavailableView = view.findViewById<View>(R.id.unavailable_view)
        private val buttonView: View? = view.findViewWithTag("Button")

        lateinit var item: Miner

        /**
         * An empty icon hides the view and clears its drawable, so a recycled row does not keep
         * another item's image. Otherwise Glide loads the parsed URI with cache, error and
         * placeholder options.
         */
        private fun loadIcon(view: ImageView, icon: String) {
            if (icon.isNotEmpty()) {
                view.visibility = View.VISIBLE
                Glide.with(itemView.context)
                        .load(AppUtils2.parseFixedUri(icon))
                        .apply(RequestOptions().withCacheAndError(itemView.context, icon).withPlaceholderIfAbsent(AppUtils2.getPlaceholder(view.context)))
                        .into(view)
            } else {
                view.visibility = View.GONE
                view.setImageDrawable(null)
            }
        }

        /**
         * The text is assigned even when it is null or empty, so no stale text stays behind the
         * hidden view.
         */
        private fun setTextOrHide(view: TextView, value: String?) {
            view.text = value
            view.visibility =
                    if (value.isNullOrEmpty())
                        View.GONE
                    else
                        View.VISIBLE
        }

        /**
         * The color comes from the item's state at the current shop helper level.
         */
        private fun tintButton() {
            val helperLevel =
                    userState.events.state.shopHelperLevel
            val itemState = item.itemState
            val button = buttonView
                    ?: itemView
            val backgroundColor = itemState.colorFor(helperLevel)
            button.tint(backgroundColor)
        }

        fun bind(item: Miner) {
            this.item = item

            // Without a unit view, the amount and currency go into a single formatted string. With
            // one, they are split across the two views.
            if (costUnitView == null)
                setTextOrHide(costView,
                        config.formatCurrency(item.cost, true))
            else {
                setTextOrHide(costView,
                        config.formatAmount(item.cost, true))
                setTextOrHide(costUnitView,
                        config.currency)
            }

            setTextOrHide(descriptionView, item.name)

            setTextOrHide(buyView, item.textBuy)

            // The separator is the hashrate view's tag when that tag is a String, otherwise a
            // single space.
            setTextOrHide(hashrateView, config.formatHashrate(
                    item.hashrate,
                    (hashrateView.tag as? String) ?: " "
            ))

            // Affordability at the current balance enables the buy text and shows the unavailable
            // overlay when false.
            val isAvailable =
                    item.updateAffordability(userState.getBalance())

            buyView.isEnabled = isAvailable

            unavailableView.visibility =
                    if (isAvailable)
                        View.GONE
                    else
                        View.VISIBLE

            // A null resolved URL becomes "", which loadIcon treats as no icon and hides.
            loadIcon(iconView,
                    AppUtils2.resolveAgainstBase(item.icon) ?: "")

            tintButton()
        }
    }

    companion object {
        /**
         * Builds a HostActivity intent that hosts this fragment, passing the given text along and
         * null in the third slot.
         */
        fun createIntent(context: Context, text: String?): Intent {
            return HostActivity.createIntent(
                    context,
                    text,
                    null,
                    MinerShopFragment::class.java
            )
        }
    }
}
