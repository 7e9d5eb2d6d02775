/*
 * Shows one of three feedback forms (message, contact about an event, or app rating) and forwards
 * what the user types to FeedbackPresenter. Launch arguments written by the companion's intent
 * factories are read in onCreate and passed to the presenter's bind. bind then calls back
 * showMessageForm, showContactForm or showRatingForm, which set field visibility and wire the send
 * button. The send handlers read the fields and call the presenter, which may call
 * showConfirmDialog to list each visible field before sending. After that the presenter drives
 * progress, result messages and finish as the request completes.
 */
package my.tourism.feedback

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cloud.money.server.mining.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_feedback.*
import my.tourism.config.Event
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.PresenterFragment
import my.tourism.util.styleDialogButtons

class FeedbackFragment : PresenterFragment<FeedbackPresenter>(), FeedbackView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing TYPE_KEY, or no arguments at all, falls back to message mode.
        val mode = arguments?.getInt(TYPE_KEY, FeedbackPresenter.messageMode) ?: FeedbackPresenter.messageMode
        val messageJson = arguments?.getString(ITEM_KEY)
        // The event arrives as JSON text written by createItemIntent. Without ITEM_KEY the item is
        // null, and the repository then sends an empty first argument and id 0.
        val item: Event? = if (messageJson == null) null else Gson().fromJson(messageJson, Event::class.java)
        // A missing rating becomes 0.0, so bind always receives a non-null value from here and its
        // own 2.0 fallback is not reached through this call.
        val rating = arguments?.getFloat(RATING_KEY, 0.0f) ?: 0.0f

        // Hands mode, event and rating to the presenter, which stores them and calls back the
        // matching show*Form method.
        presenter.bind(mode, item, rating)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The heading is replaced only when DESCRIPTION_KEY was supplied, which only
        // createRatingIntent does; otherwise the layout's own text stays.
        if (arguments?.containsKey(DESCRIPTION_KEY) == true) {
            title.text = arguments?.getString(DESCRIPTION_KEY)
        }
    }

    /**
     * The presenter is obtained through preferences.getInstance, keyed by the presenter class,
     * rather than constructed here.
     */
    override fun createPresenter(): FeedbackPresenter = preferences.getInstance(FeedbackPresenter::class.java)

    override fun showSent(mode: Int) {
        // Rating mode has its own success text; message and contact modes share one.
        val message = if (mode == FeedbackPresenter.ratingMode)
            R.string.feedback_rating_sent_successful
        else
            R.string.feedback_sent_successful
        showStringResource(message)
    }

    /**
     * Lists every currently visible field and runs action only from the positive button. The
     * negative button just closes the dialog so the user can edit and send again.
     */
    override fun showConfirmDialog(action: () -> Unit) {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_feedback_confirm, null)
        val contentLayout = contentView.findViewById<ViewGroup>(R.id.container)

        // Rows follow the order name, email, phone, message, and hidden fields add none. The
        // contact form therefore lists three rows and the message form four.
        addFieldRow(contentLayout, feedback_name_editText)
        addFieldRow(contentLayout, feedback_email_editText)
        addFieldRow(contentLayout, feedback_phone_editText)
        addFieldRow(contentLayout, feedback_message_editText)

        val dialogBuilder = AlertDialog.Builder(activity)
            .setView(contentView)
            .setPositiveButton(R.string.all_right) { _, _ -> action() }
            .setNegativeButton(R.string.change, null)
            .setCancelable(true)

        val dialog = dialogBuilder.create()

        // Button styling is applied to the created dialog before it is shown.
        dialog.styleDialogButtons()

        dialog.show()
    }

    /**
     * Inflates one row from the item layout with attachToRoot false, so the explicit addView
     * attaches it exactly once.
     */
    private fun addFieldRow(contentLayout: ViewGroup, field: EditText) {
        if (field.visibility != View.VISIBLE) return

        val rowView = LayoutInflater.from(contentLayout.context)
            .inflate(R.layout.dialog_feedback_confirm_item, contentLayout, false) as TextView

        rowView.text = buildFieldLabel(field)

        contentLayout.addView(rowView)
    }

    /**
     * Builds "hint: text" with the hint and colon in bold. For hint "Name" (length 4) and text
     * "Ann" the result is "Name: Ann", and the span covers indices 0 to 5, that is "Name:".
     * INCLUSIVE_INCLUSIVE also bolds text inserted at either edge of the span.
     */
    private fun buildFieldLabel(field: EditText): CharSequence {
        val boldSpan = StyleSpan(Typeface.BOLD)

        val labelText = SpannableStringBuilder("${field.hint}: ${field.text}")
        labelText.setSpan(boldSpan, 0, field.hint.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return labelText
    }

    /**
     * Contact mode shows only name, email and phone. Its send handler passes those three to
     * sendContact, with no message.
     */
    override fun showContactForm() {
        ratingBar.visibility = View.GONE
        feedback_message_editText.visibility = View.GONE
        feedback_name_editText.visibility = View.VISIBLE
        feedback_email_editText.visibility = View.VISIBLE
        feedback_phone_editText.visibility = View.VISIBLE

        // Each show*Form call replaces the send button's previous listener, so only the handler of
        // the last form shown stays active.
        feedback_send_button.setOnClickListener {
            val name = feedback_name_editText.text.toString()
            val email = feedback_email_editText.text.toString()
            val phone = feedback_phone_editText.text.toString()

            presenter.sendContact(name, email, phone)
        }
    }

    override fun setRating(rating: Float) {
        ratingBar.rating = rating
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * Leaves the screen through the activity's back handling.
     */
    override fun finish() {
        activity.onBackPressed()
    }

    /**
     * Rating mode shows the rating bar and message field and hides the three contact fields.
     */
    override fun showRatingForm() {
        ratingBar.visibility = View.VISIBLE
        feedback_message_editText.visibility = View.VISIBLE
        feedback_name_editText.visibility = View.GONE
        feedback_email_editText.visibility = View.GONE
        feedback_phone_editText.visibility = View.GONE

        // Tints layers 1 and 2 of the bar's layered progress drawable with the accent color,
        // leaving layer 0 as it was. The cast needs the drawable to be a LayerDrawable with at
        // least three layers.
        val stars = ratingBar.progressDrawable as LayerDrawable
        val accentColor = activity.resources.getColor(R.color.colorAccent)
        stars.getDrawable(2).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(1).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)

        // Sends the bar's current value, which the user may have changed from the one set by
        // setRating.
        feedback_send_button.setOnClickListener {
            val message = feedback_message_editText.text.toString()
            presenter.sendRating(message, ratingBar.rating)
        }
    }

    override fun showMessage(stringResId: Int) {
        showStringResource(stringResId)
    }

    /**
     * Message mode shows every field except the rating bar and sends all four texts.
     */
    override fun showMessageForm() {
        ratingBar.visibility = View.GONE
        feedback_message_editText.visibility = View.VISIBLE
        feedback_name_editText.visibility = View.VISIBLE
        feedback_email_editText.visibility = View.VISIBLE
        feedback_phone_editText.visibility = View.VISIBLE

        feedback_send_button.setOnClickListener {
            val message = feedback_message_editText.text.toString()

            val name = feedback_name_editText.text.toString()
            val email = feedback_email_editText.text.toString()
            val phone = feedback_phone_editText.text.toString()

            presenter.sendMessage(message, name, email, phone)
        }
    }

    /**
     * Uses the same mode split as showSent, but picks the failure text.
     */
    override fun showSendError(mode: Int) {
        val message: Int
        if (mode == FeedbackPresenter.ratingMode) {
            message = R.string.feedback_rating_sending_failed
        } else {
            message = R.string.feedback_sending_failed
        }
        showStringResource(message)
    }

    /**
     * Empties all four fields whatever their visibility, drops their focus and calls hideKeyboard
     * for each.
     */
    override fun clearForm() {
        feedback_message_editText.setText("")
        feedback_name_editText.setText("")
        feedback_email_editText.setText("")
        feedback_phone_editText.setText("")

        feedback_message_editText.clearFocus()
        feedback_name_editText.clearFocus()
        feedback_email_editText.clearFocus()
        feedback_phone_editText.clearFocus()

        hideKeyboard(feedback_message_editText)
        hideKeyboard(feedback_name_editText)
        hideKeyboard(feedback_email_editText)
        hideKeyboard(feedback_phone_editText)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keys shared by the intent factories and onCreate; both sides must use these same constants.
     */
    companion object {
        private const val TYPE_KEY = "KEY_TYPE"
        private const val ITEM_KEY = "KEY_ITEM"
        private const val RATING_KEY = "KEY_RATING"
        private const val DESCRIPTION_KEY = "KEY_DESCRIPTION"

        /**
         * Opens contact mode for one event: the event is stored as JSON, and its title goes to
         * HostActivity.createIntent along with the args and this fragment's class.
         */
        fun createItemIntent(context: Context, item: Event): Intent {
            val args = Bundle()
            args.putInt(TYPE_KEY, FeedbackPresenter.contactMode)
            args.putString(ITEM_KEY, Gson().toJson(item))
            return HostActivity.createIntent(context, item.title, args, FeedbackFragment::class.java)
        }

        /**
         * Opens rating mode with the starting rating and a description that onViewCreated shows as
         * the heading.
         */
        fun createRatingIntent(context: Context, rating: Float): Intent {
            val args = Bundle()
            args.putString(DESCRIPTION_KEY, context.getString(R.string.rating_description))
            args.putInt(TYPE_KEY, FeedbackPresenter.ratingMode)
            args.putFloat(RATING_KEY, rating)
            return HostActivity.createIntent(context, context.getString(R.string.rating_title), args, FeedbackFragment::class.java)
        }
    }
}
