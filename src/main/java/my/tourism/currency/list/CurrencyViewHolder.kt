/*
 * Shows one currency as a card row in a RecyclerView, with its name, an icon loaded by Glide and a
 * background colour that marks whether the currency is selected. The companion object creates
 * holders from the item_inda_currency layout and binds items to them. It offers one view type for
 * every item.
 */
package my.tourism.currency.list

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import my.tourism.exchange.model.CurrencyItem
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError

class CurrencyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val iconView = itemView.findViewById<ImageView>(R.id.icon_imageView)
    private val nameText = itemView.findViewById<TextView>(R.id.name_textView)
    private val card = itemView.findViewById<CardView>(R.id.cardView)

    private fun loadIcon(imageView: ImageView?, url: String?) {

        // A missing image view leaves the row without an icon rather than failing.
        if (imageView == null) return

        if (!TextUtils.isEmpty(url)) {
            imageView.visibility = View.VISIBLE
            val request = Glide.with(itemView.context)
            // Request options come from withCacheAndError for this url, together with the
            // tinted coin placeholder.
            request.load(AppUtils2.parseFixedUri(url))
                    .apply(RequestOptions().withCacheAndError(itemView.context, url)
                            .placeholder(AppUtils2.getTintedDrawable(imageView.context, R.drawable.ic_coin_placeholder)))
                    .into(imageView)
        } else {
            // Clearing the drawable keeps a reused row from showing the icon of the item it held
            // before.
            imageView.visibility = View.GONE
            imageView.setImageDrawable(null)
        }
    }

    /**
     * Runs on every bind, so each field is set for selected and unselected items alike.
     */
    fun bind(currency: CurrencyItem) {

        nameText.text = currency.name
        loadIcon(iconView, currency.icon)

        card.setCardBackgroundColor(
                AppInfo.getColor(
                        if (currency.isSelected)
                            R.color.currencies_card_color_selected
                        else
                            R.color.currencies_card_color_normal
                ))
    }

    companion object CurrencyViewHolderFactory {

        fun bindItem(viewHolder: CurrencyViewHolder, item: CurrencyItem) {
            viewHolder.bind(item)
        }

        fun getViewType(currency: CurrencyItem): Int {
            // Every item gets view type 0, so all rows share one layout.
            return 0
        }

        fun create(parent: ViewGroup, viewType: Int): CurrencyViewHolder {

            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the layout's params are resolved.
            val view = inflater.inflate(R.layout.item_inda_currency, parent, false)

            return CurrencyViewHolder(view)
        }
    }
}
