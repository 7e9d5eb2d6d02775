/*
 * Shows a screen for entering a referral code, sends the code to storage and returns it to the
 * calling activity when it is accepted. createIntent stores a RemoteConfig as JSON under
 * EXTRA_DATA_KEY, and onCreate parses it back; its texts fill the title, hint, description and
 * messages. The button and the IME done action both lead to submitCode, which uses the submitting
 * flag to block overlapping requests. On success the code goes into the result Intent under
 * EXTRA_CODE_KEY and the activity finishes.
 */
package my.tourism.referral.code

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import cloud.money.server.mining.R
import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.util.getAppPreferences
import my.tourism.util.setOnImeDoneAction
import unnamed.EventReporter

class ReferralCodeFragment :BaseFragment() {

    private var referral: RemoteConfig? = null
    /**
     * Assigned in onViewCreated; submitCode reads it, and only listeners set after this assignment
     * call submitCode.
     */
    lateinit var prefs: MinerStorage

    private var submitting = false

    fun getReferral():RemoteConfig?{
        return referral;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // If the argument is missing or cannot be parsed, the exception is dropped and
            // referral stays null, so every text read through referral?. below becomes null.
            referral = Gson().fromJson(arguments?.getString(EXTRA_DATA_KEY), RemoteConfig::class.java)
        } catch (e: Exception) {

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_miner_referal_enter_code, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        prefs = activity.getAppPreferences().repository

        view!!.findViewById<TextView>(R.id.title)!!.text = referral?.textEnterRefCodeTitle
        view!!.findViewById<EditText>(R.id.editText)!!.hint = referral?.textEnterRefCodeHint
        view!!.findViewById<TextView>(R.id.description)!!.text = referral?.textEnterRefCodeDescription
        view!!.findViewById<View>(R.id.button)!!.setOnClickListener { submitCode() }
        view!!.findViewById<EditText>(R.id.editText)!!.setOnImeDoneAction { submitCode() }


        // A code that came in through a referral link is shown read-only
        if (referral?.isUseLinkRef == true && prefs.getLrcCode() != null) {
            // Runs only when the remote flag is set and a stored code exists; the title and
            // description then switch to other config texts.
            view!!.findViewById<EditText>(R.id.editText)!!.setText(prefs.getLrcCode())
            view!!.findViewById<EditText>(R.id.editText)!!.isEnabled = false
            view!!.findViewById<TextView>(R.id.title)!!.text = referral?.textYourReferer
            view!!.findViewById<TextView>(R.id.description)!!.text = referral?.textEnterCodeButton
        }
    }

    /**
     * Lets a caller set or reset the guard that submitCode checks.
     */
    fun setSubmitting(submitting: Boolean) {
        this.submitting = submitting
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun showProgress() {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }


    private fun submitCode() {

        // Ignores clicks while a request is running; only the success and error callbacks clear
        // the flag.
        if (submitting) {
            return
        }
        submitting = true
        showProgress()

        // Whitespace is trimmed, so "  ABC " is sent and logged as "ABC".
        val code = view!!.findViewById<EditText>(R.id.editText)!!.text.toString().trim()
        // urlSetRef is null when referral failed to parse.
        prefs.setRefCode(code, referral?.urlSetRef).subscribe(
                { success ->

                    if (success) {
                        // The flag and progress are still reset below, after the activity has been
                        // asked to finish.
                        finishWithCode(code)
                    } else {
                        EventReporter.logEventWithPairs("CLICK REFERER_SET_NOT_VALID", "code" to code)

                        showMessage(referral?.textWrongRefCode)
                    }
                    submitting = false
                    hideProgress()
                },
                { err ->
                    EventReporter.logEventWithPairs("CLICK REFERER_SET_SERVER_ERROR", "code" to code)
                    hideProgress()
                    showMessage(referral?.textServerError)
                    submitting = false
                })
    }

    private fun finishWithCode(code: String) {
        val data = Intent()
        data.putExtra(EXTRA_CODE_KEY, code)
        // Callers read the code under this key through getCodeExtraKey.
        setResult2(Activity.RESULT_OK, data)
        activity?.finish()
    }

    companion object {
        private val EXTRA_DATA_KEY = "EXTRA_DATA"
        private val EXTRA_CODE_KEY = "EXTRA_CODE"

        fun getCodeExtraKey(): String {
            return EXTRA_CODE_KEY
        }

        /**
         * The config travels as a JSON string so that onCreate can rebuild it; title is passed on
         * to HostActivity unchanged.
         */
        fun createIntent(context: Context, title: String?, remoteReferralInfo: RemoteConfig): Intent {
            val extra = Bundle()
            extra.putString(EXTRA_DATA_KEY
                    , Gson().toJson(remoteReferralInfo))

            return HostActivity.createIntent(context, title, extra, ReferralCodeFragment::class.java)
        }
    }
}
