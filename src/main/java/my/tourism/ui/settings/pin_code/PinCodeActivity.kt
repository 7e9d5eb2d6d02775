/*
 * Shows the four-dot PIN keypad and forwards taps to PinCodePresenter, which calls back through
 * PinCodeView to change the title, dots and buttons. The mode comes from the intent extra on first
 * start and from the saved bundle after recreation, and onSaveInstanceState writes it back. The
 * activity finishes with RESULT_OK once a PIN is registered, verified or reset. Pressing back
 * during the repeat step returns to new-PIN entry instead of closing.
 */
package my.tourism.ui.settings.pin_code

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cloud.money.server.mining.R
import my.tourism.ui.base.PresenterActivity
import my.tourism.util.AppUtils

class PinCodeActivity : PresenterActivity<PinCodePresenter>(), PinCodeView {

    /**
     * Fingerprint state at the last redraw, compared together with lastPinLength to skip redundant
     * updates.
     */
    private var fingerprintAvailable = false

    /**
     * Builds launch intents that carry the PinMode code under extraStateKey, which also keys the
     * saved-state bundle.
     */
    companion object IntentFactory {
        val extraStateKey = "EXTRA_STATE"

        fun newPinIntent(context: Context): Intent {
            val intent = Intent(context, PinCodeActivity::class.java)
            intent.putExtra(PinCodeActivity.extraStateKey, PinCodePresenter.PinMode.NEW_PIN.code)
            return intent
        }

        fun enterPinIntent(context: Context): Intent {
            val intent = Intent(context, PinCodeActivity::class.java)
            intent.putExtra(PinCodeActivity.extraStateKey, PinCodePresenter.PinMode.ENTER_PIN.code)
            return intent
        }
    }

    /**
     * Starts at -1, which no real length matches, so the first updatePinDots call always redraws.
     */
    private var lastPinLength = -1

    /**
     * Returns true when either the length or the presenter's fingerprint availability changed
     * since the last call, and records both. A change in availability alone is enough: after a
     * fingerprint error the presenter re-sends the same length, e.g. 0, and the redraw then swaps
     * the fingerprint icon for the backspace slot.
     */
    private fun updatePinLength(length: Int): Boolean {
        if (lastPinLength == length && this.fingerprintAvailable == presenter.canUseFingerprint()) {
            return false
        }

        lastPinLength = length
        fingerprintAvailable = presenter.canUseFingerprint()
        return true
    }

    private lateinit var vibrator: Vibrator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        setContentView(R.layout.activity_pin)

        // A missing extra gives a null code and a missing bundle key gives 0, and fromCode maps
        // both to ENTER_PIN.
        if (savedInstanceState == null) {
            presenter.initMode(PinCodePresenter.PinMode.fromCode(intent.extras?.getInt(extraStateKey)))
        } else {
            presenter.initMode(PinCodePresenter.PinMode.fromCode(savedInstanceState.getInt(extraStateKey)))
        }

        findViewById<TextView>(R.id.pin_pad_0).setOnClickListener {
            presenter.appendDigit(0)
        }

        findViewById<TextView>(R.id.pin_pad_1).setOnClickListener {
            presenter.appendDigit(1)
        }

        findViewById<TextView>(R.id.pin_pad_2).setOnClickListener {
            presenter.appendDigit(2)
        }

        findViewById<TextView>(R.id.pin_pad_3).setOnClickListener {
            presenter.appendDigit(3)
        }

        findViewById<TextView>(R.id.pin_pad_4).setOnClickListener {
            presenter.appendDigit(4)
        }

        findViewById<TextView>(R.id.pin_pad_5).setOnClickListener {
            presenter.appendDigit(5)
        }

        findViewById<TextView>(R.id.pin_pad_6).setOnClickListener {
            presenter.appendDigit(6)
        }

        findViewById<TextView>(R.id.pin_pad_7).setOnClickListener {
            presenter.appendDigit(7)
        }

        findViewById<TextView>(R.id.pin_pad_8).setOnClickListener {
            presenter.appendDigit(8)
        }

        findViewById<TextView>(R.id.pin_pad_9).setOnClickListener {
            presenter.appendDigit(9)
        }

        findViewById<TextView>(R.id.pin_pad_forgot).setOnClickListener {
            showClearPinDialog()
        }

        findViewById<TextView>(R.id.pin_pad_cancel).setOnClickListener {
            closeScreen()
        }

