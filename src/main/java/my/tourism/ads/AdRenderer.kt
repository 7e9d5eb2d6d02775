package my.tourism.ads

import android.view.ViewGroup

interface AdRenderer {

    /**
     * AdContainer always passes a non-null onShown; only onFailed may be null.
     */
    fun showAd(
        container: ViewGroup,
        onClick: () -> Unit,
        onShown: (() -> Unit)?,
        onFailed: (() -> Unit)?
    )

    fun removeAd(container: ViewGroup)
}
