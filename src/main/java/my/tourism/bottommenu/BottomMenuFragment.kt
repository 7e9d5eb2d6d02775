/*
 * Hosts a bottom navigation bar whose tabs come from the nested actions of one Action, passed as
 * JSON in the fragment arguments, and shows the chosen tab's fragment in a child container.
 * BottomMenuModel is built in onCreate and then supplies the items, the cached tab fragments, the
 * saved selection and the description text. The views must exist before the menu is filled in
 * onViewCreated. Each menu item id is the item's index in the model's list, and that index is what
 * selectTab, onBackPressed and onOptionsItemSelected pass back to the model.
 */
package my.tourism.bottommenu

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.google.gson.Gson
import cloud.money.server.mining.R
import my.tourism.config.Action
import my.tourism.config.BottomBarConfig
import my.tourism.ui.base.BackHandler
import my.tourism.ui.base.BaseFragment
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError

class BottomMenuFragment : BaseFragment(), BackHandler {
  private lateinit var model: BottomMenuModel

  companion object {
    private const val extraActionKey = "EXTRA_ACTION"

    //
    // Arguments
    //
    private fun parseBundle(bundle: Bundle): Action {
      // Reads back the JSON string written by toBundle under the same key.
      val path = bundle.getString(extraActionKey)
      return Action.fromJson(path)
    }

    fun toBundle(action: Action): Bundle {
      val bundle = Bundle()
      bundle.putString(
          extraActionKey,
          Gson().toJson(action)
      )
      return bundle
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Arguments must have been made with toBundle, or parsing has no action JSON to read.
    val args = parseBundle(arguments)
    model = BottomMenuModel(
        args,
        getDataManager(),
        appContainer
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(cloud.money.server.mining.R.layout.fragment_bottom_menu, container, false)
  }

  override fun onDestroy() {
    // Any exception from finding or removing the shown tab fragment is ignored, so super.onDestroy
    // always runs.
    try {
      val fragment = childFragmentManager.findFragmentById(cloud.money.server.mining.R.id.bottom_menu_container)
      childFragmentManager.beginTransaction().remove(fragment).commit()
    } catch (ignored: Exception) {
    }
    
    super.onDestroy()
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The flag is read before populateMenu because selecting a tab there saves the tab id for this
    // entry in the same preferences that the new-id check reads.
    val description = model.hasDescription()
    // Setting selectedItemId inside populateMenu runs the selection listener, and selectTab hides
    // the description, so showDescription has to come after this call.
    populateMenu()
    if (description) {
      showDescription()
    }

    //
    // Tabs
    //
    val config = model.getEntry().data?.bottomMenu ?: BottomBarConfig()
    // When shifting mode is enabled only the selected tab shows its label; otherwise every tab is
    // labelled.
    this.view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).labelVisibilityMode = if (!config.isEnableItemShiftingMode()) {
      LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    } else {
      LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
    }
    this.view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).isItemHorizontalTranslationEnabled = false
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    hideDescription()
    // The selected item id is the item's index in the model, so this finds the current tab's
    // fragment, creating it if needed.
    val fragment = model.getFragment(view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).selectedItemId)
    return fragment?.onOptionsItemSelected(item) ?: false
  }

  override fun onBackPressed(): Boolean {
    // An open description takes the first back press and closes itself; only after that does back
    // reach the current tab.
    if (hideDescription()) {
      return true
    }
    val fragment = model.getFragment(view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).selectedItemId)
    if (fragment is BackHandler) {
      return (fragment as BackHandler).onBackPressed()
    }
    return false
  }

  //
  // Menu
  //
  private fun populateMenu() {
    val items = model.getItems()

    //
    // Populate menu
    //
    view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).menu.clear()
    var index = 0
    var menu = view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).menu
    // Actions without a type are not tabs. Empty text starts a new group on the root menu; other
    // text opens a submenu for the following items. For [A, empty, B], A gets group 0 and B gets
    // group 1.
    for (n in items.indices) {
      val action = items[n]
      if (action.type == null) {
        if (TextUtils.isEmpty(action.text)) {
          index++
          menu = view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).menu
        } else {
          menu = view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).menu.addSubMenu(action.text)
        }
      } else {
        // The item id is n, the position in the model's items, so selectTab can use itemId
        // directly as a model index.
        menu.add(index, n, 0, action.text)
        val menuItem = menu.findItem(n)
        loadMenuIcon(action, menuItem)
      }
    }
    view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).setOnNavigationItemSelectedListener {
      // selectTab always returns true, which lets the bar mark the tapped item as selected.
      selectTab(it.itemId)
    }
    // With saveState off, or no saved id that matches, this selects index 0.
    view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).selectedItemId = model.selectedIndex
  }

  private fun loadMenuIcon(action: Action, menuItem: MenuItem) {
    // Actions without an icon URL keep their item with no icon and start no load.
    val url = action.icon ?: return
    val view = this.view!!.findViewById<BottomNavigationView>(R.id.bottom_menu)
    Glide.with(this).asBitmap()
        .load(AppUtils2.parseFixedUri(url))
        .apply(RequestOptions().withCacheAndError(view.context, url))
        .into(object : SimpleTarget<Bitmap>(100, 100) {
          override fun onLoadFailed(drawable: Drawable?) {
            super.onLoadFailed(drawable)
            // On failure the item takes the error drawable set by withCacheAndError, which may be
            // null.
            menuItem.icon = drawable
          }

          override fun onResourceReady(
            bitmap: Bitmap,
            transition: Transition<in Bitmap>?
          ) {
            menuItem.icon = BitmapDrawable(resources, bitmap)
          }
        })
  }

  private fun hideDescription(): Boolean {
    val layout = view!!.findViewById<LinearLayout>(R.id.bottom_menu_description)
    // Returns whether the description was showing before this call, which onBackPressed uses to
    // decide if the press was consumed.
    val active = layout.visibility == View.VISIBLE
    view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).clearAnimation()
    view!!.findViewById<LinearLayout>(R.id.bottom_menu_description).visibility = View.GONE
    return active
  }

  private fun selectTab(index: Int): Boolean {
    // Order per tap: store the id, log the tap event, swap in the tab's fragment, then close any
    // description.
    model.saveSelection(index)
    model.trackSelection(index)
    showContent(model.getFragment(index))
    hideDescription()
    return true
  }

  private fun showDescription() {
    view!!.findViewById<BottomNavigationView>(R.id.bottom_menu).clearAnimation()
    // Dims the bar to 30% opacity while the description overlay is shown.
    alphaAnimateView(view!!.findViewById<BottomNavigationView>(R.id.bottom_menu), toAlpha = 0.3f)
    val layout = view!!.findViewById<LinearLayout>(R.id.bottom_menu_description)
    layout.visibility = View.VISIBLE
    val title = view!!.findViewById<TextView>(R.id.bottom_menu_description_textView)
    title.text = model.title
    // Tapping the overlay closes it, and so does picking any tab.
    view!!.findViewById<View>(R.id.bottom_menu_description).setOnClickListener { hideDescription() }
  }

  fun showContent(fragment: BaseFragment?) {
    // A null fragment, such as when the action has no fragment class, leaves the current content
    // in place.
    if (fragment == null) {
      return
    }
    val current = childFragmentManager.findFragmentById(cloud.money.server.mining.R.id.bottom_menu_container)
    val transaction = childFragmentManager
        .beginTransaction()
    // The first tab is added to the empty container, and later tabs replace it. Fragments come
    // from the model's cache, so returning to a tab reuses the same instance.
    if (current == null) {
      transaction.add(cloud.money.server.mining.R.id.bottom_menu_container, fragment)
    } else {
      transaction.replace(cloud.money.server.mining.R.id.bottom_menu_container, fragment)
    }
    transaction.commit()
  }
}
