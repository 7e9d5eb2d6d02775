/*
 * Checks that a connectivity broadcast reaches both the receiver's Rx subject and the mining
 * screen. The test opens the Mining screen, subscribes to the subject, sets the shadow
 * ConnectivityManager's active network to disconnected, and broadcasts CONNECTIVITY_ACTION. After
 * the main looper idles, exactly one offline value must have been published and the screen's day
 * label must be hidden.
 */
package my.tourism.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import my.tourism.mining.control.MinerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import rx.Subscription;
import stubs.server.AppServer;

/** Connectivity: the registered receiver publishes each change, and the shown fragment reacts to it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aConnectivityChangeRefreshesTheShownFragment() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        MinerApp app = new MinerApp().start();
        View mining = app.open("Mining");
        // The label is looked up before the change, so its visibility can be read again
        // afterwards.
        View day = mining.findViewWithTag("day");

        List<Boolean> seen = new ArrayList<>();
        // The subscription is made before the broadcast so the value is captured, and it is ended
        // before the asserts so that later emissions cannot change the list.
        Subscription subscription = ConnectivityReceiver.Companion.getConnectivitySubject().subscribe(seen::add);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver reads this network info when it handles the broadcast, so it reports the
        // device as offline.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the looper delivers the broadcast and runs the fragment's reaction that was
        // posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        subscription.unsubscribe();
        assertEquals(1, seen.size());
        assertFalse(seen.get(0));
        // MiningFragment.onConnectivityChanged hides the day label while offline.
        assertEquals(View.GONE, day.getVisibility());
    }
}
