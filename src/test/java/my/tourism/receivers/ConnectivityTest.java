package my.tourism.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import my.tourism.AppRunner;
import my.tourism.ui.main_menu_screen.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import rx.Subscription;
import stubs.server.AppServer;

/** Connectivity: the registered receiver publishes each change to the resumed fragment's subscription. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aConnectivityChangeReachesTheResumedFragment() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        Activity activity = AppRunner.startUntil(MainMenuActivity.class);
        assertTrue(activity instanceof MainMenuActivity);
        // The shown fragment subscribes in onResume.
        assertTrue(ConnectivityReceiver.Companion.getConnectivitySubject().hasObservers());

        List<Boolean> seen = new ArrayList<>();
        Subscription subscription = ConnectivityReceiver.Companion.getConnectivitySubject().subscribe(seen::add);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        subscription.unsubscribe();
        assertEquals(1, seen.size());
        assertFalse(seen.get(0));

    }
}
