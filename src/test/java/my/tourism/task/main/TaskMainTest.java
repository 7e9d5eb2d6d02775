/*
 * Checks the task section from login to completed offers and the promo code, using helpers shared
 * with PinCodeTest to open the drawer item and return activity results. openTasks starts a stub
 * server, can overwrite its task settings, launches the app and opens Tasks. await, which the
 * helpers depend on, advances the looper and sleeps until a condition holds, because the task API
 * answers on another thread. Balance checks read the toolbar title of the fragment in the
 * container. openOfferList and completeOffer move through the offers screen and the web screen of
 * one offer, and the last test checks PromoCodeParser directly.
 */
package my.tourism.task.main;

import static my.tourism.ui.settings.pin_code.PinCodeTest.openDrawerItem;
import static my.tourism.ui.settings.pin_code.PinCodeTest.returnResult;
import static my.tourism.ui.settings.pin_code.PinCodeTest.serverWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.InputStream;
import java.net.URL;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.mining.control.MinerApp;
import my.tourism.promocode.PromoCodeParser;
import my.tourism.ui.base.HostActivity;
import my.tourism.ui.main_menu_screen.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.AppServer;

/** J18: task login, balance, offers (refresh, complete, review then complete) and the promo code. */
@RunWith(RobolectricTestRunner.class)
public class TaskMainTest {
    /**
     * The field stays null in tests that never call openTasks, which is why the After hook checks
     * for null.
     */
    private AppServer server;
    private final AppRunner app = new AppRunner();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the looper until the condition holds (the task API answers on another thread). */
    public static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // Runs at most 300 rounds, each advancing the looper 100 ms and sleeping 30 ms of real
        // time. The final assert then fails if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            MinerApp.idle(100);
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static String title(Activity activity) {
        View screen = activity.getFragmentManager().findFragmentById(R.id.container).getView();
        CharSequence title = screen.<Toolbar>findViewById(R.id.toolbar).getTitle();
        // A null toolbar title reads as an empty string, so the equals checks never throw.
        return title == null ? "" : title.toString();
    }

    private Activity openTasks(String settings) throws Exception {
        server = serverWith();
        if (settings != null) {
            // The settings file is written before launch, so the app reads it on its first task
            // request.
            java.nio.file.Files.write(dataDirOf(server).resolve("task/settings.json"), settings.getBytes());
        }
        app.launch();
        Activity menu = app.runUntil(MainMenuActivity.class, 20000);
        openDrawerItem(menu, "Tasks");
        return menu;
    }

    private static java.nio.file.Path dataDirOf(AppServer server) {
        // The server's data folder is read from its private dataDir field through reflection.
        return ((java.io.File) ReflectionHelpers.getField(server, "dataDir")).toPath();
    }

    private Activity openOfferList(Activity menu) throws Exception {
        await(() -> menu.findViewById(R.id.show_offers_button).getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.show_offers_button).performClick();
        Activity offers = app.runUntil(HostActivity.class, 5000);
        RecyclerView list = offers.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Every list load that the menu and this screen started answers now: a later one would undo the next step.
        MinerApp.settle();
        return offers;
    }

    private void completeOffer(Activity offers, int position) throws Exception {
        MinerApp.clickRow(offers.findViewById(R.id.recyclerView), position);
        Activity web = app.runUntil(HostActivity.class, 5000);
        // The offer opens a second HostActivity, and it must not be the offers screen.
        assertTrue(web != offers);
        // The web screen is kept open for 6000 ms of looper time before it is closed.
        MinerApp.idle(6000);
        web.finish();
        // Passes the web screen's result back to the offers screen, as finishing would on a
        // device.
        returnResult(offers, web);
    }

    @Test
    public void userLogsInSeesBalanceRefreshesOffersAndCompletesOne() throws Exception {
        Activity menu = openTasks(null);
        await(() -> title(menu).equals("Баланс: 0.00 р"));
        Activity offers = openOfferList(menu);
        RecyclerView list = offers.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = offers.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        assertTrue(refresh.isRefreshing());
        await(() -> !refresh.isRefreshing());

        completeOffer(offers, 0);
        // Completing one of the three offers raises the balance to 2.50, removes the offer from
        // the list, and updates the menu title too.
        await(() -> title(offers).equals("Баланс: 2.50 р"));
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Баланс: 2.50 р", title(menu));
    }

    @Test
    public void reviewedOfferLosesItsTimerAndCanThenBeCompleted() throws Exception {
        Activity menu = openTasks(null);
        Activity offers = openOfferList(menu);
        View review = offers.findViewById(R.id.review_button);
        assertEquals(View.VISIBLE, review.getVisibility());
        review.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MinerApp.idle(0);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());
        await(() -> review.getVisibility() == View.GONE);

        // The offer at position 2 is the one under the review button that was just hidden, and
        // completing it brings the balance to 5.00.
        completeOffer(offers, 2);
        await(() -> title(offers).equals("Баланс: 5.00 р"));
    }

    @Test
    public void promoCodeOfAnotherUserIsAppliedAndBadCodesAreRefused() throws Exception {
        // These settings show the offer list on the main screen and enable the promo code button.
        Activity menu = openTasks("{\"offers_on_main_screen\": \"list\", \"use_ref\": true}");
        await(() -> title(menu).startsWith("Баланс"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.offer_list).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.show_offers_button).getVisibility());
        long friend;
        // Logging in as "friend" on the stub server returns that user's numeric id, and a valid
        // code for it is 321 times that id.
        try (InputStream in = new URL(server.getUrl() + "login.php?email=friend").openStream()) {
            friend = com.google.gson.JsonParser.parseString(new String(in.readAllBytes())).getAsJsonObject().get("id").getAsLong();
        }
        menu.findViewById(R.id.ref_input_button).performClick();
        Activity promo = app.runUntil(HostActivity.class, 5000);
        EditText code = promo.findViewById(R.id.promo_edittext);

        code.setText("100");
        promo.findViewById(R.id.send_button).performClick();
        assertEquals("Неверный код! Попробуйте использовать другой", MinerApp.toast());
        // The refusal happens without a request, so the progress bar never shows.
        assertEquals(View.GONE, promo.findViewById(R.id.progressBar).getVisibility());
        // This code is well formed but belongs to the id below the friend's. For example, friend 5
        // gives 1284, which is 321 × 4, and it is refused.
        code.setText(String.valueOf(321 * (friend - 1)));
        promo.findViewById(R.id.send_button).performClick();
        assertEquals("Неверный код! Попробуйте использовать другой", MinerApp.toast());

        // 321 × friend is the friend's own code, and it closes the promo screen.
        code.setText(String.valueOf(321 * friend));
        promo.findViewById(R.id.send_button).performClick();
        await(promo::isFinishing);
        assertEquals("Код успешно применен", MinerApp.toast());
        await(() -> menu.findViewById(R.id.ref_input_button).getVisibility() == View.GONE);
    }

    @Test
    public void promoCodeParserTakesOnlyPositiveMultiplesOf321() {
        // The parser trims the text and divides by 321, so " 642 " gives 2. Zero, negative
        // numbers, values that are not multiples of 321 and non-numeric text all give null.
        assertEquals(Long.valueOf(2), PromoCodeParser.Companion.parse(" 642 "));
        assertNull(PromoCodeParser.Companion.parse("0"));
        assertNull(PromoCodeParser.Companion.parse("-321"));
        assertNull(PromoCodeParser.Companion.parse("320"));
        assertNull(PromoCodeParser.Companion.parse("abc"));
    }
}
