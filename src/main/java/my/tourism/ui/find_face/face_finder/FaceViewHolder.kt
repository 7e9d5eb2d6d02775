package my.tourism.ui.find_face.face_finder

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import my.tourism.face.detect.model.SelectableFace
import my.tourism.util.withCacheAndError

class FaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        val VIEW_TYPE = 0

        /**
         * Both branches return VIEW_TYPE, so the result is always 0.
         */
        fun getViewType(data: SelectableFace): Int {
            return if (data.isSelected) {
                VIEW_TYPE
            } else {
                VIEW_TYPE
            }
        }

        fun bindViewHolder(holder: FaceViewHolder, data: SelectableFace) {
            holder.bind(data)
        }

        fun createViewHolder(parent: ViewGroup, viewType: Int): FaceViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return FaceViewHolder(inflater.inflate(R.layout.item_face, parent, false))
        }
    }

    private val selectionView: View = itemView.findViewById<View>(R.id.selection_view)!!
    private val imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)!!

    /**
     * Builds RequestOptions.
     *
     * If resource `face_pager_radius` is > 0 it will apply rounded corners,
     * otherwise center crop.
     */
    private fun buildRequestOptions(context: Context): RequestOptions {
        // getDimensionPixelSize converts the dimen to whole pixels. A value of 0 falls through to
        // centerCrop.
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.face_pager_radius)

        // start with a fresh RequestOptions
        var options = RequestOptions()

        // let AppUtils add shared behavior like withCacheAndError
        options = options.withCacheAndError(context, null)

        // apply rounded corners if a corner radius (pixels) is available
        options = if (cornerRadius > 0) {
            // roundedCorners transforms the image, adding that transform to RequestOptions
            options.transforms(CenterCrop(), RoundedCorners(cornerRadius))
        } else {
            // no rounding requested - still provide a sensible default transform
            // use center crop so the image fills the ImageView nicely
            options.centerCrop()
        }

        return options
    }

    /**
     * Glide.with(ctx) ties the request to the item's context. into(imageView) replaces any earlier
     * request on a recycled view.
     */
    private fun loadImage(bitmap: Bitmap?, isSelected: Boolean) {
        val ctx = itemView.context
        val manager = Glide.with(ctx)

        // A null bitmap falls back to a drawable: ic_add_person when isSelected is true, else
        // ic_person.
        val requestBuilder = if (bitmap != null) {
            manager.load(bitmap)
        } else {
            if (isSelected) {
                manager.load(R.drawable.ic_add_person)
            } else {
                manager.load(R.drawable.ic_person)
            }
        }

        // apply all requested options (rounding/crop)
        requestBuilder.apply(buildRequestOptions(itemView.context))

        // submit into the ImageView
        requestBuilder.into(imageView)
    }

    fun bind(data: SelectableFace) {
        val isSelected = data.isSelected

        // GONE rather than INVISIBLE, so an unselected item gives up the marker's space.
        selectionView.visibility = if (isSelected) View.VISIBLE else View.GONE

        val bitmap = data.result?.image
        // A face without an image shows ic_add_person in the selected slot, else ic_person.
        loadImage(bitmap, isSelected)
    }
}
