package my.tourism.promocode;

import my.tourism.app.prefs.UserPrefs;

/**
 * Field injector for PromoCodeModel.
 */
public final class StoreCacheBinder {
    /**
     * Assigns userPrefs directly; a second call silently replaces the first store.
     */
    public static void bindStore(PromoCodeModel target, UserPrefs source) {
        target.userPrefs = source;
    }

}
