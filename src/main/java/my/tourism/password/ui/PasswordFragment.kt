/*
 * Screen that edits one login and returns it as the activity result. onCreateView reads the hints
 * from the arguments and lists the saved logins. Tapping a saved login fills the two fields, and
 * every edit recomputes the result through updateResult. onPause stores the login when the save
 * box is checked. createIntent and readPass are the two ends of the round trip: the opener passes
 * hints in as JSON and gets LoginCredentials back as JSON under EXTRA_PASS.
 */
package my.tourism.password.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cloud.money.server.mining.R
import com.google.gson.Gson
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.config.LoginCredentials
import my.tourism.config.PasswordHints
import my.tourism.tasks.OnboardStore
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.util.TextWatcherAdapter

/**
 * The password manager: lists the saved logins with the config's hints, lets one be picked,
 * edited, copied and saved, and hands it back to the screen that opened it (readPass).
 */
class PasswordFragment : BaseFragment() {

    lateinit var configHolder: SessionStore
    /**
     * Source and store of the saved logins, filled by the injection in init.
     */
    lateinit var sitePassHelper: OnboardStore

    private lateinit var userEdit: EditText
    private lateinit var passEdit: EditText
    private lateinit var saveCheckBox: CheckBox

    init {
        // Injection runs at construction, before onCreateView uses sitePassHelper.
        TourismApplication.getAppComponent().injectPasswordFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_password, container, false)
        // Gson returns null for a missing hints argument, so default PasswordHints are used.
        val hints = Gson().fromJson(arguments?.getString(EXTRA_HINTS), PasswordHints::class.java) ?: PasswordHints()

        userEdit = view.findViewById(R.id.user_editText)
        passEdit = view.findViewById(R.id.pass_editText)
        saveCheckBox = view.findViewById(R.id.save_password_checkbox)
        userEdit.hint = hints.hintUser
        passEdit.hint = hints.hintPass
        // The login list is found by its tag, not by an id.
        val logins = view.findViewWithTag<ViewGroup>("logins")
        // Each saved entry becomes one row labeled with its key. A tap puts the stored user and
        // pass into the fields, which fires their watchers and so updates the result.
        for ((user, saved) in sitePassHelper.allCredentials()) {
            val item = inflater.inflate(android.R.layout.simple_list_item_1, logins, false) as TextView
            item.text = user
            item.setOnClickListener {
                userEdit.setText(saved.user)
                passEdit.setText(saved.pass)
            }
            logins.addView(item)
        }
        // Every change in either field rebuilds the result, so the screen always returns what is
        // shown.
        userEdit.addTextChangedListener(TextWatcherAdapter(null, null) { updateResult() })
        passEdit.addTextChangedListener(TextWatcherAdapter(null, null) { updateResult() })

        saveCheckBox.text = hints.hintSavePasswords
        // Only hidden, never removed, so onPause can still read isChecked.
        saveCheckBox.visibility = if (hints.showSaveCheckBox) View.VISIBLE else View.GONE

        val asActionCheckBox = view.findViewById<CheckBox>(R.id.as_action_checkbox)
        asActionCheckBox.text = hints.hintAsAction
        asActionCheckBox.isChecked = appContainer.passesPasteAsAction
        // The flag lives on appContainer and is written on every toggle, with no separate save
        // step.
        asActionCheckBox.setOnCheckedChangeListener { _, checked -> appContainer.passesPasteAsAction = checked }

        view.findViewById<View>(R.id.copy_user_button).setOnClickListener {
            copy(activity, userEdit.text.toString(), hints.userCopiedMessage)
        }
        view.findViewById<View>(R.id.copy_pass_button).setOnClickListener {
            copy(activity, passEdit.text.toString(), hints.passCopiedMessage)
        }
        val showPass = view.findViewById<View>(R.id.show_pass_button)
        val hidePass = view.findViewById<View>(R.id.hide_pass_button)
        showPass.setOnClickListener { setPassVisible(true, showPass, hidePass) }
        hidePass.setOnClickListener { setPassVisible(false, showPass, hidePass) }
        // Starts masked, so the password shows as dots until the show button is tapped.
        setPassVisible(false, showPass, hidePass)
        // Sets a result before any edit, so leaving at once still returns RESULT_OK with two empty
        // strings.
        updateResult()
        return view
    }

    private fun setPassVisible(visible: Boolean, showPass: View, hidePass: View) {
        passEdit.inputType = InputType.TYPE_CLASS_TEXT or
                // Both variations need TYPE_CLASS_TEXT; only the variation decides masking. The
                // two buttons swap so that only the one that changes the current state is visible.
                if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
        showPass.visibility = if (visible) View.GONE else View.VISIBLE
        hidePass.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * With the save box checked, the login is stored under its user name when the screen is left.
     */
    override fun onPause() {
        super.onPause()
        // An empty user name is not saved, since the user name is the key the login is stored
        // under.
        if (saveCheckBox.isChecked && userEdit.text.isNotEmpty()) {
            // Runs on every pause, so the latest values are written each time the screen leaves
            // the foreground.
            sitePassHelper.saveCredentials(userEdit.text.toString(), typedCredentials())
        }
    }

    private fun typedCredentials(): LoginCredentials {
        val credentials = LoginCredentials()
        credentials.user = userEdit.text.toString()
        credentials.pass = passEdit.text.toString()
        return credentials
    }

    /** The login typed or picked from the saved ones is the screen's result. */
    private fun updateResult() {
        // The result code is always RESULT_OK. The credentials travel as Gson JSON under
        // EXTRA_PASS, which readPass parses back.
        setResult2(Activity.RESULT_OK, Intent().putExtra(EXTRA_PASS, Gson().toJson(typedCredentials())))
    }

    companion object {
        private const val EXTRA_HINTS = "EXTRA_HINTS"
        private const val EXTRA_PASS = "EXTRA_PASS"

        fun createIntent(activity: Activity, hints: PasswordHints): Intent {
            val args = Bundle()
            args.putString(EXTRA_HINTS, Gson().toJson(hints))
            // The hints go in as JSON under EXTRA_HINTS, which onCreateView parses back;
            // hintManager is passed to HostActivity beside them.
            return HostActivity.createIntent(activity, hints.hintManager, args, PasswordFragment::class.java)
        }

        fun readPass(data: Intent?): LoginCredentials? {
            // Null when there is no data intent or it has no EXTRA_PASS extra.
            val json = data?.getStringExtra(EXTRA_PASS) ?: return null
            return Gson().fromJson(json, LoginCredentials::class.java)
        }

        /** Puts the text on the clipboard and shows the message, when there is one. */
        fun copy(activity: Activity, text: String, message: String?) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip is plain text with a null label and replaces whatever the clipboard held.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
            if (!message.isNullOrEmpty()) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
