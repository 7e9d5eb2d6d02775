/*
 * Test driver shared by the start-up and job tests. launch builds SplashActivity through its
 * lifecycle, and runUntil then advances the main looper in 100 ms steps and builds each activity
 * the app asked to start. describe and latestDialogText turn what is on screen into plain text for
 * asserts and printing. The field current always holds the activity built last, so describe needs
 * launch or runUntil to have run first.
 */
package my.tourism;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import my.tourism.ui.splash_screen.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as Android would under Robolectric: starts the launcher activity, lets the main
 * looper run, and starts each activity that the app starts, until the wanted one is shown.
 */
public final class AppRunner {
    /**
     * Package-private so tests in this package can read it; null until launch.
     */
    Activity current;

    public Activity launch() {
        // setup drives create, start, resume and visible, so the splash screen runs as after a
        // real launch.
        current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return current;
    }

    /** Runs the looper and follows started activities until one of the class is resumed or time runs out. */
    public Activity runUntil(Class<? extends Activity> wanted, long timeoutMs) throws Exception {
        // The deadline is real time, while each pass also moves the looper clock 100 ms ahead, so
        // delayed posts in the app fire sooner than the deadline passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Starts requested by the app are only queued by the shadow application; taking one
            // per pass and building it here is what makes them live activities.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The component's class is resolved by name; a name that is not an Activity makes
                // asSubclass throw out of runUntil.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            }
            // The looper is drained once more so work posted during the activity's setup has run
            // before the caller inspects it.
            if (wanted != null && wanted.isInstance(current)) {
                shadowOf(Looper.getMainLooper()).idle();
                return current;
            }
            // Any shown dialog also ends the wait and returns whatever activity is current, so
            // callers check the type they get back; with wanted null only the timeout ends the
            // loop.
            if (wanted != null && latestDialogText() != null) {
                return current;
            }
            Thread.sleep(20);
        }
        // On timeout the last built activity is returned, not null.
        return current;
    }

    public static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        // For example, a title and a button give "Title | OK"; a dialog without texts gives an
        // empty string, which still counts as shown.
        return String.join(" | ", texts);
    }

    /** Launches the app and runs it until an activity of the class shows, or a dialog, or 20 s pass. */
    public static Activity startUntil(Class<? extends Activity> wanted) throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        return runner.runUntil(wanted, 20000);
    }

    /** The activity, its fragments and the texts a person sees on it. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        out.append("Activity: ").append(current.getClass().getName()).append('\n');
        // Only fragments of the platform fragment manager placed in the container view are
        // reported.
        if (current.getFragmentManager().findFragmentById(cloud.money.server.mining.R.id.container) != null) {
            out.append("Fragment: ")
                    .append(current.getFragmentManager().findFragmentById(cloud.money.server.mining.R.id.container).getClass().getName())
                    .append('\n');
        }
        List<String> texts = new ArrayList<>();
        collectTexts(current.getWindow().getDecorView(), texts);
        out.append("Texts: ").append(texts).append('\n');
        String dialog = latestDialogText();
        if (dialog != null) {
            out.append("Dialog: ").append(dialog).append('\n');
        }
        return out.toString();
    }

    static void collectTexts(View view, List<String> texts) {
        // The drawer is reported by its menu titles before any visibility check, so its items are
        // listed even while it is closed, and its child views are not visited.
        if (view instanceof NavigationView) {
            Menu menu = ((NavigationView) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                texts.add("drawer:" + menu.getItem(i).getTitle());
            }
            return;
        }
        // A view that is not visible is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; texts come in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
