/*
 * Assigns a SessionStore to WebViewFragment's configHolder and an AppPrefs to its prefs field,
 * each by a direct assignment that replaces the prior value.
 */
package my.tourism.tasks;

import my.tourism.app.SessionStore;
import my.tourism.app.prefs.AppPrefs;

/**
 * Field injector for WebViewFragment.
 */
public final class NavigationBinder {
    public static void bindConfig(WebViewFragment target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

    public static void bindRepository(WebViewFragment target, AppPrefs source) {
        target.prefs = source;
    }

}
