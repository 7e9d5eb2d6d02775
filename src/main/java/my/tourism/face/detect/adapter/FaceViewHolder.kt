/*
 * Shows one cropped face as a RecyclerView item by loading its bitmap into an ImageView with
 * Glide, and falls back to a person drawable when the bitmap is null. The companion inflates
 * item_face_large, reports one shared view type and forwards static binds to the instance. Each
 * bind hides the selection view and then starts a Glide load. The load options are rebuilt on
 * every call: center crop, plus rounded corners when the dimension resolves to more than zero
 * pixels.
 */
package my.tourism.face.detect.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import my.tourism.face.detect.model.CroppedFace
import my.tourism.util.withCacheAndError

class FaceViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {
    private val selectionView: View = view.findViewById<View>(R.id.selection_view)!!
    private val imageView: ImageView = view.findViewById<ImageView>(R.id.imageView)!!

    /**
     * Reads the radius in whole pixels, so a value that rounds down to 0 px takes the plain
     * centerCrop branch.
     */
    private fun buildOptions(context: Context): RequestOptions {
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.face_pager_radius)

        val defaultOptions = RequestOptions().withCacheAndError(context, null)
        return if (cornerRadius > 0) {
            // Glide runs transforms in the order given, so the image is cropped to the view first
            // and the corners are rounded on that cropped result.
            defaultOptions.transform(CenterCrop(), RoundedCorners(cornerRadius))
        } else {
            defaultOptions.centerCrop()
        }
    }

    private fun bindImage(bitmap: Bitmap?, addPerson: Boolean) {
        val manager = Glide.with(itemView.context)
        val builder: RequestBuilder<Drawable> = if (bitmap != null) {
            manager.load(bitmap)
        } else {
            // bind always passes false, so a face without a bitmap shows ic_person and never
            // ic_add_person.
            manager.load(if (addPerson) R.drawable.ic_add_person else R.drawable.ic_person)
        }
        val options = buildOptions(itemView.context)
        builder.apply(options)

        builder.into(imageView)
    }

    fun bind(face: CroppedFace) {
        selectionView.visibility = View.GONE

        bindImage(face.image, false)
    }

    companion object {
        private val VIEW_TYPE = 0
        fun getViewType() = VIEW_TYPE
        /**
         * The face argument is ignored, so every face gets view type 0.
         */
        fun getViewType(face: CroppedFace) = getViewType()

        fun bind(holder: FaceViewHolder, face: CroppedFace) {
            holder.bind(face)
        }

        fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaceViewHolder {
            return FaceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_face_large, parent, false))
        }
    }
}
