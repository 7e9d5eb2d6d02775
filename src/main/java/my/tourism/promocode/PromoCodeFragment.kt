/*
 * Lets the user type a promo code and submit it, and renders the outcome. Typing toggles the send
 * button, so it is visible only while the trimmed text is non-empty. A click passes that trimmed
 * text to PromoCodePresenter.submitPromoCode. The presenter answers through the PromoCodeView
 * methods implemented here, which drive the progress bar or show a message, and success also
 * finishes the host activity. When the view is created, the input gets focus and the soft keyboard
 * is forced open.
 */
package my.tourism.promocode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import cloud.money.server.mining.R
import kotlinx.android.synthetic.main.fragment_task_promo_code.*
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.PresenterFragment

class PromoCodeFragment : PresenterFragment<PromoCodePresenter>(), PromoCodeView {

    companion object {

        /**
         * Builds an intent that shows this fragment inside HostActivity, with an empty argument
         * bundle.
         */
        fun createIntent(context: Context): Intent {
            return HostActivity.createIntent(context, null, createArguments(), PromoCodeFragment::class.java)
        }

        fun createArguments(): Bundle {
            return Bundle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_task_promo_code, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        send_button.setOnClickListener {
            val id = promo_edittext.text.toString().trim()

            presenter.submitPromoCode(id)
        }
        // Hidden at start to match an empty field; the watcher below is what shows it once text
        // appears.
        send_button.visibility = View.GONE
        promo_edittext.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, userCount: Int) {
            }

            // Runs after each edit, so clearing the field or typing only spaces hides the button
            // again, e.g. "  " trims to empty and gives GONE.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val sendButton = send_button
                val id = promo_edittext.text.toString().trim()
                sendButton.visibility = if (id.isEmpty()) View.GONE else View.VISIBLE
            }
        })
        promo_edittext.requestFocus()
        // Forces the keyboard open so the focused field is ready for typing without a tap.
        val imm = this.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): PromoCodePresenter {
        return preferences.getInstance(PromoCodePresenter::class.java)
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun showInvalidCode() {
        showMessage("Неверный код! Попробуйте использовать другой")
    }

    override fun showSendError() {
        showMessage("При отправке кода возникла ошибка")
    }

    override fun showSuccess() {
        // The success text is shown as a plain message, and then the host activity
        // closes.
        showMessage("Код успешно применен")
        activity.finish()
    }
}
