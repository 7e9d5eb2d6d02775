/*
 * Assigns the given SessionStore to MainMenuPresenter's configHolder field, replacing any value
 * set before.
 */
package my.tourism.ui.main_menu_screen;

import my.tourism.app.SessionStore;

/**
 * Field injector for MainMenuPresenter.
 */
public final class MainMenuBinder {
    public static void bindConfig(MainMenuPresenter target, SessionStore sessionStorage) {
        target.configHolder = sessionStorage;
    }

}
