package my.tourism.password.ui;

import my.tourism.app.SessionStore;
import my.tourism.tasks.OnboardStore;

/**
 * Field injector for PasswordFragment.
 */
public final class RouterBinder {
    /**
     * Sets configHolder; the fragment's field must be reachable from this
     * package.
     */
    public static void bindConfig(PasswordFragment target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

    /**
     * Stores the OnboardStore in the field named sitePassHelper; calling again replaces it.
     */
    public static void bindSession(PasswordFragment target, OnboardStore source) {
        target.sitePassHelper = source;
    }

}
