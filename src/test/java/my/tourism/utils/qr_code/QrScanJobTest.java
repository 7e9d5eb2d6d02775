/*
 * Robolectric tests of the stats screen's scan button, run against an AppServer started on its
 * default port. pressScan starts the server and the app, opens a HostActivity for the stats
 * fragment, clicks scan and returns the started-for-result request. Each test then answers that
 * request either with a camera frame through scanInCameraFrame or with a picked PNG through
 * receiveResult. assertOpenedFor then polls the application's started activities for a
 * HostActivity whose extras contain the scanned text. pressScan must run first, since it sets code
 * and empties the started-activity queue.
 */
package my.tourism.utils.qr_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.config2.ProgressCode;
import my.tourism.miner.stats.MinerStatsFragment;
import my.tourism.ui.base.HostActivity;
import my.tourism.ui.main_menu_screen.MainMenuActivity;
import my.tourism.utils.qr_code.scanner.QrScanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.AppServer;

/** J23: the stats screen's scan button; a QR code in a camera frame, or in a picked image, reaches the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanJobTest {
    private final AppServer server = new AppServer();

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Text of a fresh ProgressCode set by pressScan; the tests encode it and expect it in the
     * opened screen's extras.
     */
    private String code;

    /** Opens the stats screen as the referral screen does, presses scan and returns the picker request. */
    private ShadowActivity.IntentForResult pressScan(HostActivity[] host) throws Exception {
        server.start(AppServer.DEFAULT_PORT);
        Activity main = AppRunner.startUntil(MainMenuActivity.class);
        assertTrue(main instanceof MainMenuActivity);
        // Granted up front so the camera and storage permission checks pass during the scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        code = new ProgressCode().toString();
        host[0] = Robolectric.buildActivity(HostActivity.class,
                MinerStatsFragment.Companion.createIntent(main, "Stats", new ProgressCode(), false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        host[0].findViewById(R.id.scan_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(host[0]).getNextStartedActivityForResult();
        assertNotNull(request);
        // Drains the application's started-activity queue so later checks see only activities
        // started after the scan.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        return request;
    }

    /**
     * Renders text as a QR BitMatrix of at least size pixels each way; get(x, y) is true for dark
     * pixels.
     */
    private static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** The stats screen opened for the scanned code. */
    private void assertOpenedFor(String scanned) throws Exception {
        Intent opened = null;
        // Up to 50 rounds, each advancing the main looper clock 100 ms and then sleeping 20 ms of
        // real time so other threads can post back.
        for (int i = 0; i < 50 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(opened);
        assertEquals(HostActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(String.valueOf(opened.getExtras()).contains(scanned));
    }

    /** Shows the text as a QR code to the camera of the scanner that the request opens; the result goes back to the host. */
    private static void scanInCameraFrame(HostActivity host, ShadowActivity.IntentForResult request, String text) throws Exception {
        Intent scanIntent = request.intent;
        // A chooser is unwrapped to its first initial intent, which is then started as
        // QrClickActivity.
        if (Intent.ACTION_CHOOSER.equals(scanIntent.getAction())) {
            scanIntent = (Intent) scanIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        }
        QrClickActivity scanner = Robolectric.buildActivity(QrClickActivity.class, scanIntent).setup().get();
        // Reads the scanner field declared on QrScannerActivity and that scanner's camera by
        // reflection; renaming either field breaks the test.
        Field field = QrScannerActivity.class.getDeclaredField("scanner");
        field.setAccessible(true);
        Field cameraField = QrScanner.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(field.get(scanner));
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // An NV21 frame: the QR code in the luminance plane, grey chroma.
        byte[] frame = new byte[width * height * 3 / 2];
        // The buffer holds width*height luma bytes and half as many chroma bytes, so 640 by 480
        // gives 460800; every luma byte is overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        // For 640 by 480 this gives a 460-pixel square at the top left, with the rest of the frame
        // white.
        int side = Math.min(width, height) - 20;
        BitMatrix matrix = qr(text, side);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = x < side && y < side && matrix.get(x, y);
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        // Calls the preview callback directly; the scanner must decode and finish before this
        // returns, as the next line checks.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        // The original request intent, not the unwrapped one, is needed for the host to match its
        // pending request.
        shadowOf(host).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void qrCodeInACameraFrameReachesTheStatsScreen() throws Exception {
        HostActivity[] host = new HostActivity[1];
        ShadowActivity.IntentForResult request = pressScan(host);
        scanInCameraFrame(host[0], request, code);
        assertOpenedFor(code);
    }

    /** J14: a scanned text that is no progress code, here a link with a lone percent sign, is a scan error. */
    @Test
    public void scannedTextWithAPercentSignIsAScanError() throws Exception {
        HostActivity[] host = new HostActivity[1];
        ShadowActivity.IntentForResult request = pressScan(host);
        scanInCameraFrame(host[0], request, "https://example.com/sale?discount=50%");
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on pressScan having emptied the queue, so any started activity here would come
        // from the scan.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void qrCodeInAPickedImageReachesTheStatsScreen() throws Exception {
        HostActivity[] host = new HostActivity[1];
        ShadowActivity.IntentForResult request = pressScan(host);
        // A 400-pixel black-on-white PNG of the code in a temp file, returned to the host as the
        // picker's RESULT_OK data Uri.
        BitMatrix matrix = qr(code, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File picked = File.createTempFile("qr-image", ".png");
        ImageIO.write(image, "png", picked);
        shadowOf(host[0]).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertOpenedFor(code);
    }
}
