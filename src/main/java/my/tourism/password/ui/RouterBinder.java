package my.tourism.password.ui;

import my.tourism.app.SessionStore;
import my.tourism.tasks.OnboardStore;

/**
 * Field injector for PasswordFragment.
 */
public final class RouterBinder {
    /**
     * Despite its name, this sets configHolder; the fragment's field must be reachable from this
     * package.
     */
    public static void bindRouterTarget(PasswordFragment target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

    /**
     * Stores the OnboardStore in the field named sitePassHelper; calling again replaces it.
     */
    public static void bindSession(PasswordFragment target, OnboardStore source) {
        target.sitePassHelper = source;
    }

}
