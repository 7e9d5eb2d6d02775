/*
 * Runs the PIN entry state machine behind PinCodeActivity: ENTER_PIN checks digits against a
 * stored hash, NEW_PIN collects a PIN and REPEAT_PIN confirms it before saving. Every change to
 * the typed digits goes through setPinText, which picks the buffer for the current mode and pushes
 * the length to the view. In enter mode, attaching the view also starts a fingerprint observable
 * whose result accepts or rejects like typed digits.
 */
package my.tourism.ui.settings.pin_code

import android.content.Context
import android.webkit.WebView
import javax.inject.Inject
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.tasks.OnboardStore
import my.tourism.ui.base.BasePresenter
import my.tourism.util.AppUtils2
import my.tourism.wallet.storage.WalletStore

@Suppress("MemberVisibilityCanBePrivate")
class PinCodePresenter : BasePresenter<PinCodeView>() {
    @Inject
    lateinit var preferences: AppPrefs

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var sitePassHelper: OnboardStore

    private val pinLength = 4
    private val pinStorage: WalletStore

    private var enteredPin = ""
    private var repeatPin = ""
    private var fingerprintFailed = false
    private var fingerprintHelper: FingerprintHelper? = null

    /**
     * Injection must run first, because WalletStore, FingerprintHelper and the preference call all
     * use injected fields. The helper is created only on API 23 and above, so a null
     * fingerprintHelper means there is no fingerprint path.
     */
    init {
        TourismApplication.getAppComponent().injectPinCode(this)
        pinStorage = WalletStore(context)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            fingerprintHelper = FingerprintHelper(context)
        }
        preferences.setPinInitShow(true)
    }

    fun initMode(pinMode: PinMode) {
        // A mode that is already set takes precedence, so a reused presenter keeps its progress
        // instead of restarting.
        if (this.pinMode == null) {
            setPinMode(pinMode)
        }
    }

    private fun setPinMode(pinMode: PinMode) {
        // The mode is set before setPinText so the right buffer is cleared: switching to
        // REPEAT_PIN empties repeatPin but keeps enteredPin for the comparison.
        this.pinMode = pinMode
        setPinText("")
        when (pinMode) {
            PinMode.ENTER_PIN -> view.showEnterPinUi()
            PinMode.NEW_PIN -> view.showNewPinUi()
            PinMode.REPEAT_PIN -> view.showRepeatPinUi()
        }
    }

    private fun currentPin(): String = if (pinMode == PinMode.REPEAT_PIN) repeatPin else enteredPin

    var pinMode: PinMode? = null
        private set

    private fun onPinComplete() {
        when (pinMode) {
            PinMode.REPEAT_PIN -> {
                if (repeatPin == enteredPin) {
                    // Only a double MD5 of the PIN is stored, and ENTER_PIN compares against the
                    // same double hash.
                    preferences.setPin(AppUtils2.md5OfString(AppUtils2.md5OfString(enteredPin)))
                    view.onPinRegistered()
                } else {
                    setPinText("")
                    view.onPinNotEqual()
                }
            }
            PinMode.NEW_PIN -> setPinMode(PinMode.REPEAT_PIN)
            PinMode.ENTER_PIN -> {
                val text = AppUtils2.md5OfString(AppUtils2.md5OfString(enteredPin))
                if (text == preferences.getPin()) {
                    acceptPin()
                } else {
                    rejectPin()
                }
            }
            null -> {}
        }
    }

    private fun acceptPin() {
        setPinText("11111111111111111111")
        view.onPinVerified()
    }

    private fun rejectPin() {
        setPinText("")
        view.onWrongPin()
    }

    /**
     * Wipes the web cache, the stored PIN, OnboardStore and WalletStore, then reports success so
     * the activity closes with RESULT_OK.
     */
    fun resetPinData() {
        AppUtils2.clearWebCache(WebView(context))
        preferences.setPin("")
        sitePassHelper.clear()
        pinStorage.clear()
        view.onPinVerified()
    }

    private fun setPinText(text: String) {
        if (pinMode == PinMode.REPEAT_PIN) {
            repeatPin = text
        } else {
            enteredPin = text
        }
        view.updatePinDots(text.length)
    }

    fun deleteLastDigit() {
        val text = currentPin()
        if (text.isNotEmpty()) {
            setPinText(text.substring(0, text.length - 1))
        }
    }

    override fun attachView(view: PinCodeView) {
        super.attachView(view)
        fingerprintFailed = false

        // On error, fingerprint is marked as failed and the current length is sent again, which
        // makes canUseFingerprint false and makes the activity swap the fingerprint icon for
        // backspace. A false value from a rejected finger clears typed digits, just like a wrong
        // PIN.
        if (pinMode == PinMode.ENTER_PIN && fingerprintHelper != null) {
            fingerprintHelper?.createAuthObservable()
                ?.subscribe({ isSuccess ->
                    if (isSuccess) {
                        acceptPin()
                    } else {
                        rejectPin()
                    }
                }, {
                    fingerprintFailed = true
                    setPinText(currentPin())
                })
        }
    }

    /**
     * After the fourth digit, onPinComplete decides the next step; in NEW_PIN, for example, typing
     * 1, 2, 3, 4 moves to REPEAT_PIN with an empty repeat buffer.
     */
    fun appendDigit(digit: Int) {
        setPinText(currentPin() + digit.toString())
        if (currentPin().length >= pinLength) {
            onPinComplete()
        }
    }

    override fun createView(): PinCodeSettingsPresenter = PinCodeSettingsPresenter()

    enum class PinMode(val code: Int) {

        ENTER_PIN(0),
        NEW_PIN(1),
        REPEAT_PIN(2);

        companion object PinModeCompanion {
            /**
             * Null or unknown codes fall back to ENTER_PIN.
             */
            fun fromCode(code: Int?): PinMode = when (code) {
                REPEAT_PIN.code -> REPEAT_PIN
                NEW_PIN.code -> NEW_PIN
                else -> ENTER_PIN
            }
        }
    }

    fun canUseFingerprint(): Boolean =
        pinMode == PinMode.ENTER_PIN && !fingerprintFailed && this.fingerprintHelper?.isFingerprintAvailable() == true

    fun revertToNewPin(): Boolean {
        if (pinMode == PinMode.REPEAT_PIN) {
            setPinMode(PinMode.NEW_PIN)
            return true
        }
        return false
    }
}
