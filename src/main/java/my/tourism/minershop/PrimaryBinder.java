/*
 * Assigns a SessionStore to MinerShopModel's configHolder and an AppPrefs to its preferences
 * field; each call overwrites the field with the value given.
 */
package my.tourism.minershop;

import my.tourism.app.SessionStore;
import my.tourism.app.prefs.AppPrefs;

/**
 * Field injector for MinerShopModel.
 */
public final class PrimaryBinder {
    public static void bindConfig(MinerShopModel target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

    public static void bindRepository(MinerShopModel target, AppPrefs source) {
        target.preferences = source;
    }

}
