/*
 * Forwards each PinCodeView call to the attached view, if there is one, and records it so
 * onViewReady can replay it to a view that attaches later. One-shot events are kept as pending
 * flags, or as a tries count. Each is set only when no view received the call, and is cleared by a
 * later delivered call. The screen mode and the dot count are always remembered, so every attach
 * restores them. onViewReady replays the stored state in a fixed order: clear, wrong PIN, tries,
 * dots, verified, not equal, registered, and the screen mode last.
 */
package my.tourism.ui.settings.pin_code

import my.tourism.ui.base.AttachablePresenter

class PinCodeSettingsPresenter : AttachablePresenter<PinCodeView>(), PinCodeView {
    private var clearPending: Boolean = false
    private var wrongPinPending: Boolean = false
    /**
     * -1 means no tries count is pending, and any value of 0 or more is replayed on attach.
     */
    private var pendingTries: Int = -1
    /**
     * Starts at 0, so a view attaching before any update is still told to show 0 dots.
     */
    private var dotCount: Int = 0
    private var notEqualPending: Boolean = false
    private var verifiedPending: Boolean = false
    private var registeredPending: Boolean = false
    /**
     * The show methods keep at most one of these three flags true. All three start false, so no
     * screen mode is replayed until one show method has run.
     */
    private var enterPinUiShown: Boolean = false
    private var newPinUiShown: Boolean = false
    private var repeatPinUiShown: Boolean = false

    // Replays the calls that arrived while no view was attached.
    override fun onViewReady() {
        if (this.clearPending) {
            this.clear()
        }

        if (this.wrongPinPending) {
            this.onWrongPin()
        }

        if (this.pendingTries >= 0) {
            this.onWrongPinTries(this.pendingTries)
        }

        // Called unconditionally, so a reattached view always gets the last count even if nothing
        // else is pending.
        this.updatePinDots(this.dotCount)
        if (this.verifiedPending) {
            this.onPinVerified()
        }

        if (this.notEqualPending) {
            this.onPinNotEqual()
        }

        if (this.registeredPending) {
            this.onPinRegistered()
        }

        // Screen mode is replayed after the one-shot events, so it is the last state the view
        // receives.
        if (this.enterPinUiShown) {
            this.showEnterPinUi()
        }

        if (this.newPinUiShown) {
            this.showNewPinUi()
        }

        if (this.repeatPinUiShown) {
            this.showRepeatPinUi()
        }
    }

    override fun clear() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.clear()
        }

        // Example: clear() with no view sets the flag. onViewReady then calls clear() with a view
        // attached, which delivers it and resets the flag, so a later attach does not clear again.
        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        this.clearPending = pending
    }

    override fun showEnterPinUi() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.showEnterPinUi()
        }

        // Recorded even when the call was delivered, so each reattach restores the mode.
        this.enterPinUiShown = true
        this.newPinUiShown = false
        this.repeatPinUiShown = false
    }

    override fun showNewPinUi() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.showNewPinUi()
        }

        this.newPinUiShown = true
        this.enterPinUiShown = false
        this.repeatPinUiShown = false
    }

    override fun showRepeatPinUi() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.showRepeatPinUi()
        }

        this.repeatPinUiShown = true
        this.enterPinUiShown = false
        this.newPinUiShown = false
    }

    override fun onPinVerified() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onPinVerified()
        }

        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        this.verifiedPending = pending
    }

    override fun onPinNotEqual() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onPinNotEqual()
        }

        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        this.notEqualPending = pending
    }

    override fun onWrongPin() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onWrongPin()
        }

        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        this.wrongPinPending = pending
    }

    override fun onPinRegistered() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onPinRegistered()
        }

        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        this.registeredPending = pending
    }

    override fun onWrongPinTries(tries: Int) {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onWrongPinTries(tries)
        }

        // Only the latest undelivered count is kept. Example: onWrongPinTries(2) with no view
        // stores 2, and the replay on attach delivers 2 and resets the count to -1.
        val pending: Int
        if (this.view == null) {
            pending = tries
        } else {
            pending = -1
        }

        this.pendingTries = pending
    }

    override fun updatePinDots(count: Int) {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.updatePinDots(count)
        }

        // Stored whether or not a view received it.
        this.dotCount = count
    }
}
