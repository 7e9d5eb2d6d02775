/*
 * Follows a promotion from the drawer list into its details screen and on to a contact message.
 * The details screen is checked for its texts, the week-days view and a dial intent from its phone
 * number. Its "Ask us" button opens a FeedbackFragment form, which is filled in, sent and
 * confirmed in a dialog. The test then polls FeedbackRoutes until the server has received the form
 * and checks the fields it got.
 */
package my.tourism.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import cloud.money.server.mining.R;
import my.tourism.feedback.FeedbackFragment;
import my.tourism.navigation.AppSession;
import my.tourism.navigation.NavigationTestViews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.FeedbackRoutes;

/** J22 promotions: a row's details and the contact message sent from its feedback button. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * Each test gets a new session, and stop shuts its server afterwards.
     */
    private final AppSession session = new AppSession();

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void promotionDetailsSendAContactMessageToTheServer() throws Exception {
        Activity menu = session.openDrawerItem(session.start(), "Promotions");
        RecyclerView list = menu.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
        // Measured with spec 0 and laid out to 1000x2000 so the RecyclerView binds its rows before
        // the promotion row is searched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        NavigationTestViews.click(NavigationTestViews.viewWithText(list, "Server promotion"));
        Activity details = session.settle();
        assertTrue(details.getFragmentManager().findFragmentById(R.id.container) instanceof PromotionDetailsFragment);
        View root = details.getWindow().getDecorView();
        // Each text must be on a shown TextView somewhere in the details window, and the text
        // itself is the failure message.
        for (String text : new String[]{"Half price on Mondays", "10:00 - 18:00", "01.12.2026 - 31.12.2026", "Details of the promotion"}) {
            assertNotNull(text, NavigationTestViews.viewWithText(root, text));
        }
        assertTrue(root.findViewById(R.id.action_week_days_view).isShown());

        // Clicking the phone number leaves the app with ACTION_DIAL and a tel: URI, read from the
        // shadow application.
        NavigationTestViews.click(NavigationTestViews.viewWithText(root, "+10000000000"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+10000000000", dial.getDataString());

        NavigationTestViews.click(NavigationTestViews.viewWithText(root, "Ask us"));
        Activity form = session.settle();
        assertTrue(form.getFragmentManager().findFragmentById(R.id.container) instanceof FeedbackFragment);
        // The message field is hidden on this form, so only name, email and phone are filled in.
        assertTrue(!form.findViewById(R.id.feedback_message_editText).isShown());
        form.<EditText>findViewById(R.id.feedback_name_editText).setText("Ann");
        form.<EditText>findViewById(R.id.feedback_email_editText).setText("ann@example.com");
        form.<EditText>findViewById(R.id.feedback_phone_editText).setText("123");
        form.findViewById(R.id.feedback_send_button).performClick();
        // Settling lets the confirmation dialog appear before its positive button is clicked.
        session.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The request may reach the server after the click returns, so the loop settles until
        // "/mymail.php" has a request or 10000 ms pass.
        long end = System.currentTimeMillis() + 10000;
        while (FeedbackRoutes.received("/mymail.php").isEmpty() && System.currentTimeMillis() < end) {
            session.settle();
        }
        List<Map<String, String>> mails = FeedbackRoutes.received("/mymail.php");
        // Exactly one request must arrive, carrying the typed name and email, an actionid of "7"
        // and the promotion's row title as its comment.
        assertEquals(1, mails.size());
        assertEquals("Ann", mails.get(0).get("name"));
        assertEquals("ann@example.com", mails.get(0).get("email"));
        assertEquals("7", mails.get(0).get("actionid"));
        assertEquals("Server promotion", mails.get(0).get("comment"));
    }
}
