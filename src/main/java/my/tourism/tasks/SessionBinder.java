/*
 * Assigns the given AppPrefs to OnboardStore's prefs field by direct assignment.
 */
package my.tourism.tasks;

import my.tourism.app.prefs.AppPrefs;

/**
 * Field injector for OnboardStore.
 */
public final class SessionBinder {
    public static void bindRepository(OnboardStore target, AppPrefs source) {
        target.prefs = source;
    }

}
