/*
 * Gives TaskOfferModel its Context through the context field and its UserPrefs through taskPrefs,
 * each by direct assignment.
 */
package my.tourism.taskoffer;

import android.content.Context;
import my.tourism.app.prefs.UserPrefs;

/**
 * Field injector for TaskOfferModel.
 */
public final class StoreLegacyBinder {
    public static void bindContext(TaskOfferModel target, Context source) {
        target.context = source;
    }

    public static void bindStore(TaskOfferModel target, UserPrefs source) {
        target.taskPrefs = source;
    }

}
