/*
 * Shows a list of exchange transactions in a RecyclerView. onCreate reads an Action from the
 * fragment arguments as JSON and keeps its inda strings for formatting rows. It then passes the
 * Action to HistoryPresenter, which hands it to HistoryModel and starts loading. Each row is
 * inflated from item_inda_history and gets the same config, and bind fills in the currencies,
 * amounts, date and status. The arguments must hold the action under EXTRA_ACTION before onCreate
 * runs, or the non-null assertion throws.
 */
package my.tourism.inda.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.google.gson.Gson
import my.tourism.config.Action
import my.tourism.exchange.model.ExchangeStrings
import my.tourism.exchange.model.TransactionRecord
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.ui.base.list.ItemConsumer
import my.tourism.ui.base.list.ListPresenter
import my.tourism.util.AppUtils2

class HistoryFragment : BaseListFragment<TransactionRecord, HistoryFragment.ItemViewHolder>() {
	
	/**
	 * Strings taken from the action's inda section. This is null when the action has no data or no
	 * inda section, and rows then show the raw values.
	 */
	private var config: ExchangeStrings? = null
	
	override fun createPresenter(): ListPresenter<TransactionRecord> {
		return HistoryPresenter()
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Gson rebuilds the Action from the JSON string stored under ACTION_KEY. If there are no
		// arguments at all, the non-null assertion fails here.
		val action = Gson().fromJson(arguments!!.getString(ACTION_KEY), Action::class.java)
		config = action.data?.inda
		(presenter as HistoryPresenter).setAction(action)
		presenter.loadItems()
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_inda_history, parent, false)
		// Every holder gets the config at creation. It is already set by then, because views are
		// created after onCreate.
		return ItemViewHolder(view, this).setConfig(config)
	}
	
	override fun onBindViewHolder(holder: ItemViewHolder, item: TransactionRecord) {
		holder.bind(item)
	}
	
	override fun getItemType(item: TransactionRecord): Int {
		// All rows share one layout, so a single view type is enough.
		return 0
	}
	
	// Taps are handled by HistoryPresenter.addItem, so nothing is left to do here.
	override fun accept(item: TransactionRecord) {
	
	}
	
	/**
	 * Holds the six text views of one history row and fills them from a TransactionRecord; config
	 * is set right after construction.
	 */
	class ItemViewHolder(itemView: View, consumer: ItemConsumer<TransactionRecord>) : RecyclerView.ViewHolder(itemView) {
		private var config: ExchangeStrings? = null
		
		private val curInTextView: TextView = itemView.findViewById(R.id.cur_in_textView)
		private val amountInTextView: TextView = itemView.findViewById(R.id.amount_in_textView)
		
		private val curOutTextView: TextView = itemView.findViewById(R.id.cur_out_textView)
		private val amountOutTextView: TextView = itemView.findViewById(R.id.amount_out_textView)
		
		private val dateTextView: TextView = itemView.findViewById(R.id.date_textView)
		private val statusTextView: TextView = itemView.findViewById(R.id.status_textView)
		
		fun bind(item: TransactionRecord) {
			curInTextView.text = item.curIn
			curOutTextView.text = item.curOut
			
			amountInTextView.text = item.amountIn
			amountOutTextView.text = item.amountOut
			
			// Passes the config's date format, which is null when no config is present, along with
			// the record's raw createdAt.
			dateTextView.text = AppUtils2.formatDateOrOriginal(item.createdAt, config?.dateFormat)
			// Uses the translated status when config exists and translateStatus returns a value;
			// otherwise it shows the raw status.
			statusTextView.text = config?.translateStatus(item.status) ?: item.status
		}
		
		/**
		 * Returns the holder itself so onCreateViewHolder can create and configure it in one
		 * expression.
		 */
		fun setConfig(config: ExchangeStrings?): ItemViewHolder {
			this.config = config
			return this
		}
	}
	
	companion object {
		/**
		 * Argument key under which the caller must put the Action as JSON.
		 */
		private const val ACTION_KEY = "EXTRA_ACTION"
	}
}
