/*
 * Pager adapter that inflates one item_page layout per Action and loads its image into that
 * layout's ImageView with Glide. The inflated view is added to the container when the page is
 * created, removed when it is destroyed, and doubles as the page key. The request centre-crops the
 * image and rounds its corners by a dimension resource.
 */
package my.tourism.ui.main_screen.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import my.tourism.config.Action
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError
import my.tourism.util.withPlaceholderIfAbsent

class ImagePagerAdapter(private val images: List<Action>) : PagerAdapter() {
  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    container.removeView(obj as View)
  }

  override fun getCount(): Int = images.size

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val view = LayoutInflater.from(container.context).inflate(R.layout.item_page, container, false)
    val imageView = view.findViewById<ImageView>(R.id.imageView)
    // The image string is parsed by AppUtils2.parseFixedUri for loading, while the raw string goes
    // to the option builder.
    Glide.with(container.context).load(AppUtils2.parseFixedUri(images[position].image)).apply(buildImageRequest(container.context, images[position].image)).into(imageView)
    container.addView(view)
    return view
  }

  override fun isViewFromObject(view: View, obj: Any): Boolean {
    // Identity matches because instantiateItem returns the inflated root view.
    return view == obj
  }

  private fun buildImageRequest(context: Context, url: String?): RequestOptions {
    val dimensionPixelSize = context.resources.getDimensionPixelSize(R.dimen.main_pager_radius)
    val transform = RequestOptions().withCacheAndError(context, url).withPlaceholderIfAbsent(AppUtils2.getTintedDrawable(context))
    // A radius of 0 or less skips rounding; with 8px, CenterCrop runs first and the cropped image
    // then gets 8px corners.
    return if (dimensionPixelSize > 0) transform.transform(CenterCrop(), RoundedCorners(dimensionPixelSize)) else transform.centerCrop()
  }
}
