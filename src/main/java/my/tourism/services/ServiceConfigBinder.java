/*
 * Assigns the given SessionStore to ForegroundService's configHolder field, overwriting whatever
 * it held before.
 */
package my.tourism.services;

import my.tourism.app.SessionStore;

/**
 * Field injector for ForegroundService.
 */
public final class ServiceConfigBinder {
    public static void bindConfig(ForegroundService target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

}
