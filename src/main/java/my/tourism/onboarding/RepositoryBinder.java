/*
 * Puts a SessionStore into OnboardingConfig's configHolder and an AppPrefs into its prefs field;
 * the two setters write separate fields and may run in either order.
 */
package my.tourism.onboarding;

import my.tourism.app.SessionStore;
import my.tourism.app.prefs.AppPrefs;

/**
 * Field injector for OnboardingConfig.
 */
public final class RepositoryBinder {
    public static void bindConfig(OnboardingConfig target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

    public static void bindRepository(OnboardingConfig target, AppPrefs source) {
        target.prefs = source;
    }

}
