/*
 * Displays news as a list. The presenter comes from NewsDataSourceFactory, each row is inflated
 * from item_news and filled by NewsViewHolder, and tapping a row opens NewsDetailsFragment for
 * that item. The background color is taken from a color resource.
 */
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
import cloud.money.server.mining.R
import my.tourism.data.Content
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.ui.base.list.ListPresenter
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError
import my.tourism.util.withPlaceholderIfAbsent

class NewsListFragment : BaseListFragment<Content, NewsListFragment.NewsViewHolder>() {

    override fun getBackgroundColor(): Int {
        return AppInfo.getColor(R.color.news_bg_color)
    }

    override fun createPresenter(): ListPresenter<Content> {
        return preferences.getInstance(NewsDataSourceFactory::class.java)
    }

    override fun onBindViewHolder(holder: NewsViewHolder, item: Content) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false)
        return NewsViewHolder(view)
    }

    /**
     * This is called with the chosen row's item and opens the details screen in a new activity.
     */
    override fun accept(item: Content) {
        startActivity(NewsDetailsFragment.createIntent(activity, item))
    }

    /**
     * The holder looks up its four views once, at construction, so bind only assigns content.
     */
    class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        private val dateTextView = itemView.findViewById<TextView>(R.id.date_textView)
        private val titleTextView = itemView.findViewById<TextView>(R.id.title_textView)
        private val descriptionTextView = itemView.findViewById<TextView>(R.id.description_textView)

        fun bind(item: Content) {
            // Rows are recycled, so both branches matter. With an image URL, the image loads
            // without animation and with the getTintedDrawable result passed to
            // withPlaceholderIfAbsent. Without a URL, the drawable is cleared so a previous item's
            // picture does not stay visible.
            if (!TextUtils.isEmpty(item.firstImage)) {
                Glide.with(itemView.context)
                        .load(AppUtils2.parseFixedUri(item.firstImage))
                        .apply(RequestOptions().withCacheAndError(imageView.context, item.firstImage).withPlaceholderIfAbsent(AppUtils2.getTintedDrawable(imageView.context)).dontAnimate())
                        .into(imageView)
            } else {
                imageView.setImageDrawable(null)
            }

            dateTextView.text = item.date

            titleTextView.text = item.title

            descriptionTextView.text = item.description

            // Image and title are hidden when empty; for example, a null firstImage gives GONE.
            // The date view is never hidden here, unlike on the details screen.
            imageView.visibility = if (!TextUtils.isEmpty(item.firstImage)) View.VISIBLE else View.GONE
            titleTextView.visibility = if (!TextUtils.isEmpty(item.title)) View.VISIBLE else View.GONE
            descriptionTextView.visibility = if (TextUtils.isEmpty(item.description)) View.GONE else View.VISIBLE
        }
    }
}
