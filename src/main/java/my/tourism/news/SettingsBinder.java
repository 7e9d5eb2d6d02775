/*
 * Assigns the TourismApi to NewsDataSource's api field and the AppPrefs to its prefs field,
 * storing each value exactly as passed.
 */
package my.tourism.news;

import my.tourism.api.TourismApi;
import my.tourism.app.prefs.AppPrefs;

/**
 * Field injector for NewsDataSource.
 */
public final class SettingsBinder {
    public static void bindApi(NewsDataSource target, TourismApi source) {
        target.api = source;
    }

    public static void bindRepository(NewsDataSource target, AppPrefs source) {
        target.prefs = source;
    }

}
