/*
 * Stores a SessionStore in MinerUpgradeShopModel's configHolder field and an AppPrefs in its
 * preferences field by plain assignment, so a later call replaces the earlier value.
 */
package my.tourism.miner.upgradeshop;

import my.tourism.app.SessionStore;
import my.tourism.app.prefs.AppPrefs;

/**
 * Field injector for MinerUpgradeShopModel.
 */
public final class SecondaryBinder {
    public static void bindConfig(MinerUpgradeShopModel target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

    public static void bindRepository(MinerUpgradeShopModel target, AppPrefs source) {
        target.preferences = source;
    }

}
