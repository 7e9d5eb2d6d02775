/*
 * Inflates a wallet row, fills it with the wallet's name and address, and reports taps on its
 * delete view. The companion's create and bind functions serve as the adapter's factory and
 * binder, and the listener given to setOnSpanCountChanged receives VIEW_TYPE when the delete view
 * is tapped.
 */
package my.tourism.amount

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import my.tourism.exchange.model.SavedWallet
import my.tourism.ui.base.list.SpanCountListener

class WalletViewHolder(view: View) : RecyclerView.ViewHolder(view), SpanCountListener {

    companion object {
        val VIEW_TYPE = 1

        fun onBindViewHolder(holder: WalletViewHolder, item: SavedWallet) =
                holder.bind(item)

        fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_inda_wallet, parent, false)
            return WalletViewHolder(view)
        }
    }

    private val deleteView = itemView.findViewById<View>(R.id.delete_view)
    private val nameTextView = itemView.findViewById<TextView>(R.id.name_textView)
    private val addressTextView = itemView.findViewById<TextView>(R.id.address_textView)

    /**
     * Stays null until setOnSpanCountChanged runs, so delete taps before then do nothing.
     */
    private var clickListener: ((Int) -> Unit)? = null

    init {
        // Always sends the constant VIEW_TYPE, never the row's position.
        deleteView.setOnClickListener { clickListener?.invoke(VIEW_TYPE) }
    }

    /**
     * Stores the listener that the delete view's click handler invokes.
     */
    override fun setOnSpanCountChanged(listener: (Int) -> Unit) {
        clickListener = listener
    }

    fun bind(wallet: SavedWallet) {
        nameTextView.text = wallet.name
        addressTextView.text = wallet.address
    }
}
