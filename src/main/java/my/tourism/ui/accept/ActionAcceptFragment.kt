/*
 * Shows a confirmation screen for one Action, with its accept title, accept button text and icon
 * read from JSON in the fragment arguments. Pressing the tagged button opens the action's screen
 * through the data manager and then finishes the host activity. newIntent wraps the bundle in a
 * HostActivity intent, and loadImage uses the same Glide setup as the list rows.
 */
package my.tourism.ui.accept

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_accept.*
import cloud.money.server.mining.R
import my.tourism.config.Action
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.util.AppUtils2
import my.tourism.util.withCacheAndError
import my.tourism.util.withPlaceholderIfAbsent

class ActionAcceptFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(inflater.context.applicationContext).inflate(R.layout.fragment_accept, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must carry the JSON that newBundle writes under KEY_ACTION.
        val action = Gson().fromJson(arguments.getString(ACTION_KEY), Action::class.java)
        // Views are looked up by tag, and the safe calls skip any tag the layout lacks; image is
        // the view from the fragment_accept synthetic import.
        view?.findViewWithTag<TextView>("title")?.text = action.acceptTitle
        view?.findViewWithTag<TextView>("button_title")?.text = action.acceptButton
        view?.findViewWithTag<View>("button")?.setOnClickListener { acceptAction(action) }
        loadImage(image, action.icon)
    }

    private fun acceptAction(action: Action) {
        // The fourth argument keeps its default value
        getDataManager().openScreen(activity, action, false, finishCurrent = false)
        // The action's screen is opened first, and only then is the activity holding this fragment
        // finished.
        activity?.finish()
    }

    private fun loadImage(imageView: ImageView?, path: String?) {
        if (imageView == null) return
        // A null or empty icon path hides the image and clears its drawable.
        if (TextUtils.isEmpty(path)) {
            imageView.visibility = View.GONE
            imageView.setImageDrawable(null)
            return
        }
        imageView.visibility = View.VISIBLE

        val builder = Glide.with(imageView.context).load(AppUtils2.parseFixedUri(path))
        val options = RequestOptions()
        val cachedOptions = options.withCacheAndError(imageView.context, path)
        builder.apply(cachedOptions.withPlaceholderIfAbsent(AppUtils2.getTintedDrawable(imageView.context)))
        builder.into(imageView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val ACTION_KEY: String = "KEY_ACTION"

        fun newBundle(action: Action): Bundle {
            // The whole Action travels as JSON, and onViewCreated rebuilds it with Gson.
            return Bundle().also { it.putString(ACTION_KEY, Gson().toJson(action)) }
        }

        fun newIntent(context: Context, action: Action): Intent {
            // The screen title comes from promoHeaderOrText, and rotation is allowed only when
            // canRotate is set.
            return HostActivity.createIntentWithRotation(context, action.promoHeaderOrText,
                newBundle(action), action.canRotate, ActionAcceptFragment::class.java)
        }
    }

}
