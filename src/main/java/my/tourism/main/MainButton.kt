/*
 * Binds one Action to a button view: title and description text, an optional icon loaded with
 * Glide, and a click listener that hands the action to the caller's callback. Each subview is
 * looked up once and may be null, so layouts lacking some of them still work. A non-null action
 * also picks the row's gravity from the icon, the orientation and a boolean resource, while a null
 * action only removes click handling.
 */
package my.tourism.main

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import my.tourism.config.Action
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import my.tourism.util.setVisibilitySafe
import my.tourism.util.withCacheAndError

class MainButton(private val root: View?) {

    private val title: TextView? = root?.findViewById(R.id.textView)
    /**
     * Found by tag rather than id, so only layouts that tag a view "description" get one.
     */
    private val description: TextView? = root?.findViewWithTag("description")

    private val icon: ImageView? = root?.findViewById(R.id.imageView)
    private val divider: View? = root?.findViewById(R.id.divider)

    private val leftOffset: View? = root?.findViewById(R.id.left_offset)

    private val linearLayout: LinearLayout? = root?.findViewById(R.id.linear_layout)

    fun bind(action: Action?, callback: (Action) -> Unit) {
        if (action != null) {
            root?.run {
                isVisible = true
                setOnClickListener(ButtonClickListener(callback, action))
            }

            title?.apply {
                text = action.text
            }
            description?.apply {
                text = action.description
                // An empty but non-null description still passes true here, while the title check
                // below treats empty text as absent.
                setVisibilitySafe(action.description != null)
            }

            title?.isVisible = !TextUtils.isEmpty(action.text)

            // loadIcon dereferences icon with !!, so this null check is its precondition.
            if (icon != null) {
                loadIcon(action.icon)
            }
            val isHorizontal = linearLayout != null && linearLayout.orientation == LinearLayout.HORIZONTAL

            val oldLinearLayout = linearLayout
            // Example: an icon in a horizontal row with the resource flag false gives
            // CENTER_VERTICAL and shows the left offset, while a vertical row gives CENTER and
            // hides it. An empty icon string still takes the first branch even though loadIcon
            // hides the icon.
            if (action.icon != null &&
                    isHorizontal &&
                    !AppInfo.getBoolean(R.bool.center_main_button_horizontal_icons)
            ) {

                if (oldLinearLayout != null) {
                    oldLinearLayout.gravity = Gravity.CENTER_VERTICAL
                    leftOffset?.isVisible = true
                }

            } else {
                linearLayout?.gravity = Gravity.CENTER

                leftOffset?.isVisible = false
            }

        } else {
            root?.run {
                setOnClickListener(null)
                isClickable = false
            }
        }
        // Runs for null and non-null actions alike, using the visibilities set above: shown only
        // when icon and title are both visible.
        divider?.apply {
            visibility = if (icon?.isVisible == true && title?.isVisible == true) View.VISIBLE else View.GONE
        }
    }

    private fun loadIcon(url: String?) {
        icon!!.apply {
            if (!TextUtils.isEmpty(url)) {
                isVisible = true
                Glide.with(context)
                        .load(AppUtils2.parseFixedUri(url))
                        .apply(RequestOptions().withCacheAndError(context, url))
                        .into(this)
            } else {
                isVisible = false
            }
            setColorFilter(context.resources.getColor(R.color.main_button_icon_color))
        }
    }

    private class ButtonClickListener(private val callback: (Action) -> Unit, private val action: Action) : View.OnClickListener {
        override fun onClick(view: View?) {
            callback(action)
        }
    }
}
