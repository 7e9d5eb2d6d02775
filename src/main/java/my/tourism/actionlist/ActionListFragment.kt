/*
 * Shows the child actions of one selected Action in a RecyclerView list built on BaseListFragment,
 * driven by an ActionListController presenter. The selected action arrives as JSON in the fragment
 * arguments and is handed to the controller in onCreate, after which the items are loaded. Each
 * row picks one of three layouts by its type, and ActionViewHolder binds the row's text and
 * images, plus one button per listed sub-action up to as many buttons as the layout holds. Taps on
 * rows or buttons come back through accept, which tells the presenter and then filters the
 * adapter's items again, as onResume also does.
 */
package my.tourism.actionlist

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import cloud.money.server.mining.R
import my.tourism.config.Action
import my.tourism.ui.base.list.BaseListFragment
import my.tourism.ui.base.list.ItemConsumer
import my.tourism.ui.base.list.ListPresenter
import my.tourism.util.AppUtils2
import my.tourism.util.setVisibilitySafe
import my.tourism.util.withCacheAndError
import my.tourism.util.withPlaceholderIfAbsent

class ActionListFragment : BaseListFragment<Action, ActionListFragment.ActionViewHolder>() {

    /**
     * Menu actions are the selected action's own actions; with no selected action, or null
     * actions, the menu is empty. The cast holds because createPresenter returns an
     * ActionListController.
     */
    override fun getMenuActions(): List<Action> = (presenter as ActionListController).getSelectedAction()?.actions ?: emptyList()

    /**
     * Headers take priority. Other items get TYPE_NEW when the presenter marks them new, and the
     * type picks the layout in createViewHolder.
     */
    override fun getItemType(item: Action): Int {
        return if (item.isHeader) TYPE_HEADER
        else if ((presenter as ActionListController).isNewAction(item)) TYPE_NEW else TYPE_DEFAULT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (presenter as ActionListController).setSelectedAction(Gson().fromJson(arguments.getString(ACTION_KEY), Action::class.java))
        presenter.loadItems()
    }

    override fun onResume() {
        super.onResume()
        // Each resume applies filterActions again to the adapter's current items, and a null list
        // is treated as empty.
        adapter.transformItems { items -> (presenter as ActionListController).filterActions(items ?: emptyList()) }
    }

    override fun createPresenter(): ListPresenter<Action> = ActionListController()

    override fun onBindViewHolder(holder: ActionViewHolder, item: Action) { holder.bind(item) }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ActionViewHolder {
        // The type comes from getItemType and picks the header, new or default layout; any other
        // type falls back to the default layout.
        val layoutId = if (type == TYPE_HEADER) R.layout.item_action_header else if (type == TYPE_NEW) R.layout.item_action_new else R.layout.item_action
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        // The fragment itself is the holder's callback, so row and button taps reach accept.
        return ActionViewHolder(view, this)
    }

