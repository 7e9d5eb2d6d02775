/*
 * An end-to-end test of campaign tasks against the stub AppServer. A Play Store install referrer
 * service is registered before the app starts, so the referrer is read at start and stored. The
 * test opens the Mining screen and changes the wallet balance. It then checks that the server's
 * campaign task named rich is not reported at 4999 and is reported exactly once after 5000, with
 * the click value taken from the referrer.
 */
package my.tourism.campaign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.gson.JsonParser;

import java.util.Collections;

import my.tourism.app.TourismApplication;
import my.tourism.miner.MinerStorage;
import my.tourism.mining.control.MinerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

/**
 * J16 campaign tasks: the install referrer that the Play Store's referrer service gives at start is
 * stored as JSON and names the campaign, a screen's pause starts the campaign manager, and a task
 * whose condition becomes true after a balance change is reported to its URL once.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTaskTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void taskMetByABalanceChangeIsSentToItsUrl() throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        // This must come before start, because the referrer is read when the app starts.
        playStoreGivesReferrer("acn=summer&acn1=c42");
        MinerApp app = new MinerApp().start();
        // Parsed JSON is compared, so key order and spacing do not matter: acn is the campaign
        // name and acn1, c42, is the click value that appears in the task URL.
        assertEquals(JsonParser.parseString("{\"acn\":\"summer\",\"acn1\":\"c42\"}"), JsonParser.parseString(
                ((TourismApplication) app.menu.getApplication()).getPreferences().getReferer()));
        app.open("Mining");
        MinerApp.settle();
        MinerStorage wallet = MinerApp.wallet();

        wallet.setBalance(4999L);
        MinerApp.settle();
        assertEquals(Collections.emptyList(), server.referrals.completedTasks);
        wallet.setBalance(5000L);
        MinerApp.settle();
        // The balance goes past 5000 a second time and the screen changes, yet only one report is
        // expected.
        wallet.setBalance(6000L);
        // The report is checked only after this switch away from the Mining screen.
        app.open("Referrals");
        MinerApp.settle();
        assertEquals(Collections.singletonList("name=rich&click=c42"), server.referrals.completedTasks);
    }

    /** Installs the Play Store with its install referrer service, as a device has it, giving this referrer. */
    private static void playStoreGivesReferrer(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        // The service must be registered as an installed package, as a service component and with
        // an intent filter for the bind action; then a bind with that intent is answered by the
        // stub below.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", referrer);
                        return details;
                    }
                });
    }
}
