/*
 * Sets up one app run for a test. The constructor creates an AppServer, and start passes it to
 * PinCodeTest.started, launches the AppRunner and waits for MainMenuActivity. openDrawerItem and
 * settle then drive the running app, and stop shuts the server. Call start before the other
 * methods, and call stop once the test is over, whether it passed or failed.
 */
package my.tourism.navigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.ui.main_menu_screen.MainMenuActivity;
import my.tourism.ui.settings.pin_code.PinCodeTest;

import stubs.server.AppServer;

/** Starts the app-server stand-in (waiting while another test run holds its port) and the app up to the main menu. */
public final class AppSession {
    public final AppServer server;
    public final AppRunner app = new AppRunner();

    public AppSession() {
        server = new AppServer();
    }

    /** Serves a copy of stubs/server/data without the files named (their server is down). */
    public AppSession(String... missing) throws java.io.IOException {
        // Each session gets its own new temporary directory, so leaving files out never changes
        // the shared data folder or another session's copy.
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("server");
        for (java.io.File file : new java.io.File("stubs/server/data").listFiles()) {
            // Only plain files are copied, and any name listed in missing, such as "news.json", is
            // skipped.
            if (file.isFile() && !java.util.Arrays.asList(missing).contains(file.getName())) {
                java.nio.file.Files.copy(file.toPath(), dir.resolve(file.getName()));
            }
        }
        server = new AppServer(dir.toFile());
    }

    public Activity start() throws Exception {
        // The server goes to PinCodeTest.started before launch, so that step runs ahead of the
        // app's first start.
        PinCodeTest.started(server);
        app.launch();
        // Returns the MainMenuActivity that runUntil reports within a limit of 20000; callers hand
        // it to openDrawerItem.
        return app.runUntil(MainMenuActivity.class, 20000);
    }

    /** Clicks the drawer item with the title, as a person does, and runs the app until it settles. */
    public Activity openDrawerItem(Activity menuActivity, String title) throws Exception {
        Menu menu = menuActivity.<NavigationView>findViewById(R.id.nav_view).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares the CharSequence title character by character, and the first
            // matching item wins.
            if (title.contentEquals(item.getTitle())) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return settle();
            }
        }
        // A title that matches no item fails the test with this message instead of silently
        // clicking nothing.
        throw new AssertionError("no drawer item " + title);
    }

    /** Runs the looper, starting the activities the app starts, for a short while. */
    public Activity settle() throws Exception {
        // With no class to wait for, runUntil gets only the limit of 1500; tests carry on with the
        // activity it returns as the one in front.
        return app.runUntil(null, 1500);
    }

    public void stop() {
        server.stop();
    }
}
