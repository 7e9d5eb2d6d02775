/*
 * Lists Events as rows and opens the details screen for a chosen one. The presenter is a
 * PromotionListController obtained through preferences.getInstance, the base list fragment drives
 * creation and binding of PromotionViewHolder rows, and accept starts PromotionDetailsFragment
 * through its createIntent.
 */
package my.tourism.promotion

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_promotion.view.*

import my.tourism.config.Event
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.ui.base.list.ListPresenter
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError

class PromotionListFragment : BaseListFragment<Event, PromotionListFragment.PromotionViewHolder>() {
    override fun createPresenter(): ListPresenter<Event> {
        return preferences.getInstance(PromotionListController::class.java)
    }

    override fun onBindViewHolder(holder: PromotionViewHolder, item: Event) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromotionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_promotion, parent, false)
        return PromotionViewHolder(view)
    }

    /**
     * Hands the chosen Event to the details screen, which receives it as JSON through
     * createIntent.
     */
    override fun accept(item: Event) {
        startActivity(PromotionDetailsFragment.createIntent(activity, item))
    }

    class PromotionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and reused for every bind.
         */
        private val imageView: ImageView = view.imageView
        private val titleView: TextView = view.title_textView
        private val descriptionView: TextView = view.description_textView

        fun bind(event: Event) {
            // Both branches set the image, because a recycled holder would otherwise keep the
            // previous row's picture.
            if (!TextUtils.isEmpty(event.firstImage)) {
                val request =
                    Glide.with(itemView.context).load(AppUtils2.parseFixedUri(event.firstImage))
                request.apply(
                    RequestOptions().withCacheAndError(itemView.context, event.firstImage)
                )
                request.into(imageView)
            } else {
                imageView.setImageDrawable(null)
            }
            // Title and description are set unconditionally, so a null value clears text left from
            // a recycled row.
            titleView.text = event.title
            descriptionView.text = event.description
        }
    }
}
