/*
 * Drives the whole app under Robolectric against a local AppServer whose config is patched per
 * test. It covers onboarding, creating and entering the PIN, forgot, the settings switch and the
 * lock after a long pause. The static helpers are imported by other test classes. They copy and
 * patch the server data, bind the port with retries, type on the PIN pad and hand a finished
 * child's result back to its starter by hand. The PIN is stored in "app_prefs" under "pin" as the
 * hex MD5 of the hex MD5 of its digits.
 */
package my.tourism.ui.settings.pin_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.ads.AdPrefs;
import my.tourism.config.Action;
import my.tourism.ui.base.BaseActivity;
import my.tourism.ui.base.HostActivity;
import my.tourism.ui.main_menu_screen.MainMenuActivity;
import my.tourism.ui.splash_screen.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.AppServer;

/** J20/J21: onboarding and create-PIN on the first start, enter-PIN on the next, forgot, the settings switch, the lock. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeTest {
    /**
     * Spliced directly after the config's opening "data": { with a trailing comma, so the existing
     * keys still follow. Version 3 is the value onboarding_id must hold after completion, and
     * tests flip show_on_update through string replacement.
     */
    static final String ONBOARDING = "\"onboarding\": {\"version\": 3, \"show_on_update\": true, \"pages\": "
            + "[{\"title\": \"Welcome\", \"text\": \"Hello\", \"check_box\": \"I agree\", \"check_box_is_gdpr\": true}]},";
    /**
     * Stopped after each test so the fixed port is free for the next one.
     */
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Arguments are (search, replacement) pairs applied in order to every occurrence with
     * String.replace; an odd count throws ArrayIndexOutOfBoundsException. With no arguments the
     * stock config is served from a fresh temporary copy.
     */
    public static AppServer serverWith(String... replacements) throws Exception {
        Path data = Files.createTempDirectory("server");
        String config = new String(Files.readAllBytes(new File("stubs/server/data/config.json").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        Path source = new File("stubs/server/data").toPath();
        // The walk yields the root first, which is skipped, and parents before children, so
        // copying a directory entry creates it before its files are copied in.
        try (java.util.stream.Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.equals(source)) {
                    Files.copy(file, data.resolve(source.relativize(file).toString()));
                }
            }
        }
        // Overwrites the config.json copied by the walk with the patched text.
        Files.write(data.resolve("config.json"), config.getBytes(StandardCharsets.UTF_8));
        return started(new AppServer(data.toFile()));
    }

    /** Starts on the app's port, waiting while another test run holds it. */
    public static AppServer started(AppServer server) throws Exception {
        // A BindException is retried once a second; the 301st failure is rethrown, so a concurrent
        // run is waited for for about five minutes.
        for (int i = 0; ; i++) {
            try {
                server.start(AppServer.DEFAULT_PORT);
                return server;
            } catch (java.net.BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    public static SharedPreferences prefs() {
        // The private store where tests seed and read pin, pin_init_show and onboarding_id.
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void type(Activity pin, String digits) {
        int[] pads = {R.id.pin_pad_0, R.id.pin_pad_1, R.id.pin_pad_2, R.id.pin_pad_3, R.id.pin_pad_4,
                R.id.pin_pad_5, R.id.pin_pad_6, R.id.pin_pad_7, R.id.pin_pad_8, R.id.pin_pad_9};
        for (char c : digits.toCharArray()) {
            // c - '0' indexes the pad ids, so only the characters 0 to 9 are allowed; idling
            // afterwards runs posted work, so titles and toasts are visible to the caller.
            pin.findViewById(pads[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing. After its teardown callbacks, receiveResult passes
        // its result code and data to the parent, using the child's intent to match the original
        // request.
        assertTrue(child.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(child);
        instrumentation.callActivityOnStop(child);
        instrumentation.callActivityOnDestroy(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void firstStartPassesOnboardingAndCreatePinWhichMustBeRepeatedAlike() throws Exception {
        // Adds the onboarding block and turns show_pin_first_time on, so the first start goes
        // through onboarding and then to create-PIN.
        server = serverWith("\"data\": {", "\"data\": {" + ONBOARDING, "\"show_pin_first_time\": false", "\"show_pin_first_time\": true");
        AppRunner app = new AppRunner();
        Activity splash = app.launch();
        Activity onboarding = app.runUntil(HostActivity.class, 20000);
        assertTrue(onboarding instanceof HostActivity);
        // Complete stays disabled until the box is ticked; with check_box_is_gdpr set, ticking
        // must also mark the ad prefs confidential.
        assertFalse(onboarding.findViewById(R.id.button_complete).isEnabled());
        ((CheckBox) onboarding.findViewById(R.id.checkbox)).performClick();
        assertTrue(new AdPrefs(onboarding).isConfidential());
        onboarding.findViewById(R.id.button_complete).performClick();
        returnResult(splash, onboarding);
        assertEquals(3, prefs().getInt("onboarding_id", 0));

        Activity create = app.runUntil(PinCodeActivity.class, 20000);
        assertTrue(create instanceof PinCodeActivity);
        // The first entry switches the title to the repeat prompt; the mismatched 1111 shows
        // pin_not_equal and leaves the screen open, and the matching 1234 lets it finish.
        type(create, "1234");
        assertEquals(create.getString(R.string.repeat_pin_title), ((TextView) create.findViewById(R.id.pin_title)).getText().toString());
        type(create, "1111");
        assertEquals(create.getString(R.string.pin_not_equal), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        type(create, "1234");
        returnResult(splash, create);
        assertTrue(app.runUntil(MainMenuActivity.class, 20000) instanceof MainMenuActivity);
        String stored = prefs().getString("pin", null);
        // The stored value is the lowercase hex MD5 of the lowercase hex MD5 of "1234".
        assertEquals(md5(md5("1234")), stored);
    }

    /** Completed onboarding shows its loading text for 300 ms; a rotation in that time destroys the screen it would close. */
    @Test
    public void rotatingTheOnboardingWhileItsLoadingTextShows() throws Exception {
        server = serverWith("\"data\": {", "\"data\": {" + ONBOARDING.replace("\"pages", "\"text_loading\": \"Loading\", \"pages"));
        AppRunner app = new AppRunner();
        app.launch();
        Activity onboarding = app.runUntil(HostActivity.class, 20000);
        ((CheckBox) onboarding.findViewById(R.id.checkbox)).performClick();
        onboarding.findViewById(R.id.button_complete).performClick();
        // Right after Complete, the onboarding is torn down as a rotation would do, then 300 ms of
        // main-looper time pass; the delayed close must neither throw nor finish the destroyed
        // activity.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(onboarding);
        instrumentation.callActivityOnStop(onboarding);
        instrumentation.callActivityOnDestroy(onboarding);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(onboarding.isFinishing());
    }

    @Test
    public void nextStartEnterPinRefusesAWrongPinAndLetsTheRightOneThrough() throws Exception {
        server = serverWith("\"data\": {", "\"data\": {" + ONBOARDING, "\"show_pin_first_time\": false", "\"show_pin_first_time\": true");
        // onboarding_id 3 equals the served version, so onboarding is skipped and the stored PIN
        // is asked for straight away.
        prefs().edit().putString("pin", md5(md5("1234"))).putBoolean("pin_init_show", true).putInt("onboarding_id", 3).commit();
        AppRunner next = new AppRunner();
        Activity splash = next.launch();
        Activity enter = next.runUntil(PinCodeActivity.class, 20000);
        assertTrue(enter instanceof PinCodeActivity);
        type(enter, "9999");
        assertFalse(enter.isFinishing());
        // A wrong PIN keeps the screen open and shows wrong_pin.
        assertEquals(enter.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        type(enter, "1234");
        returnResult(splash, enter);
        Activity menu = next.runUntil(MainMenuActivity.class, 20000);
        assertTrue(next.describe(), menu instanceof MainMenuActivity);
    }

    /** With a PIN stored, the start asks for it; the right one leads to the main menu. */
    public static Activity startToMenuWithPin() throws Exception {
        // No onboarding_id is seeded, so callers must serve a config without the onboarding block.
        prefs().edit().putString("pin", md5(md5("1234"))).putBoolean("pin_init_show", true).commit();
        AppRunner app = new AppRunner();
        Activity splash = app.launch();
        Activity enter = app.runUntil(PinCodeActivity.class, 20000);
        type(enter, "1234");
        returnResult(splash, enter);
        Activity menu = app.runUntil(MainMenuActivity.class, 20000);
        assertTrue(app.describe(), menu instanceof MainMenuActivity);
        return menu;
    }

    public static void openDrawerItem(Activity menu, String title) {
        Menu items = menu.<NavigationView>findViewById(R.id.nav_view).getMenu();
        for (int i = 0; i < items.size(); i++) {
            // Titles are CharSequences, hence contentEquals. Every matching item is triggered, and
            // a title with no match does nothing, so a misspelt title only shows up as a later
            // failure.
            if (title.contentEquals(items.getItem(i).getTitle())) {
                items.performIdentifierAction(items.getItem(i).getItemId(), 0);
            }
        }
        // Idling runs the work the drawer action posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forgotClearsThePinAndTheSavedLogins() throws Exception {
        server = serverWith();
        prefs().edit().putString("pin", md5(md5("1234"))).putBoolean("pin_init_show", true).commit();
        // A saved entry in "onboard_store" is seeded so that the test can observe forgot removing
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("onboard_store", Context.MODE_PRIVATE).edit().putString("sites", "{}").commit();
        AppRunner app = new AppRunner();
        app.launch();
        Activity enter = app.runUntil(PinCodeActivity.class, 20000);
        enter.findViewById(R.id.pin_pad_forgot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enter.isFinishing());
        // Forgot finishes the PIN screen with RESULT_OK and leaves no stored PIN.
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());
        assertFalse(prefs().getString("pin", "").length() > 0);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("onboard_store", Context.MODE_PRIVATE).contains("sites"));
    }

    @Test
    public void settingsSwitchTurnsThePinOff() throws Exception {
        server = serverWith();
        Activity menu = startToMenuWithPin();
        openDrawerItem(menu, "PIN code");
        CompoundButton pinSwitch = menu.findViewById(R.id.pin_switch);
        assertTrue(pinSwitch.isChecked());
        pinSwitch.performClick();
        assertFalse(pinSwitch.isChecked());
        // Switching off removes the stored PIN immediately.
        assertFalse(prefs().getString("pin", "").length() > 0);
    }

    @Test
    public void lockAsksForThePinOnlyAfterAPauseLongerThanTheTimeout() throws Exception {
        server = serverWith();
        Activity menu = startToMenuWithPin();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        instrumentation.callActivityOnPause(menu);
        // A pause followed at once by a resume must start no activity.
        instrumentation.callActivityOnResume(menu);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        instrumentation.callActivityOnPause(menu);
        int timeout = menu.getResources().getInteger(R.integer.pin_lock_timeout);
        // Rewinds the static lastPauseTime to the timeout plus one second ago, so the next resume
        // sees a longer gap without waiting.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastPauseTime", System.currentTimeMillis() - timeout - 1000);
        instrumentation.callActivityOnResume(menu);
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), lock.getComponent().getClassName());
        // The lock intent must carry the ENTER_PIN mode code under the PIN screen's state extra.
        assertEquals(PinCodePresenter.PinMode.ENTER_PIN.getCode(), lock.getIntExtra(PinCodeActivity.IntentFactory.getExtraStateKey(), -1));
    }

    @Test
    public void leavingTheOnboardingClosesTheApp() throws Exception {
        server = serverWith("\"data\": {", "\"data\": {" + ONBOARDING);
        AppRunner app = new AppRunner();
        Activity splash = app.launch();
        Activity onboarding = app.runUntil(HostActivity.class, 20000);
        // Backing out of onboarding must finish the splash, record no onboarding_id and never
        // reach the menu, with the short 2 s limit keeping the negative check fast.
        onboarding.onBackPressed();
        returnResult(splash, onboarding);
        assertTrue(splash.isFinishing());
        assertFalse(prefs().contains("onboarding_id"));
        assertFalse(app.runUntil(MainMenuActivity.class, 2000) instanceof MainMenuActivity);
    }

    @Test
    public void onboardingIsNotShownForANewVersionWithoutShowOnUpdate() throws Exception {
        // The replace flips show_on_update to false; the stored id 2 is older than the served 3,
        // yet the start must go straight to the menu.
        server = serverWith("\"data\": {", "\"data\": {" + ONBOARDING.replace("true, \"pages", "false, \"pages"));
        prefs().edit().putInt("onboarding_id", 2).commit();
        assertTrue(AppRunner.startUntil(MainMenuActivity.class) instanceof MainMenuActivity);
    }

    @Test
    public void onboardingShowsAgainForANewVersionWithShowOnUpdate() throws Exception {
        server = serverWith("\"data\": {", "\"data\": {" + ONBOARDING);
        // The same older id with show_on_update true brings the onboarding back.
        prefs().edit().putInt("onboarding_id", 2).commit();
        assertTrue(AppRunner.startUntil(HostActivity.class) instanceof HostActivity);
    }

    /**
     * Formatter treats a negative byte as unsigned with %02x, so each of the 16 digest bytes gives
     * exactly two lowercase hex digits, 32 characters in all.
     */
    public static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
