/*
 * Fills SplashScreenModel's configHolder, context and preferences fields from a SessionStore, a
 * Context and an AppPrefs respectively, one setter per field, each a direct assignment that
 * replaces the previous value.
 */
package my.tourism.ui.splash_screen;

import android.content.Context;
import my.tourism.app.SessionStore;
import my.tourism.app.prefs.AppPrefs;

/**
 * Field injector for SplashScreenModel.
 */
public final class SplashBinder {
    public static void bindConfig(SplashScreenModel target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

    public static void bindContext(SplashScreenModel target, Context source) {
        target.context = source;
    }

    public static void bindRepository(SplashScreenModel target, AppPrefs source) {
        target.preferences = source;
    }

}
