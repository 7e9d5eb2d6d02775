/*
 * Exposes the onboarding announcement from the injected session store, falling back to an empty
 * Announcement when the session or its data is absent.
 */
package my.tourism.onboarding

import javax.inject.Inject
import my.tourism.app.SessionStore
import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs
import my.tourism.notice.model.Announcement
import my.tourism.notice.model.Slide

class OnboardingConfig {

    @Inject lateinit var configHolder: SessionStore
    @Inject lateinit var prefs: AppPrefs

    val config: Announcement
        get() = configHolder.session?.data?.onboarding
                ?: Announcement()

    val pages: ArrayList<Slide>
        get() = config.pages
    val loadingText: String?
        get() = config.textLoading

    init {

        // Injection runs in init, so the getters can be used right after construction.
        TourismApplication.getAppComponent().injectOnboardingConfig(this)
    }
}
