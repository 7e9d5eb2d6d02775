/*
 * A single JUnit test used as a runner. It starts AppServer on its default port, drives the app
 * toward MainMenuActivity for up to 20 seconds and prints what describe reports, asserting
 * nothing.
 */
package my.tourism;

import my.tourism.ui.main_menu_screen.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app-server stand-in, launches
 * the launcher activity and prints the screen the app reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppServer server = new AppServer();
        server.start(AppServer.DEFAULT_PORT);
        try {
            AppRunner app = new AppRunner();
            app.launch();
            app.runUntil(MainMenuActivity.class, 20000);
            System.out.println(app.describe());
        } finally {
            // Stopped in finally so a failed run does not leave the port taken.
            server.stop();
        }
    }
}
