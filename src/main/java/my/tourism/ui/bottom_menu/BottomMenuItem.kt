/*
 * Wraps one inflated menu row for a single action. It loads the action's icon into the normal icon
 * and its image into the checked icon with Glide, and also into the row itself when the row root
 * is an ImageView. The selected, highlighted and enabled states are kept apart, and each setter
 * calls updateScale so that the final size and animation reflect all three, whatever order they
 * were set in. bind decides selection by comparing actions and switches the title between text and
 * description.
 */
package my.tourism.ui.bottom_menu

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import my.tourism.config.Action
import my.tourism.util.AppUtils2
import my.tourism.util.setVisibilitySafe
import my.tourism.util.toggleSplashingAnimation
import my.tourism.util.withCacheAndError

class BottomMenuItem(
    private val itemView: View,
    val action: Action,
    onClick: (Action, BottomMenuItem) -> Unit
) {
    private val iconNormal: ImageView = itemView.findViewById(R.id.icon_normal)
    private val iconChecked: ImageView = itemView.findViewById(R.id.icon_checked)
    /**
     * May be null when the layout has no textView; setTitle then does nothing.
     */
    private val titleView: TextView? = itemView.findViewById(R.id.textView)

    private val contentView: View = itemView
    /**
     * Optional view tagged "hider"; when present, it replaces the icon swap.
     */
    private val hiderView: View? = contentView.findViewWithTag<View?>("hider")
    private var selected: Boolean = false
    private var highlighted: Boolean = false

    init {
        loadImage(iconNormal, action.icon)
        loadImage(iconChecked, action.image)
        // contentView is itemView itself, so the image is applied only when the row's root is an
        // ImageView.
        loadIconIfImage(contentView, action.image)
        itemView.setOnClickListener {
            onClick(action, this)
        }
    }

    fun isItemEnabled(): Boolean = itemView.isEnabled

    fun bind(current: Action) {
        // Actions are compared with ==, the same test BottomMenu uses to ignore repeat clicks.
        val isSelected = current == action
        setSelected(isSelected)

        itemView.isActivated = isSelected
        // The selected row shows action.text and the other rows show their description; a null
        // title hides the TextView.
        setTitle(if (isSelected) action.text else action.description)
    }

    private fun setTitle(title: String?) {
        titleView?.text = title
        titleView?.setVisibilitySafe(title != null)
    }

    private fun loadIconIfImage(view: View, uri: String?) {
        if (view is ImageView) {
            loadImage(view, uri)
        }
    }

    private fun loadImage(view: ImageView, uri: String?) {
        // A null or empty uri hides the view and clears its drawable, so a recycled view cannot
        // keep an old picture.
        if (!TextUtils.isEmpty(uri)) {
            view.visibility = View.VISIBLE
            Glide.with(view.context)
                .load(AppUtils2.parseFixedUri(uri))
                .apply(RequestOptions().withCacheAndError(view.context, uri).dontAnimate())
                .into(view)
        } else {
            view.visibility = View.GONE
            view.setImageDrawable(null)
        }
    }

    fun setSelected(isSelected: Boolean) {
        selected = isSelected
        updateVisibility(isSelected)
        updateScale()
    }

    fun setHighlighted(value: Boolean) {
        highlighted = value;
        updateScale()
    }

    fun setItemEnabled(enabled: Boolean) {
        itemView.isEnabled = enabled
        // Only the normal icon is dimmed, to 20% opacity; the checked icon is left as it is.
        iconNormal.alpha = if (enabled) 1f else 0.2f
        updateScale()
    }

    private fun updateScale() {
        // A row grows to 1.5x and splashes only when it is highlighted, enabled and not selected.
        // For example, a pending row that is disabled stays at scale 1 with no animation.
        val highlighted = highlighted && isItemEnabled() && !selected
        val scale = if (highlighted) 1.5f else 1f

        iconNormal.scaleX = scale
        iconNormal.scaleY = scale

        contentView.toggleSplashingAnimation(highlighted)
    }

    // With a "hider" view only that view is toggled, otherwise the two icons are swapped.
    private fun updateVisibility(selected: Boolean) {
        if (hiderView == null) {
            iconNormal.setVisibilitySafe(!selected)
            iconChecked.setVisibilitySafe(selected)
        } else {
            hiderView.setVisibilitySafe(!selected)
        }
    }
}
