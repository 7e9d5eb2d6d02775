/*
 * Shows one news item on its own screen. createIntent serializes the item to JSON in the argument
 * bundle and opens it in HostActivity under the item's title. onViewCreated parses that JSON back
 * and fills the date, title, description and image views.
 */
package my.tourism.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_news_details.*
import cloud.money.server.mining.R
import my.tourism.data.Content
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError

class NewsDetailsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_news_details, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments must be present, and the string must be the JSON that createArguments
        // wrote under this same key.
        val item = Gson().fromJson(arguments.getString(ITEM_KEY), Content::class.java)
        news_date_textView.text = item.date

        news_title_textView.text = item.title

        news_description_textView.text = item.description

        // The image is loaded only when the images list is non-null and non-empty; otherwise the
        // image view keeps its layout default.
        if (item.images?.isNotEmpty() == true) {
            Glide.with(activity).load(AppUtils2.parseFixedUri(item.firstImage)).apply(RequestOptions().withCacheAndError(activity, item.firstImage))
                    .into(news_imageView)
        }

        // An empty or null date hides its view; for example, a date of "" gives GONE.
        news_date_textView.visibility = if (TextUtils.isEmpty(item.date)) View.GONE else View.VISIBLE
    }

    companion object {
        private val ITEM_KEY = "KEY_ITEM"

        fun createArguments(item: Content): Bundle {
            val args = Bundle()
            args.putString(ITEM_KEY, Gson().toJson(item))
            return args
        }

        fun createIntent(context: Context, item: Content): Intent {
            return HostActivity.createIntent(context, item.title, createArguments(item), NewsDetailsFragment::class.java)
        }
    }
}
