/*
 * Sets OfferListModel's context field to the given Context and its taskPrefs field to the given
 * UserPrefs, both by direct assignment.
 */
package my.tourism.ui.task.offer_list;

import android.content.Context;
import my.tourism.app.prefs.UserPrefs;

/**
 * Field injector for OfferListModel.
 */
public final class OfferListBinder {
    public static void bindContext(OfferListModel target, Context source) {
        target.context = source;
    }

    public static void bindStore(OfferListModel target, UserPrefs source) {
        target.taskPrefs = source;
    }

}
