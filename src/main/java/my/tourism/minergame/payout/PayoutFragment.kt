/*
 * Shows the miner balance, the minimum payout and the list of past payouts, and runs withdrawals.
 * The list comes from BaseListFragment, with a PayoutViewModel as its presenter, and that
 * presenter also supplies the RemoteConfig used for every label. The balance is observed only
 * between onResume and onPause. A withdrawal disables the button and, on success, reloads the
 * list, or shows a config text on refusal or error. Each payout row formats its amount, time and
 * transaction id through PayoutViewHolder.
 */
package my.tourism.minergame.payout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import kotlinx.android.synthetic.main.fragment_miner_payout.*
import my.tourism.config2.Payout
import my.tourism.config2.RemoteConfig
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.util.formatDate
import rx.Subscription
import java.util.Date

/**
 * Payout screen: the balance, the minimum payout, the withdraw button and the payouts made so far.
 */
class PayoutFragment : BaseListFragment<Payout, PayoutFragment.PayoutViewHolder>() {

    /**
     * This is kept so that onPause can drop a withdrawal answer that is still pending.
     */
    private var withdrawSubscription: Subscription? = null

    /**
     * The cast holds because createPresenter always returns a PayoutViewModel.
     */
    val payoutPresenter: PayoutViewModel
        get() = presenter as PayoutViewModel

    /**
     * The config is fetched from the presenter on each access rather than stored.
     */
    val config: RemoteConfig
        get() = payoutPresenter.getConfig()

    override fun createPresenter(): PayoutViewModel {
        return PayoutViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_miner_payout, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        min_payout_textView.text = payoutPresenter.getMinPayoutText()
        button_payout.text = config.getTextMainButtonPayout()
        button_payout.setOnClickListener { withdraw() }
    }

    override fun onResume() {
        super.onResume()
        // Subscribing on every resume and unsubscribing in onPause means balance updates only
        // arrive while the screen is visible.
        payoutPresenter.subscribeBalance(::onBalanceChanged)
    }

    override fun onPause() {
        super.onPause()
        payoutPresenter.unsubscribeBalance()
        withdrawSubscription?.unsubscribe()
        withdrawSubscription = null
    }

    private fun onBalanceChanged(balance: Long) {
        // For example, a titleBalance of Balance shows as "Balance:".
        balance_label_textView.text = "${config.titleBalance}:"
        balance_textView.text = config.formatAmount(balance, true)
        balance_unit_textView.text = config.currency
    }

    /**
     * The button stays disabled until the payout has an answer.
     */
    private fun withdraw() {
        button_payout.isEnabled = false
        withdrawSubscription = payoutPresenter.withdraw().subscribe({ paid ->
            button_payout?.isEnabled = true
            if (paid) {
                // Reloading makes the new payout appear in the list.
                presenter.reload()
            } else {
                showMessage(config.textNotEnoughBalance)
            }
        }, {
            button_payout?.isEnabled = true
            showMessage(config.textServerError)
        })
    }

    /**
     * Every payout is handled the same way, with nothing done per item.
     */
    override fun accept(item: Payout) = Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayoutViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_miner_payout, parent, false)
        return PayoutViewHolder(view, config)
    }

    override fun onBindViewHolder(holder: PayoutViewHolder, item: Payout) {
        holder.bind(item)
    }

    class PayoutViewHolder(view: View, private val config: RemoteConfig) : RecyclerView.ViewHolder(view) {
        private val amountView = view.findViewById<TextView>(R.id.amount_textView)
        private val dateView = view.findViewById<TextView>(R.id.date_textView)
        private val txIdView = view.findViewById<TextView>(R.id.txid_textView)

        fun bind(item: Payout) {
            amountView.text = config.formatCurrency(item.amount, true)
            // item.date is used as epoch milliseconds and shown as day-month-year with 24-hour
            // time.
            dateView.text = formatDate(Date(item.date), "dd-MM-yyyy HH:mm")
            txIdView.text = item.txId
        }
    }

    companion object {
        fun createIntent(context: Context, title: String?): Intent {
            // No arguments Bundle is passed, because the screen reads everything from the
            // presenter.
            return HostActivity.createIntent(context, title, null, PayoutFragment::class.java)
        }
    }
}
