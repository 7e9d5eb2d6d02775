/*
 * Fills ConfigLoader's configHolder, context and preferences fields from a SessionStore, a Context
 * and an AppPrefs; each setter writes only its own field, so they can be called in any order.
 */
package my.tourism.util;

import android.content.Context;
import my.tourism.app.SessionStore;
import my.tourism.app.prefs.AppPrefs;

/**
 * Field injector for ConfigLoader.
 */
public final class MiscBinder {
    public static void bindConfig(ConfigLoader target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

    public static void bindContext(ConfigLoader target, Context source) {
        target.context = source;
    }

    public static void bindRepository(ConfigLoader target, AppPrefs source) {
        target.preferences = source;
    }

}
