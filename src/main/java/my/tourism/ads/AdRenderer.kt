package my.tourism.ads

import android.view.ViewGroup

interface AdRenderer {

    /**
     * AdContainer always passes a non-null onClick; only onReload may be null.
     */
    fun showAd(
        container: ViewGroup,
        onShown: () -> Unit,
        onClick: (() -> Unit)?,
        onReload: (() -> Unit)?
    )

    fun removeAd(container: ViewGroup)
}
