/*
 * Wraps the API 23 FingerprintManager as an Rx Observable that emits false for each rejected
 * finger, and true followed by completion on a match. createAuthObservable builds the callback and
 * starts a session through startAuth, which first checks isFingerprintAvailable and cancels any
 * earlier session. The shared cancellationSignal ties stopAuth to the latest session, and
 * unsubscribing cancels it.
 */
package my.tourism.ui.settings.pin_code

import android.Manifest
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import rx.Observable

@TargetApi(23)
class FingerprintHelper(private val context: Context) {

    /**
     * Null when the service is missing; isFingerprintAvailable then returns false, so authenticate
     * is not reached.
     */
    private val fingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?

    private var cancellationSignal: CancellationSignal? = null

    private fun startAuth(callback: FingerprintManager.AuthenticationCallback) {
        if (!isFingerprintAvailable()) {
            return
        }

        // Cancels the previous session before the signal is replaced, so that stopAuth can still
        // reach the live session.
        stopAuth()

        cancellationSignal = CancellationSignal()
        fingerprintManager?.authenticate(null, cancellationSignal, 0, callback, null)
    }

    /**
     * True only when the fingerprint permission is granted, the service and sensor exist, the lock
     * screen is secured and at least one finger is enrolled; the first failed check returns false.
     */
    fun isFingerprintAvailable(): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        fingerprintManager ?: return false
        if (!fingerprintManager.isHardwareDetected) {
            return false
        }
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (!keyguardManager.isKeyguardSecure) {
            return false
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return false
        }

        return true
    }

    fun createAuthObservable(): Observable<Boolean> {
        return Observable.create<Boolean> {
            val callback = object : FingerprintManager.AuthenticationCallback() {
                override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                    when (errMsgId) {
                        // Timeout and no-space errors start a new session with this same callback,
                        // so the subscriber stays open instead of receiving an error.
                        FingerprintManager.FINGERPRINT_ERROR_TIMEOUT -> startAuth(this)
                        FingerprintManager.FINGERPRINT_ERROR_NO_SPACE -> startAuth(this)
                        FingerprintManager.FINGERPRINT_ERROR_CANCELED -> print(errString)
                        else -> it.onError(Exception(errString.toString()))
                    }
                }

                override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
                }

                override fun onAuthenticationFailed() {
                    it.onNext(false)
                }

                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                    it.onNext(true)
                    it.onCompleted()
                }
            }

            this.startAuth(callback)
        }.doOnUnsubscribe {
            stopAuth()
        }
    }

    fun stopAuth() {
        cancellationSignal?.cancel()
    }
}
