package my.tourism.feedback

import my.tourism.ui.base.AttachablePresenter

/**
 * Forwards every call to the attached view and remembers the latest state of each call,
 * which is replayed once the view is ready.
 */
class PendingViewPresenter : AttachablePresenter<FeedbackView>(), FeedbackView {

    /**
     * Tracked even with a view attached, so onViewReady always pushes either showLoading or
     * hideLoading.
     */
    private var loading = false
    private var pendingProgress: Int? = null
    private var pendingBar: Boolean = false
    private var pendingMax: Int? = null
    private var pendingFinish: Boolean = false
    private var pendingStart: Boolean = false
    private var pendingStop: Boolean = false
    private var pendingHide: Boolean = false
    private var pendingDoneAction: (() -> Unit)? = null
    /**
     * 0 doubles as "nothing pending", and onViewReady skips it, so a padding of 0 set while
     * detached is not replayed.
     */
    private var pendingPadding: Int = 0
    /**
     * -1 marks "nothing pending"; onViewReady replays only values of 0 or above.
     */
    private var pendingAlpha: Float = -1f

    override fun showLoading() {
        view?.showLoading()
        loading = true
    }

    override fun hideLoading() {
        view?.hideLoading()
        loading = false
    }

    override fun setMax(max: Int) {
        view?.setMax(max)
        pendingMax = if (view != null) null else max
    }

    override fun setProgress(progress: Int) {
        view?.setProgress(progress)
        pendingProgress = if (view == null) progress else null
    }

    override fun setPadding(padding: Int) {
        view?.setPadding(padding)
        pendingPadding = if (view != null) 0 else padding
    }

    override fun hideBar() {
        view?.hideBar()
        pendingBar = if (view != null) false else true
    }

    /**
     * The three bar flags change together, so after any bar call exactly one of them is true and
     * only that state is replayed.
     */
    override fun showStartBar() {
        view?.showStartBar()
        pendingStart = true
        pendingHide = false
        pendingStop = false
    }

    override fun showStopBar() {
        view?.showStopBar()
        pendingStart = false
        pendingHide = true
        pendingStop = false
    }

    override fun hideStartBar() {
        view?.hideStartBar()
        pendingStart = false
        pendingHide = false
        pendingStop = true
    }

    override fun finish() {
        view?.finish()
        pendingFinish = view == null
    }

    override fun setDoneAction(action: () -> Unit) {
        view?.setDoneAction(action)
        pendingDoneAction = if (view != null) null else action
    }

    override fun setAlpha(alpha: Float) {
        view?.setAlpha(alpha)
        pendingAlpha = if (view != null) (-1F) else alpha
    }

    /**
     * Replayed calls run with the view attached, so the setters that check the view clear their
     * own pending field. The done action is set before finish can run.
     */
    override fun onViewReady() {
        pendingDoneAction?.let { setDoneAction(it) }

        if (loading) {
            showLoading()
        } else {
            hideLoading()
        }

        pendingProgress?.let { setProgress(it) }
        if (pendingStart) showStartBar()
        if (pendingStop) hideStartBar()
        if (pendingHide) showStopBar()
        if (pendingBar) hideBar()
        if (pendingFinish) finish()

        pendingMax?.let { setMax(it) }
        if (pendingPadding != 0) setPadding(pendingPadding)
        if (pendingAlpha >= 0) setAlpha(pendingAlpha)
    }
}
