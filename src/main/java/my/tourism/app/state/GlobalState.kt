/*
 * Process-wide singleton whose account stats are the very object Preferences fills on load, so
 * anything read or set here is shared with Preferences.
 */
package my.tourism.app.state

import my.tourism.app.prefs.Preferences
import my.tourism.campaign.AccountStats

/**
 * Process-wide state. Its account stats are the user figures the app keeps current
 * (Preferences.userData); they are assigned through the AccountStats setters, so the campaign
 * watcher hears each change.
 */
class GlobalState private constructor() {

    val accountStats: AccountStats
        get() = Preferences.userData

    companion object {
        val instance: GlobalState = GlobalState()
    }
}
