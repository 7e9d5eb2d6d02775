/*
 * Runs the app against a server whose config adds password-manager texts, opens the web screen,
 * and then opens a HostActivity password screen from a toolbar item. It fills in a login with
 * saving checked, finishes that activity and hands its result to the menu through returnResult. It
 * then checks which toolbar items become visible, the clipboard and toast from one of them, and
 * that the saved user is listed when the screen opens again. The test creates the server and
 * stopServer stops it.
 */
package my.tourism.password.ui;

import static my.tourism.ui.settings.pin_code.PinCodeTest.openDrawerItem;
import static my.tourism.ui.settings.pin_code.PinCodeTest.returnResult;
import static my.tourism.ui.settings.pin_code.PinCodeTest.serverWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.ui.base.HostActivity;
import my.tourism.ui.main_menu_screen.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

/** J21: the password screen opened from a web page's menu saves a login, hands it back and lists it the next time. */
@RunWith(RobolectricTestRunner.class)
public class PasswordFragmentTest {
    /**
     * The fragment ends with a comma because it is placed directly before the "data" key, which
     * keeps the served JSON valid.
     */
    private static final String HINTS = "\"pass_settings\": {\"manager\": {\"hint_manager\": \"Passwords\", \"menu_manager\": \"Logins\","
            + " \"menu_user\": \"Copy user\", \"menu_pass\": \"Copy pass\", \"show_save_checkbox\": true, \"hint_save_passwords\": \"Save\","
            + " \"pass_copied_message\": \"Password copied\"}},";
    private AppServer server;

    @After
    public void stopServer() {
        // The null check covers a test that failed before serverWith returned.
        if (server != null) {
            server.stop();
        }
    }

    private static Activity openPasswordScreen(AppRunner app, Activity menu) throws Exception {
        // Idling the main looper first lets pending main-thread work finish before the toolbar
        // item is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        menu.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(-1023, 0);
        // Waits for the HostActivity it starts, with a limit of 5000.
        return app.runUntil(HostActivity.class, 5000);
    }

    @Test
    public void aLoginSavedOnThePasswordScreenIsReadBack() throws Exception {
        // The second argument is the first one with HINTS placed in front of it.
        server = serverWith("\"data\": {", HINTS + "\"data\": {");
        AppRunner app = new AppRunner();
        app.launch();
        Activity menu = app.runUntil(MainMenuActivity.class, 20000);
        openDrawerItem(menu, "Site");
        // The toolbar menu is kept from before the password screen opens, so it can be checked
        // again after the result comes back.
        Menu toolbarMenu = menu.<Toolbar>findViewById(R.id.toolbar).getMenu();
        Activity passwords = openPasswordScreen(app, menu);
        assertTrue(passwords instanceof HostActivity);
        passwords.<EditText>findViewById(R.id.user_editText).setText("bob");
        passwords.<EditText>findViewById(R.id.pass_editText).setText("secret");
        passwords.<CheckBox>findViewById(R.id.save_password_checkbox).setChecked(true);
        // Item -1024 stays hidden until something is handed back; after returnResult, both -1024
        // and -1025 must be visible.
        assertFalse(toolbarMenu.findItem(-1024).isVisible());
        // The password activity is finished first, and only then does returnResult deliver its
        // result to the menu.
        passwords.finish();
        returnResult(menu, passwords);
        assertTrue(toolbarMenu.findItem(-1024).isVisible());
        assertTrue(toolbarMenu.findItem(-1025).isVisible());
        // The password item copies the saved password, with its message.
        toolbarMenu.performIdentifierAction(-1024, 0);
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold the password typed earlier, and the toast must show
        // the pass_copied_message text from HINTS.
        assertEquals("secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Password copied", ShadowToast.getTextOfLatestToast());

        Activity again = openPasswordScreen(app, menu);
        List<View> found = new ArrayList<>();
        // findViewsWithText takes an ArrayList<View>, so the list is cast through ArrayList<?>;
        // any view showing the saved user name counts.
        again.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (ArrayList<?>) found, "bob", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.size() > 0);
    }
}
