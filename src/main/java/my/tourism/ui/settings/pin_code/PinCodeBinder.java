/*
 * Sets three fields on PinCodePresenter by direct assignment: the Context into context, the
 * AppPrefs into preferences and the OnboardStore into sitePassHelper. Each setter touches only its
 * own field.
 */
package my.tourism.ui.settings.pin_code;

import android.content.Context;
import my.tourism.app.prefs.AppPrefs;
import my.tourism.tasks.OnboardStore;

/**
 * Field injector for PinCodePresenter.
 */
public final class PinCodeBinder {
    public static void bindContext(PinCodePresenter target, Context source) {
        target.context = source;
    }

    public static void bindRepository(PinCodePresenter target, AppPrefs source) {
        target.preferences = source;
    }

    public static void bindSession(PinCodePresenter target, OnboardStore source) {
        target.sitePassHelper = source;
    }

}