        findViewById<ImageView>(R.id.pin_pad_backspace).setOnClickListener {
            presenter.deleteLastDigit()
        }
    }

    /**
     * Resetting erases the stored PIN and related data through the presenter, which then reports
     * success so the screen closes.
     */
    private fun showClearPinDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage(R.string.clear_pin_message)
        dialogBuilder.setPositiveButton(R.string.reset_pin_button) { _: DialogInterface, _: Int ->
            presenter.resetPinData()
        }
        dialogBuilder.setNegativeButton(R.string.keep_pin) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
        }
        dialogBuilder.setCancelable(true)
        val dialog = dialogBuilder.create()
        AppUtils.styleDialogButtons(dialog)
        dialog.show()
    }

    /**
     * Durations in milliseconds: a short pulse on verification and a long one on a wrong PIN,
     * played only when the device has a vibrator.
     */
    private val successVibrationMs = 200L

    private val errorVibrationMs = 1000L

    private fun closeScreen() {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Relies on onCreate having already passed a mode to initMode; the saved code is read back
        // there on recreation.
        val mode = presenter.pinMode!!
        outState.putInt(extraStateKey, mode.code)
        super.onSaveInstanceState(outState)
    }

    override fun showEnterPinUi() {
        findViewById<TextView>(R.id.pin_title).setText(R.string.enter_pin_title)
        findViewById<TextView>(R.id.pin_pad_forgot).visibility = View.VISIBLE
        findViewById<TextView>(R.id.pin_pad_cancel).visibility = View.INVISIBLE
    }

    override fun showNewPinUi() {
        findViewById<TextView>(R.id.pin_title).setText(R.string.new_pin_title)
        findViewById<TextView>(R.id.pin_pad_forgot).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.pin_pad_cancel).visibility = View.VISIBLE
    }

    override fun showRepeatPinUi() {
        findViewById<TextView>(R.id.pin_title).setText(R.string.repeat_pin_title)
        findViewById<TextView>(R.id.pin_pad_forgot).visibility = View.INVISIBLE
        // Both buttons are hidden while repeating; back returns to the new-PIN step through
        // onBackPressed.
        findViewById<TextView>(R.id.pin_pad_cancel).visibility = View.INVISIBLE
    }

    override fun clear() = updatePinDots(0)

    override fun onPinRegistered() {
        showPinAccepted()
        AppUtils.showToastRes(this, R.string.pin_registered)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onPinVerified() {
        showPinAccepted()
        setResult(Activity.RESULT_OK)
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(successVibrationMs)
        }
        finish()
    }

    /**
     * Reveals the check overlay and dims the keypad, dots and title to 30% opacity.
     */
    private fun showPinAccepted() {
        val okImage: FrameLayout = findViewById(R.id.ok_imageView)
        okImage.visibility = View.VISIBLE

        findViewById<View>(R.id.pin_pad).alpha = 0.3f
        findViewById<View>(R.id.pin_view).alpha = 0.3f
        findViewById<TextView>(R.id.pin_title).alpha = 0.3f
    }

    override fun onWrongPinTries(count: Int) {
        AppUtils.showToast(this, String.format(getString(R.string.wrong_pin_tries), count.toString()))

        if (vibrator.hasVibrator()) {
            vibrator.vibrate(errorVibrationMs)
        }
    }

    override fun onWrongPin() {
        AppUtils.showToastRes(this, R.string.wrong_pin)

        if (vibrator.hasVibrator()) {
            vibrator.vibrate(errorVibrationMs)
        }
    }

    override fun onBackPressed() {
        // revertToNewPin returns true only in the repeat step, where it goes back to new-PIN
        // entry; in any other mode back closes the activity.
        if (!presenter.revertToNewPin()) {
            super.onBackPressed()
        }
    }

    override fun onPinNotEqual() = AppUtils.showToastRes(this, R.string.pin_not_equal)

    /**
     * Redraws only when updatePinLength reports a change, then checks one box per entered digit.
     */
    override fun updatePinDots(length: Int) {
        if (!updatePinLength(length)) {
            return
        }

        val canUseFingerprint = presenter.canUseFingerprint()
        // When fingerprint can be used, the backspace and fingerprint icons share one slot: an
        // empty PIN shows the fingerprint icon, and one or more digits show backspace. Otherwise
        // backspace is INVISIBLE rather than GONE when empty, so the keypad keeps its layout
        // space.
        if (canUseFingerprint) {
            findViewById<ImageView>(R.id.pin_pad_backspace).visibility = if (length >= 1) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.pin_pad_fingerprint).visibility =if (length < 1) View.VISIBLE else View.GONE
        } else {
            findViewById<ImageView>(R.id.pin_pad_backspace).visibility = if (length >= 1) View.VISIBLE else View.INVISIBLE
            findViewById<ImageView>(R.id.pin_pad_fingerprint).visibility = View.GONE
        }

        // Lengths above 4, such as the 20-character text set on acceptance, check all four boxes.
        findViewById<CheckBox>(R.id.pin_1).isChecked = length >= 1
        findViewById<CheckBox>(R.id.pin_2).isChecked = length >= 2
        findViewById<CheckBox>(R.id.pin_3).isChecked = length >= 3
        findViewById<CheckBox>(R.id.pin_4).isChecked = length >= 4
    }

    override fun createPresenter(): PinCodePresenter = presenterProvider.getInstance(PinCodePresenter::class.java)
}
