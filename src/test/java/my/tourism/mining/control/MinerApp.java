/*
 * Test helper that starts the app through AppRunner, waiting up to 20 s for MainMenuActivity, and
 * keeps that activity in menu. open needs start to have run first. The static helpers advance the
 * paused main looper (idle), mix real sleeps with looper time (settle), walk view trees (find,
 * collect) and click list rows after forcing a layout.
 */
package my.tourism.mining.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.miner.MinerStorage;
import my.tourism.ui.main_menu_screen.MainMenuActivity;

import org.robolectric.shadows.ShadowToast;

/** Starts the app to its main menu and opens the miner screens the way the drawer does. */
public final class MinerApp {
    public final AppRunner runner = new AppRunner();
    public Activity menu;

    public MinerApp start() throws Exception {
        runner.launch();
        menu = runner.runUntil(MainMenuActivity.class, 20000);
        return this;
    }

    /** Clicks the drawer item with this title and returns the shown screen's root view. */
    public View open(String title) {
        Menu items = menu.<NavigationView>findViewById(R.id.nav_view).getMenu();
        for (int i = 0; i < items.size(); i++) {
            // Titles are CharSequence, hence contentEquals; every item with the title is
            // triggered, not just the first.
            if (title.contentEquals(items.getItem(i).getTitle())) {
                items.performIdentifierAction(items.getItem(i).getItemId(), 0);
            }
        }
        // 300 ms of looper time lets the fragment change run; the container's fragment is expected
        // to exist, otherwise this throws.
        idle(300);
        return menu.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    public static void idle(long ms) {
        // idleFor moves the looper's clock forward and runs the tasks that fall due; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background requests answer: real time passes while the main looper runs. */
    public static void settle() throws InterruptedException {
        // Each round sleeps 100 ms of real time for background threads and then runs 100 ms of
        // looper time, about 1.5 s in total.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            idle(100);
        }
    }

    public static MinerStorage wallet() {
        // A new MiningDependencies is built on every call; the tests treat the returned storage as
        // the app's wallet.
        return new MiningDependencies().getWallet();
    }

    /** Clicks the list row at the position, laying the list out first. */
    public static void clickRow(View root, int position) {
        RecyclerView list = find(root, RecyclerView.class);
        // A RecyclerView has no rows until it is measured and laid out; at 1080 by 1920 the row at
        // the position must be bound, otherwise findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(1000);
    }

    /** Clicks the list row that shows the text. */
    public static void clickRow(View root, String text) {
        RecyclerView list = find(root, RecyclerView.class);
        // The taller 4000 px layout binds more rows; only laid-out children are searched, and the
        // text must equal a TextView's text exactly.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                list.getChildAt(i).performClick();
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search that checks the view itself before its children; it returns null when
     * nothing matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast, plain or with a custom view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a custom view shows its text in R.id.text; otherwise the shadow's plain
        // text is used.
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
