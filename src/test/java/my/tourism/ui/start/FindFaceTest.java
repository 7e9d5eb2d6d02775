/*
 * Runs the find-face flow end to end under Robolectric. It installs two fake cameras, starts the
 * app with serverWith() and opens "Find face" from the drawer. A synthetic preview frame and a
 * hardware face detection are pushed into the finder through reflected fields, and the drawn face
 * is tapped. The test then walks the calculate and result HostActivity screens, using returnResult
 * between each. The shadow classes make the RenderScript calls no-ops so frame conversion can run,
 * and the second test taps a face that lies partly outside the frame.
 */
package my.tourism.ui.start;

import static my.tourism.task.main.TaskMainTest.await;
import static my.tourism.ui.settings.pin_code.PinCodeTest.openDrawerItem;
import static my.tourism.ui.settings.pin_code.PinCodeTest.returnResult;
import static my.tourism.ui.settings.pin_code.PinCodeTest.serverWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import cloud.money.server.mining.R;
import my.tourism.AppRunner;
import my.tourism.face.detect.model.FaceDetection;
import my.tourism.ui.base.HostActivity;
import my.tourism.ui.find_face.face_finder.k.FaceResultStore;
import my.tourism.ui.main_menu_screen.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.AppServer;

/** J19: the find-face flow from the menu through the finder (a face from the fed frame), the calculate and result screens, and Repeat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FindFaceTest.DeviceAllocation.class, FindFaceTest.DeviceYuvToRgb.class})
public class FindFaceTest {
    /** Stands in for the device's RenderScript YUV conversion, which Robolectric lacks: the frame's bitmap stays as created. */
    @Implements(Allocation.class)
    public static class DeviceAllocation {
        @Implementation
        protected void copyFrom(byte[] data) {
        }

        @Implementation
        protected void copyTo(Bitmap bitmap) {
        }
    }

    // Setting the input and running the script do nothing either, so the conversion completes
    // without touching the bitmap's pixels.
    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class DeviceYuvToRgb {
        @Implementation
        protected void setInput(Allocation input) {
        }

        @Implementation
        protected void forEach(Allocation output) {
        }
    }

    private AppServer server;
    // Shared by openFindFace and the tests' later runUntil calls, so every screen is looked up in
    // the same run.
    private final AppRunner app = new AppRunner();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The device's two cameras; the back one reports hardware face detection. */
    static void installCameras() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera ids double as facing values, so camera 0 is CAMERA_FACING_BACK and camera 1
            // is CAMERA_FACING_FRONT.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // "max-num-detected-faces-hw" is the key getMaxNumDetectedFaces reads, and the 64x48
            // preview size matches the frame feedFace builds.
            parameters.set("max-num-detected-faces-hw", "1");
            parameters.setPreviewSize(64, 48);
            camera.release();
        }
    }

    /** Feeds a preview frame and a detection of one face at the camera's rect; returns the face as the finder shows it. */
    static FaceDetection feedFace(Activity finder, Rect rect) {
        // Depends on the private fields detectionHelper and camera of the fragment in the
        // container; renaming either breaks this helper.
        Object fragment = finder.getFragmentManager().findFragmentById(R.id.container);
        Object preview = ReflectionHelpers.getField(fragment, "detectionHelper");
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        // NV21 size: a 64x48 luma plane (3072 bytes) plus half as many chroma bytes, 4608 in all.
        // Only luma is filled: columns 17 to 47 are 200, the rest 40, and chroma stays 0.
        byte[] frame = new byte[64 * 48 * 3 / 2];
        for (int i = 0; i < 64 * 48; i++) {
            frame[i] = (byte) (i % 64 > 16 && i % 64 < 48 ? 200 : 40);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Camera.Face face = new Camera.Face();
        face.rect = rect;
        // Camera.Face rects use the driver's -1000 to 1000 space, and 100 is the top of the score
        // range, so (-300, -300, 300, 300) is a centred square spanning 30% of each side.
        face.score = 100;
        // The detection goes straight to the listener the app registered on the camera, as the
        // hardware callback would deliver it.
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(camera, "mFaceListener");
        listener.onFaceDetection(new Camera.Face[]{face}, camera);
        // The first entry of the overlay's drawn list is the face in view coordinates, which is
        // what tap() aims at.
        List<FaceDetection> faces = ReflectionHelpers.getField(finder.findViewById(R.id.rectangles_view), "faces");
        return faces.get(0);
    }

    static void tap(View view, RectF rect) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        // Down and up at the rect's centre 50 ms apart; idling afterwards runs the click handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and opens Find face from the drawer; returns the menu. */
    private Activity openFindFace() throws Exception {
        installCameras();
        server = serverWith();
        app.launch();
        Activity menu = app.runUntil(MainMenuActivity.class, 20000);
        openDrawerItem(menu, "Find face");
        return menu;
    }

    @Test
    public void flowRunsFromTheFinderThroughCalculateToTheResultAndRepeats() throws Exception {
        Activity menu = openFindFace();
        Activity finder = app.runUntil(HostActivity.class, 5000);
        assertTrue(finder instanceof HostActivity);
        FaceDetection face = feedFace(finder, new Rect(-300, -300, 300, 300));
        tap(finder.findViewById(R.id.rectangles_view), face.getRect());
        // The finder finishes asynchronously after the tap, so the test waits before handing its
        // result back.
        await(finder::isFinishing);
        returnResult(menu, finder);

        Activity calculate = app.runUntil(HostActivity.class, 5000);
        // Each step opens a new HostActivity, so identity shows that the screen has moved on.
        assertTrue(calculate != finder);
        await(() -> calculate.findViewById(R.id.show_result_button).getVisibility() == View.VISIBLE);
        calculate.findViewById(R.id.show_result_button).performClick();
        assertTrue(calculate.isFinishing());
        returnResult(menu, calculate);

        Activity result = app.runUntil(HostActivity.class, 5000);
        assertTrue(result != calculate);
        // Prints the runner's activity description to the test output.
        System.out.println(app.describe());
        result.findViewById(R.id.repeat_button).performClick();
        assertTrue(result.isFinishing());
        returnResult(menu, result);
        Activity again = app.runUntil(HostActivity.class, 5000);
        assertTrue(again != result);
        assertNotNull(again.findViewById(R.id.rectangles_view));
    }

    @Test
    public void aFaceWithItsCentreOutsideTheFrameIsPickedFromItsVisiblePart() throws Exception {
        openFindFace();
        Activity finder = app.runUntil(HostActivity.class, 5000);
        // The rect (-300, 800)-(300, 1400) extends past the 1000 edge, so its centre at y 1100
        // lies outside the frame.
        RectF rect = feedFace(finder, new Rect(-300, 800, 300, 1400)).getRect();
        // The tap uses a rect with left 0 and the face's right edge, so its x-coordinate falls
        // within the face's part to the right of the view's left edge.
        tap(finder.findViewById(R.id.rectangles_view), new RectF(0, rect.top, rect.right, rect.bottom));
        await(finder::isFinishing);
        // The result intent carries the JSON that parseResults reads; a non-null image name shows
        // that a crop was written for the partly visible face.
        String faces = FaceResultStore.INSTANCE.getResultsExtra(shadowOf(finder).getResultIntent());
        assertNotNull(FaceResultStore.INSTANCE.parseResults(faces).get(0).getImage());
    }
}
