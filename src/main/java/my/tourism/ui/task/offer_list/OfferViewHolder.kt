/*
 * Binds one Offer to a list row. Offers with a timer get the timer type and layout; others get the
 * plain ones. getViewType and create must agree so that timer rows are inflated from the layout
 * that holds the timer text.
 */
package my.tourism.ui.task.offer_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import my.tourism.data.model.Offer

class OfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val costTextView = itemView.findViewById<TextView>(R.id.cost_textView)
    private val nameTextView = itemView.findViewById<TextView>(R.id.name_textView)
    /**
     * Nullable at runtime: the plain layout may lack this view, which is why it is used with a
     * safe call.
     */
    private val timerTextView = itemView.findViewById<TextView>(R.id.timer_textView)

    fun bind(offer: Offer) {
        when (getViewType(offer)) {
            TYPE_NORMAL -> bindNormal(offer)
            TYPE_TIMER -> bindTimer(offer)
        }
    }

    private fun bindTimer(offer: Offer) {
        costTextView.text = offer.costText
        nameTextView.text = offer.name
        if (offer.hasTimer()) {
            // The ?. covers rows whose layout lacks this view.
            timerTextView?.text = offer.timer.toString()
        }
    }

    private fun bindNormal(offer: Offer) {
        costTextView.text = offer.costText
        nameTextView.text = offer.name
    }

    companion object {

        private const val TYPE_NORMAL = 0
        private const val TYPE_TIMER = 1

        /**
         * Example: an offer whose hasTimer is true gives 1, which create maps to item_task_timer;
         * any other offer gives 0.
         */
        fun getViewType(offer: Offer) =
            when (offer.hasTimer()) {
                true -> TYPE_TIMER
                else -> TYPE_NORMAL
            }

        /**
         * Lets an adapter bind without calling the instance method directly.
         */
        fun bind(holder: OfferViewHolder, offer: Offer) =
            holder.bind(offer)

        fun create(parent: ViewGroup, viewType: Int): OfferViewHolder {
            // Any type other than TYPE_TIMER falls back to the plain layout.
            val layoutRes = when (viewType) {
                TYPE_TIMER -> R.layout.item_task_timer
                else -> R.layout.item_task
            }
            val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            return OfferViewHolder(view)
        }

    }

}
