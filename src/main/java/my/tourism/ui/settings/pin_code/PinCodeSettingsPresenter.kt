package my.tourism.ui.settings.pin_code

import my.tourism.ui.base.AttachablePresenter

/**
 * Mirrors every PinCodeView call to the attached view and records what a later view needs to be
 * replayed in onViewReady.
 */
class PinCodeSettingsPresenter : AttachablePresenter<PinCodeView>(), PinCodeView {
    private var clearPending: Boolean = false
    private var confirmPending: Boolean = false
    /**
     * Holds the tries count from onWrongPinTries received while detached; -1 means nothing is
     * pending.
     */
    private var pendingPosition: Int = -1
    private var attemptCount: Int = 0
    private var pinErrorPending: Boolean = false
    private var createPending: Boolean = false
    private var warningPending: Boolean = false
    private var fingerprintPending: Boolean = false
    private var entryPending: Boolean = false
    private var unlockPending: Boolean = false

    // Replays the calls that arrived while no view was attached.
    override fun onViewReady() {
        if (this.clearPending) {
            this.clear()
        }

        if (this.confirmPending) {
            this.onWrongPin()
        }

        if (this.pendingPosition >= 0) {
            this.onWrongPinTries(this.pendingPosition)
        }

        // Always replayed, so a fresh view shows the last dot count, which starts at 0.
        this.updatePinDots(this.attemptCount)
        if (this.createPending) {
            this.onPinVerified()
        }

        if (this.pinErrorPending) {
            this.onPinNotEqual()
        }

        if (this.warningPending) {
            this.onPinRegistered()
        }

        if (this.fingerprintPending) {
            this.showEnterPinUi()
        }

        if (this.entryPending) {
            this.showNewPinUi()
        }

        if (this.unlockPending) {
            this.showRepeatPinUi()
        }
    }

    override fun clear() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.clear()
        }

        val presenter = this
        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        presenter.clearPending = pending
    }

    override fun showEnterPinUi() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.showEnterPinUi()
        }

        val presenter = this
        // Unlike the one-shot events, the mode flag is set even when a view is attached. Only one
        // of the three mode flags is ever true, so only the latest mode is restored.
        presenter.fingerprintPending = true
        presenter.entryPending = false
        presenter.unlockPending = false
    }

    override fun showNewPinUi() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.showNewPinUi()
        }

        val presenter = this
        presenter.entryPending = true
        presenter.fingerprintPending = false
        presenter.unlockPending = false
    }

    override fun showRepeatPinUi() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.showRepeatPinUi()
        }

        val presenter = this
        presenter.unlockPending = true
        presenter.fingerprintPending = false
        presenter.entryPending = false
    }

    override fun onPinVerified() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onPinVerified()
        }

        val presenter = this
        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        presenter.createPending = pending
    }

    override fun onPinNotEqual() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onPinNotEqual()
        }

        val presenter = this
        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        presenter.pinErrorPending = pending
    }

    override fun onWrongPin() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onWrongPin()
        }

        val presenter = this
        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        presenter.confirmPending = pending
    }

    override fun onPinRegistered() {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onPinRegistered()
        }

        val presenter = this
        val pending: Boolean
        if (this.view == null) {
            pending = true
        } else {
            pending = false
        }

        presenter.warningPending = pending
    }

    override fun onWrongPinTries(tries: Int) {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.onWrongPinTries(tries)
        }

        val presenter = this
        val pending: Int
        if (this.view == null) {
            pending = tries
        } else {
            pending = -1
        }

        // An attached view takes the value at once, so -1 drops it from replay.
        presenter.pendingPosition = pending
    }

    override fun updatePinDots(count: Int) {
        val attachedView = this.view
        if (attachedView != null) {
            attachedView.updatePinDots(count)
        }

        // Stored unconditionally; it is the current state, not a queued event.
        this.attemptCount = count
    }
}
