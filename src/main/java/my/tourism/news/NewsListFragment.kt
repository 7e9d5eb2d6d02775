package my.tourism.news

import android.view.LayoutInflater
import android.view.ViewGroup
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import my.tourism.R
import my.tourism.data.Content
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.ui.base.list.ListPresenter
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils
import my.tourism.util.AppUtils2

class NewsListFragment : BaseListFragment<Content, NewsListFragment.NewsViewHolder>() {

    override fun getBackgroundColor(): Int {
        return AppInfo.getColor2(R.color.news_bg_color)
    }

    override fun createPresenter(): ListPresenter<Content> {
        // The presenter is looked up by the NewsDataSourceFactory class, and that factory supplies
        // NewsDataSource as its repository.
        return preferences[NewsDataSourceFactory::class.java]
    }

    override fun onBindViewHolder2(holder: NewsViewHolder, item: Content) {
        holder.bind(item)
    }

    override fun onCreateViewHolder2(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
        return NewsViewHolder(view)
    }

    override fun openDetails(item: Content) {
        startActivity(NewsDetailsFragment.createIntent(activity, item))
    }

    /**
     * Holders are recycled, so bind resets every view rather than relying on earlier state.
     */
    class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        private val dateTextView = itemView.findViewById<TextView>(R.id.date_textView)
        private val titleTextView = itemView.findViewById<TextView>(R.id.title_textView)
        private val descriptionTextView = itemView.findViewById<TextView>(R.id.description_textView)

        fun bind(item: Content) {
            // The else branch clears the drawable so that a recycled row never keeps the previous
            // item's image. A tinted placeholder shows while the image loads.
            if (!TextUtils.isEmpty(item.firstImage)) {
                Glide.with(itemView.context)
                        .load(AppUtils2.parseFixedUri(item.firstImage))
                        .apply(AppUtils.withPlaceholder(AppUtils.withCacheAndError(RequestOptions(), imageView.context, item.firstImage), AppUtils2.getTintedDrawable(imageView.context)).d())
                        .into(imageView)
            } else {
                imageView.setImageDrawable(null)
            }

            dateTextView.text = item.date

            titleTextView.text = item.title

            descriptionTextView.text = item.description

            // Visibility is set on every bind for the same recycling reason. The date row is never
            // hidden here, unlike in the details screen.
            imageView.visibility = if (!TextUtils.isEmpty(item.firstImage)) View.VISIBLE else View.GONE
            titleTextView.visibility = if (!TextUtils.isEmpty(item.title)) View.VISIBLE else View.GONE
            descriptionTextView.visibility = if (TextUtils.isEmpty(item.description)) View.GONE else View.VISIBLE
        }
    }
}
