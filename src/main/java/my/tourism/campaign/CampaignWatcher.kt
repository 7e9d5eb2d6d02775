/*
 * Moves campaign tasks from the pending list to the completed list when the shared account
 * statistics satisfy them. It installs its own update methods as the listeners of the global
 * AccountStats, which replaces any listeners set there before. A flag per statistic type lets a
 * change trigger a re-check only when some pending task depends on that type. Nothing happens
 * until setCampaign supplies a campaign. After that, each re-check that completes something
 * recomputes the flags and calls updateListener.
 */
package my.tourism.campaign

import my.tourism.app.state.GlobalState

class CampaignWatcher(private val updateListener: () -> Unit) {

    private var campaign: Campaign? = null

    // Offers filters
    private var useBalance = true
    private var useHashrate = true
    private var useVideoCount = true
    private var useRefCount = true
    private var useRefRevenue = true
    private var useOfferLevel = true
    private var useOfferRevenue = true

    /**
     * Built during construction, so the listeners are wired as soon as the watcher exists.
     */
    private val stats = GlobalState.instance.accountStats
        .withListeners(
            this::updateBalance,
            this::updateHashrate,
            this::updateVideoCount,
            this::updateRefCount,
            this::updateRefRevenue,
            this::updateOfferLevels,
            this::updateOfferRevenue
        )

    private fun getMatchedOffers() = campaign?.tasksCompleted
    private fun getUnmatchedOffers() = campaign?.tasks

    /**
     * Each pending task's collectTypes receives the set. Only types still referenced by pending
     * tasks keep their flag on. For example, if only "hashrate" remains, balance changes are
     * ignored.
     */
    private fun refreshUseFlags() {
        val types = HashSet<String>()
        getUnmatchedOffers()?.forEach { it.collectTypes(types) }
        useBalance = types.contains("balance")
        useHashrate = types.contains("hashrate")
        useVideoCount = types.contains("video_count")
        useRefCount = types.contains("ref_count")
        useRefRevenue = types.contains("ref_revenue")
        useOfferLevel = types.contains("offer_level")
        useOfferRevenue = types.contains("offer_revenue")
    }

    fun setCampaign(campaign: Campaign) {
        this.campaign = campaign
        refreshUseFlags()
        refreshOffers()
    }

    // Moves offers whose conditions are now met from the pending list to the completed one
    fun refreshOffers() {
        var updated = false
        getUnmatchedOffers()?.forEach {
            if (it.matches(stats)) {
                updated = true
                getMatchedOffers()?.add(it)
            }
        }
        // Removal is a separate pass so the pending list is not changed while it is being
        // iterated. The pass removes every completed task from pending, including ones completed
        // earlier.
        if (updated) {
            getMatchedOffers()?.forEach {
                getUnmatchedOffers()?.remove(it)
            }
            // Flags are recomputed because completed tasks may have been the only users of some
            // statistic types.
            refreshUseFlags()
            updateListener()
        }
    }

    fun updateBalance() {
        if (useBalance) refreshOffers()
    }

    fun updateHashrate() {
        if (useHashrate) refreshOffers()
    }

    fun updateOfferLevels() {
        if (useOfferLevel) refreshOffers()
    }

    fun updateOfferRevenue() {
        if (useOfferRevenue) refreshOffers()
    }

    fun updateRefCount() {
        if (useRefCount) refreshOffers()
    }

    fun updateRefRevenue() {
        if (useRefRevenue) refreshOffers()
    }

    fun updateVideoCount() {
        if (useVideoCount) refreshOffers()
    }
}
