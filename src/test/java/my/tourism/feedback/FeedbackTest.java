/*
 * Tests the path from the rating dialog to the server. The test seeds rating_prefs with 5 sessions
 * so that the dialog is shown at start, then gives a 2-star rating and confirms. That opens
 * FeedbackFragment with the rating carried over; the test types a message and sends it. Then it
 * waits in real time until FeedbackRoutes has recorded the request.
 */
package my.tourism.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Map;

import cloud.money.server.mining.R;
import my.tourism.navigation.AppSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.FeedbackRoutes;

/** J22 feedback: a rating from the rating dialog reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private final AppSession session = new AppSession();

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void lowRatingFromTheRatingDialogReachesTheServer() throws Exception {
        // commit writes synchronously, so the count is stored before start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("rating_prefs", Context.MODE_PRIVATE)
                .edit().putInt("sessions", 5).commit();
        session.start();
        // The latest dialog after start is expected to be the rating dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.<RatingBar>findViewById(R.id.ratingBar).setRating(2f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity form = session.settle();
        assertTrue(form.getFragmentManager().findFragmentById(R.id.container) instanceof FeedbackFragment);
        assertEquals(2f, form.<RatingBar>findViewById(R.id.ratingBar).getRating(), 0f);
        form.<EditText>findViewById(R.id.feedback_message_editText).setText("Too slow");
        form.findViewById(R.id.feedback_send_button).performClick();

        // The wait is bounded to 10 s of real time; exactly one request is expected, so a second
        // send would fail.
        long end = System.currentTimeMillis() + 10000;
        while (FeedbackRoutes.received("/rate-app.php").isEmpty() && System.currentTimeMillis() < end) {
            session.settle();
        }
        List<Map<String, String>> ratings = FeedbackRoutes.received("/rate-app.php");
        assertEquals(1, ratings.size());
        // The rating arrives as the float's text, "2.0".
        assertEquals("2.0", ratings.get(0).get("rating"));
        assertEquals("Too slow", ratings.get(0).get("comment"));
    }
}
