/*
 * Runs a loop of screens: the start flow, a calculation screen and a result screen, with the last
 * two started for a result. Its arguments carry an Action as JSON, so they must come from
 * createArguments. onCreate decodes that JSON and keeps the action's findFace config as data. A
 * started flag, saved in instance state, lets the start flow run on first creation but not again
 * when the fragment is restored. onFaceFound sends the path to the calculation screen, and
 * onActivityResult either returns to the start flow, opens the result screen, or finishes the
 * activity.
 */
package my.tourism.ui.start

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import cloud.money.server.mining.R
import my.tourism.app.analytics.AnalyticsEvents
import my.tourism.config.Action
import my.tourism.faces.presenter.ResultFragment
import my.tourism.face.detect.model.AppConfig
import my.tourism.face.detect.model.SearchResult
import my.tourism.faces.adapter.FaceResultFragment
import my.tourism.ui.base.BaseFragment
import my.tourism.util.setVisibilitySafe
import unnamed.EventReporter

class StartPhotoFragment : BaseFragment() {

    lateinit var data: AppConfig
    lateinit var action: Action

    /**
     * A null path finishes the host activity, so the calculation screen is never launched without
     * a path.
     */
    override fun onFaceFound(path: String?) {
        if (path == null) {
            activity.finish()
        } else {
            launchPhotoIntent(path)
        }
    }

    private fun launchPhotoIntent(path: String) {
        // The calculation screen gets the findFace config, the path and the adIdsCalculate ids.
        // Its answer comes back under calculateRequestCode.
        val intent = ResultFragment.createIntent(activity, data, path)
        addExtras(intent, data.adIdsCalculate)
        startActivityForResult(intent, calculateRequestCode)
    }

    /**
     * Uses repeatRequestCode so onActivityResult can tell this screen's answer from the
     * calculation screen's. The ad ids come from adIdsResult.
     */
    private fun openResultScreen(result: SearchResult) {
        val intent = FaceResultFragment.newIntent(activity, data, result)
        addExtras(intent, data.adIdsResult)
        startActivityForResult(intent, repeatRequestCode)
    }

    private fun launchStartFlow() {
        // Also called after a calculation returns no result, after a repeat, and from the button,
        // so the flow can run several times per fragment. The splash animations are set right
        // after the call.
        showFaceFinder(lastResults = data) { onSuccessfulStart() }
        activity.overridePendingTransition(
            R.anim.splash_fade_in,
            R.anim.splash_delay
        )
    }

    /**
     * Any exception is swallowed, including the NullPointerException that !! throws when the
     * fragment has no view, so this callback cannot crash the fragment.
     */
    private fun onSuccessfulStart() {
        try {
            val fab = view!!.findViewById<FloatingActionButton>(R.id.start_photo_button)!!
            fab.visibility = View.GONE
            val info = view!!.findViewById<TextView>(R.id.info_textView)!!
            info.setVisibilitySafe(true)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Set to true once the start flow has been launched, and saved so that a recreated fragment
     * does not launch it again.
     */
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved state, or no startedKey in it, the current value is kept, which is false
        // on a new instance.
        started = savedInstanceState?.getBoolean(startedKey, started) ?: started
        // If the action has no data or no findFace, the !! on the next line throws a
        // NullPointerException.
        action = Gson().fromJson(arguments.getString(actionKey), Action::class.java)
        data = action.data!!.findFace!!
        // A restored fragment whose saved flag is true skips this step.
        if (!started) {
            started = true
            launchStartFlow()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.view_start_photo, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.apply { putBoolean(startedKey, started) }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button starts the flow again by hand and does not check started.
        this.view!!.findViewById<FloatingActionButton>(R.id.start_photo_button)!!.setOnClickListener {
            launchStartFlow()
        }
        // onSuccessfulStart later makes this text visible and hides the button.
        this.view!!.findViewById<TextView>(R.id.info_textView)!!.text = data.textLoading
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Here data is the returned Intent, which shadows the config field.
        if (requestCode == calculateRequestCode) {
            val result = SearchResult.fromIntent(data)
            // A null result restarts the start flow and logs CALCULATE_BACK.
            if (result == null) {
                launchStartFlow()
                EventReporter.logEvent("CALCULATE_BACK")
            } else {
                openResultScreen(result)
                // The event name is "RESULT_" plus sizeText, so a sizeText of "2" gives
                // "RESULT_2". The pair's key is rangeLabel of the position with 10, and its value
                // is the position as text.
                val sb = StringBuilder("RESULT")
                sb.append("_")
                sb.append(result.sizeText)
                EventReporter.logEventWithPairs(sb.toString(),
                    Pair(AnalyticsEvents.rangeLabel(result.position.toLong(), 10), result.position.toString()))
            }
        } else if (requestCode == repeatRequestCode) {
            // Any code other than RESULT_OK, including cancel, closes the activity.
            if (resultCode == Activity.RESULT_OK) {
                launchStartFlow()
                EventReporter.logEvent("REPEAT")
            } else {
                activity.finish()
            }
        }
    }

    companion object {

        /**
         * onActivityResult uses these codes to tell which screen answered, so the two must differ.
         */
        private const val calculateRequestCode = 1
        private const val repeatRequestCode = 2

        private const val actionKey = "KEY_ACTION"
        private const val startedKey = "KEY_STARTED"

        /**
         * Serializes the Action with Gson. onCreate parses it back the same way and needs
         * data.findFace to be present.
         */
        fun createArguments(
            action: Action
        ): Bundle {
            val args = Bundle()
            args.putString(actionKey, Gson().toJson(action))
            return args
        }
    }
}