    override fun accept(item: Action) {
        // After the presenter handles the tap, the list is filtered again with the same
        // filterActions step that onResume uses.
        presenter.onActionClick(item, false)
        adapter.transformItems { items -> (presenter as ActionListController).filterActions(items ?: emptyList()) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** View holder  **/

    class ActionViewHolder(view: View, val callback: ItemConsumer<Action>) : RecyclerView.ViewHolder(view) {
        /**
         * Set by bind, and the click listeners read it only when tapped, so they act on the action
         * bound most recently.
         */
        lateinit var item: Action
        /**
         * Every view field is nullable because findViewById yields null when the inflated layout
         * lacks that view, and each use is guarded.
         */
        private val imageView: ImageView?
        private val iconImageView: ImageView?
        private val titleView: TextView?
        private val descriptionView: TextView?
        private val buttonsContainer: LinearLayout?
        private val buttonSpaceView: View?
        private val buttons: List<TextView>

        init {
            imageView = view.findViewById(R.id.imageView)
            iconImageView = view.findViewById(R.id.icon_imageView)
            titleView = view.findViewById(R.id.title_textView)
            descriptionView = view.findViewById(R.id.description_textView)
            buttonsContainer = view.findViewById(R.id.buttons_container)
            buttonSpaceView = view.findViewWithTag("action_button_space")
            buttons = collectButtonViews(buttonsContainer)
        }

        /**
         * Only direct TextView children count, in child order, and that order fixes which button
         * shows which action; a missing container gives an empty list.
         */
        private fun collectButtonViews(container: ViewGroup?): List<TextView> {
            val result = ArrayList<TextView>()
            for (i in 0 until (container?.childCount ?: 0)) {
                val child = container?.getChildAt(i)
                if (child is TextView) result.add(child)
            }
            return result
        }

        private fun bindButtonClick(button: View?) {
            if (button != null) {
                // When a tagged button exists, the row gets an empty listener so that only the
                // button calls back; otherwise the whole row does. Setting a listener on each bind
                // replaces the one left from the row's previous item.
                itemView.setOnClickListener { }
                button.setOnClickListener { callback.accept(item) }
            } else itemView.setOnClickListener { callback.accept(item) }
        }

        private fun loadImage(imageView: ImageView?, path: String?) {
            if (imageView == null) return
            // A null or empty path hides the view and clears its drawable, so a recycled holder
            // shows no image left from its previous item.
            if (TextUtils.isEmpty(path)) {
                imageView.visibility = View.GONE
                imageView.setImageDrawable(null)
                return
            }
            imageView.visibility = View.VISIBLE

            // The path goes through AppUtils2.parseFixedUri, and the request gets the cache and
            // error options for that path plus a tinted placeholder from withPlaceholderIfAbsent.
            val builder = Glide.with(itemView.context).load(AppUtils2.parseFixedUri(path))
            val options = RequestOptions()
            val cachedOptions = options.withCacheAndError(itemView.context, path)
            builder.apply(cachedOptions.withPlaceholderIfAbsent(AppUtils2.getTintedDrawable(imageView.context)))
            builder.into(imageView)
        }

        private fun bindButtons() {
            // Only actions with showInList are shown. Action i goes to button i, actions beyond
            // the number of buttons are not shown, and unused buttons are hidden. For example,
            // with 3 buttons and 1 action, buttons 2 and 3 become GONE.
            val actions = item.actions?.filter { it.showInList } ?: emptyList()
            val noActions = actions.isEmpty()
            // With no listed actions, both the spacer and the whole container are hidden.
            if (buttonSpaceView != null) buttonSpaceView.setVisibilitySafe(!noActions)
            buttonsContainer?.visibility = if (noActions) View.GONE else View.VISIBLE
            for (i in buttons.indices) {
                buttons[i].run {
                    if (actions.size > i) {
                        visibility = View.VISIBLE
                        text = actions[i].text
                        // A button passes its own sub-action to the callback, not the row's item.
                        setOnClickListener { callback.accept(actions[i]) }
                    } else visibility = View.GONE
                }
            }
        }

        fun bind(action: Action) {
            this.item = action
            bindButtonClick(itemView.findViewWithTag("button"))
            loadImage(imageView, action.image)
            loadImage(iconImageView, action.icon)
            titleView?.text = action.text
            descriptionView?.text = action.description
            // Title and description are each hidden when their text is null or empty.
            titleView?.visibility = if (TextUtils.isEmpty(action.text)) View.GONE else View.VISIBLE
            descriptionView?.visibility = if (TextUtils.isEmpty(action.description)) View.GONE else View.VISIBLE
            bindButtons()
        }
    }

    companion object {
        /**
         * Must match the key that newBundle writes and onCreate reads; the accept screen uses a
         * different key, so bundles from the two fragments cannot be swapped.
         */
        private val ACTION_KEY: String = "EXTRA_ACTION"

        /**
         * These values are returned by getItemType and matched in onCreateViewHolder.
         */
        private val TYPE_DEFAULT: Int = 0
        private val TYPE_HEADER: Int = 1
        private val TYPE_NEW: Int = 2

        fun newBundle(action: Action): Bundle {
            // The whole Action is stored as a JSON string, and Gson rebuilds it in onCreate.
            return Bundle().also { it.putString(ACTION_KEY, Gson().toJson(action)) }
        }

    }

}
