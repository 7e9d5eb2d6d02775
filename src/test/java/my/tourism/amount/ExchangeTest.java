/*
 * Job tests for the exchange flow in the full app with AppServer stub data. openAmountScreen uses
 * the drawer, the two currency lists and the toolbar search to pick a pair, then follows to the
 * amount screen, a HostActivity. The tests type into its fields and use await until the UI reacts.
 * The stub rate puts 1 input at 500 LTC, which the estimates and the history are checked against.
 * menu is kept so its drawer can be used again after later screens open on top.
 */
package my.tourism.amount;

import static my.tourism.task.main.TaskMainTest.await;
import static my.tourism.ui.settings.pin_code.PinCodeTest.openDrawerItem;
import static my.tourism.ui.settings.pin_code.PinCodeTest.serverWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.mining.control.MinerApp;
import my.tourism.exchange.model.SavedWallet;
import my.tourism.exchange.model.SavedWalletRepository;
import my.tourism.ui.base.HostActivity;
import my.tourism.ui.main_menu_screen.MainMenuActivity;
import my.tourism.wallet.storage.WalletStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/** J17: pick a pair, type an amount, see the stub's estimate, be refused out of limits or without address, pay, see the history. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    /**
     * Address typed into the wallet field; the tests expect the app to accept it for LTC.
     */
    private static final String LTC_ADDRESS = "LbTjMGN7gELw4KbeyQf6cTCq859hD18guE";
    private AppServer server;
    /**
     * One runner per test, so menu and the later screens come from the same run.
     */
    private final AppRunner app = new AppRunner();
    private Activity menu;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    /** Opens the exchange item, picks BTC -> LTC and goes on to the amount screen. */
    private Activity openAmountScreen() throws Exception {
        // With no replacements, the stub data is served unchanged.
        server = serverWith();
        app.launch();
        menu = app.runUntil(MainMenuActivity.class, 20000);
        openDrawerItem(menu, "Exchange");
        RecyclerView outputs = menu.findViewById(R.id.output_recyclerView);
        // Waits for all three output currencies before clicking.
        await(() -> outputs.getAdapter() != null && outputs.getAdapter().getItemCount() == 3);
        // Row 0 of the input list is the picked input currency.
        MinerApp.clickRow(menu.findViewById(R.id.input_recyclerView), 0);
        MenuItem search = menu.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("lite", false);
        await(() -> outputs.getAdapter().getItemCount() == 1);
        MinerApp.clickRow(outputs, 0);
        await(() -> outputs.getAdapter().getItemCount() == 3);
        // Waits for the chosen output's text so the next button acts on the chosen pair.
        await(() -> text(menu, R.id.cur_to_textView).equals("500000 LTC"));
        menu.findViewById(R.id.next_button).performClick();
        return app.runUntil(HostActivity.class, 5000);
    }

    @Test
    public void pairAmountAddressPaymentAndHistory() throws Exception {
        Activity amount = openAmountScreen();
        EditText amountEdit = amount.findViewById(R.id.amount_editText);
        EditText address = amount.findViewById(R.id.wallet_editText);
        amountEdit.setText("1");
        // 1 at the stub rate gives 500 LTC.
        await(() -> text(amount, R.id.rate_textView).equals("500 LTC"));
        // Without an address the warning shows and next stays hidden.
        assertEquals(View.VISIBLE, amount.findViewById(R.id.warning_button).getVisibility());
        assertTrue(amount.findViewById(R.id.next_button).getVisibility() != View.VISIBLE);

        address.setText(LTC_ADDRESS);
        await(() -> amount.findViewById(R.id.next_button).getVisibility() == View.VISIBLE);
        // 3 is above the limit of 2, so next hides; back at 1 it returns.
        amountEdit.setText("3");
        await(() -> amount.findViewById(R.id.next_button).getVisibility() != View.VISIBLE);
        amountEdit.setText("1");
        await(() -> amount.findViewById(R.id.next_button).getVisibility() == View.VISIBLE);
        // Clearing the address also hides next.
        address.setText("");
        await(() -> amount.findViewById(R.id.next_button).getVisibility() != View.VISIBLE);
        address.setText(LTC_ADDRESS);
        await(() -> amount.findViewById(R.id.next_button).getVisibility() == View.VISIBLE);

        amount.findViewById(R.id.next_button).performClick();
        // Waits until the click has queued the payment screen before runUntil builds it.
        await(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity payment = app.runUntil(HostActivity.class, 5000);
        // The payment screen is a new HostActivity, not the amount screen.
        assertTrue(payment != amount);

        openDrawerItem(menu, "History");
        RecyclerView history = menu.findViewById(R.id.recyclerView);
        await(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        // Measured and laid out by hand so a view holder exists for position 0.
        history.measure(0, 0);
        history.layout(0, 0, 2000, 2000);
        View row = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("btc", ((TextView) row.findViewById(R.id.cur_in_textView)).getText().toString());
        // The exchange of 1 is recorded with input btc in lower case and 500 out.
        assertEquals("500", ((TextView) row.findViewById(R.id.amount_out_textView)).getText().toString());
    }

    @Test
    public void amountLimitsAreInclusiveAndTheEstimateFollowsTheLastTypedAmount() throws Exception {
        Activity amount = openAmountScreen();
        EditText amountEdit = amount.findViewById(R.id.amount_editText);
        int valid = amount.getResources().getColor(R.color.text_color_valid);
        int error = amount.getResources().getColor(R.color.text_color_error);
        amountEdit.setText(".");
        assertEquals("a lone point reads as zero", "0.", amountEdit.getText().toString());
        // The limits are 0.05 to 2 inclusive: 0.04 and 2.01 get the error colour and 0.05 and 2
        // the valid one, checked synchronously right after setText.
        String[] typed = {"0.04", "0.05", "2", "2.01"};
        int[] colours = {error, valid, valid, error};
        for (int i = 0; i < typed.length; i++) {
            amountEdit.setText(typed[i]);
            assertEquals(typed[i], colours[i], amountEdit.getCurrentTextColor());
        }
        // Two amounts in a row: the estimate is cleared at once, and its first answer is 1000 LTC
        // for 2, not 500 LTC for the earlier 1.
        amountEdit.setText("1");
        amountEdit.setText("2");
        assertEquals("", text(amount, R.id.rate_textView));
        await(() -> !text(amount, R.id.rate_textView).isEmpty());
        assertEquals("1000 LTC", text(amount, R.id.rate_textView));
    }

    @Test
    public void savedWalletsMatchTheOutputCurrencyWhateverItsCase() {
        SavedWalletRepository wallets = new SavedWalletRepository(new WalletStore(RuntimeEnvironment.getApplication()));
        wallets.addWallet("ltc", LTC_ADDRESS, "mine");
        // A wallet of another currency, which the filter must leave out.
        wallets.addWallet("eth", "0x0000000000000000000000000000000000000000", null);
        List<String> found = new ArrayList<>();
        // The filter gets upper-case LTC while the wallet was saved as ltc. A second WalletStore
        // on the same application reads back the wallets added through the first.
        for (SavedWallet wallet : wallets.filterWallets("LTC", new WalletStore(RuntimeEnvironment.getApplication()).getWallets())) {
            found.add(wallet.getAddress());
        }
        assertEquals(List.of(LTC_ADDRESS), found);
    }
}
