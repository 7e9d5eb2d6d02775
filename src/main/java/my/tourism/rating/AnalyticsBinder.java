/*
 * Assigns the given SessionStore to RatingDialog's configHolder field, replacing any value held
 * before.
 */
package my.tourism.rating;

import my.tourism.app.SessionStore;

/**
 * Field injector for RatingDialog.
 */
public final class AnalyticsBinder {
    public static void bindConfig(RatingDialog target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

}
