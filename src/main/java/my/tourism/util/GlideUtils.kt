package my.tourism.util

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.RequestOptions

/**
 * Callers' names for the Glide option helpers of AppUtils.kt.
 */
object GlideUtils {
    fun withCacheAndError(options: RequestOptions, context: Context, imageName: String?): RequestOptions =
        options.withCacheAndError(context, imageName)
}

/**
 * Icons load like any other image: cached, with the bundled asset when offline.
 */
fun RequestOptions.withIconOptions(context: Context, imageName: String?): RequestOptions =
    withCacheAndError(context, imageName)

/**
 * Keeps a placeholder that is already set (the offline asset) and falls back to drawable.
 */
fun RequestOptions.withPlaceholder(drawable: Drawable?): RequestOptions = withPlaceholderIfAbsent(drawable)
