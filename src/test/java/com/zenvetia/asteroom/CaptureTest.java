/*
 * Drives CustomCameraActivity under Robolectric against the stub portal server and a simulated
 * turntable that Turntable.install adds as a Bluetooth device. The tests cover the link, the pinch
 * zoom, a full nine-shot run through the preview to a database row, cancelling, relinking after
 * Bluetooth or the screen comes back, unmounted storage, and the account-expiry check for a TL-6A
 * turntable. Each test logs in, installs the turntable by name and opens the camera from the main
 * page's panorama button. It then moves the main looper past the scan's 100 ms delay and polls for
 * the connect-state label to hide. setUpDevices clears three singletons first; restoreZone puts
 * the default time zone back after each test.
 */
package com.zenvetia.asteroom;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvetia.asteroom.activity.CustomCameraActivity;
import com.zenvetia.asteroom.activity.MainPageActivity;
import com.zenvetia.asteroom.fileManage.activities.PreviewActivity;
import com.zenvetia.asteroom.fileManage.database.DataBase;
import com.zenvetia.asteroom.fileManage.database.DataManager;
import com.zenvetia.asteroom.fileManage.objects.PictureTable;
import com.zenvetia.asteroom.interfaces.camera.Camera1Controller;
import com.zenvetia.asteroom.manager.BLEManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.enums.PlatformTypeEnum;
import com.zenvetia.asteroom.retrofit.model.UserModel;
import com.zenvetia.panoramicaar.PanoramicConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import turntable.Turntable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Capturing a panorama with the turntable (CustomCameraActivity). */
public class CaptureTest extends ServerTestBase {

    /**
     * The turntable's BluetoothDevice, set when the turntable is installed; tests read its GATT
     * list through shadowOf(device) to see links opened, connected and closed.
     */
    private BluetoothDevice device;
    /**
     * Taken when the test instance is built, before any test changes it; JUnit builds a new
     * instance for each test, so restoreZone always restores the zone that was in force before
     * that test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs before each test. Nulling mInstance makes BLEManager, DataManager and DataBase build
     * new instances instead of keeping the previous test's. A camera with id 0 is registered so
     * the screen has one to open. Storage reads as mounted, which the unmounted-storage test
     * overrides. CAMERA and ACCESS_COARSE_LOCATION are granted up front.
     */
    @Before
    public void setUpDevices() {
        ReflectionHelpers.setStaticField(BLEManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataBase.class, "mInstance", null);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Logs in, advertises the turntable and opens the camera with the project list's panorama button. */
    private CustomCameraActivity openCamera(String account, String turntable) throws Exception {
        MainPageActivity main = loggedIn(account);
        // The turntable is installed before the button opens the camera screen, so it is already
        // present when that screen's scan runs.
        device = Turntable.install(turntable);
        main.findViewById(R.id.FloatingActionButton_MakePanorama).performClick();
        return startNext(main, CustomCameraActivity.class);
    }

    /** Opens the camera, waits for the turntable link and confirms the camera tip it brings. */
    private CustomCameraActivity connected(String account) throws Exception {
        CustomCameraActivity camera = openCamera(account, "ZenveTia_WorldCam-01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the scan starts 100 ms on
        // The connect-state label turning INVISIBLE is the sign the tests use for a finished link;
        // the first test also checks that the first GATT is connected at that point.
        waitFor(() -> camera.findViewById(R.id.tv_connect_state).getVisibility() == View.INVISIBLE);
        // Closing the tip here means that later ShadowDialog.getLatestDialog calls return dialogs
        // the test itself triggers.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_complete).performClick();
        return camera;
    }

    /** Waits without running the main looper (a background task's work, not a reply to it). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s and the condition is polled every 20 ms. A condition that is
        // already true returns at once, and the timeout check only runs after a false result.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Counts the saved shots in files/history; listFiles gives null when that directory does not
     * exist yet, which becomes an empty array so the counts read 0 before the first shot.
     */
    private File[] shots() {
        File[] files = new File(context.getFilesDir(), "history").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Once the link is up, the shutter is enabled, the first GATT the device saw is connected, and
     * the camera tip dialog is showing.
     */
    @Test
    public void connectsTheTurntableAndEnablesTheShutter() throws Exception {
        CustomCameraActivity camera = openCamera("ann@example.com", "ZenveTia_WorldCam-01");
        View shutter = camera.findViewById(R.id.photoButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the scan starts 100 ms on
        waitFor(() -> camera.findViewById(R.id.tv_connect_state).getVisibility() == View.INVISIBLE);
        assertTrue(shutter.isEnabled());
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isConnected());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the camera tip follows the link
    }

    /**
     * The label starts at "zoom x1.0"; after the gesture the camera's zoom parameter must be above
     * 0 and the label must have changed.
     */
    @Test
    public void pinchOnThePreviewZoomsTheCamera() throws Exception {
        CustomCameraActivity camera = openCamera("ann@example.com", "ZenveTia_WorldCam-01");
        TextView label = camera.findViewById(R.id.zoom_level_label);
        assertEquals("zoom x1.0", label.getText().toString());
        // Two fingers on the preview, moving apart from 200 px to 600 px.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs its own pointer id (1); the first keeps the default id.
        fingers[1].id = 1;
        // Putting index 1 into the action with ACTION_POINTER_INDEX_SHIFT makes the second down
        // and the first up apply to the second finger.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_UP};
        // Each finger sits halfSpread from x = 400, so the gap goes 200 px (down, pointer down),
        // then 400, then 600 px (three moves), and stays at 600 for both ups.
        float[] halfSpread = {100, 100, 200, 300, 300, 300, 300};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 400 - halfSpread[i];
            at[1].x = 400 + halfSpread[i];
            at[0].y = at[1].y = 400;
            // The first and last events carry only the first finger, because at those points just
            // one finger touches; every event between them carries both.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            // The arguments are downTime 0, eventTime 10 ms per step, the action, the pointer
            // count, the ids and coordinates, then zero meta and button state, precision 1 on both
            // axes, and zero device, edge flags, source and flags.
            camera.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The controller is read by reflection from the activity's cameraController field, so the
        // test can check the camera parameters it set.
        Camera1Controller controller = ReflectionHelpers.getField(camera, "cameraController");
        assertTrue(controller.getCamera().getParameters().getZoom() > 0);
        assertFalse(label.getText().toString().equals("zoom x1.0"));
    }

    @Test
    public void nineShotsAreStitchedPreviewedAndAdded() throws Exception {
        CustomCameraActivity camera = connected("ann@example.com");
        camera.findViewById(R.id.photoButton).performClick();
        // Shot 1, then one shot per "rotation done" frame (about 1 s each), then the stitching.
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);

        // The preview is started in MODE 2, and its configBundle PanoramicConfig carries the
        // stitched file's path.
        Intent previewIntent = shadowOf(camera).peekNextStartedActivity();
        assertEquals(2, previewIntent.getIntExtra("MODE", -1));
        String pano = ((PanoramicConfig) previewIntent.getSerializableExtra("configBundle")).getFilePath();
        assertTrue(pano.startsWith(context.getFilesDir().getPath()) && pano.endsWith("_Pano.jpg"));
        // inJustDecodeBounds reads only the image size, not the pixels. The result must be exactly
        // twice as wide as it is high; for example, a 2048 px high pano must be 4096 px wide.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pano, size);
        assertTrue(size.outHeight > 0);
        assertEquals(2 * size.outHeight, size.outWidth);
        File temp = new File(Environment.getExternalStorageDirectory(), "temp");
        assertTrue(new File(temp, "capture_09.jpg").exists());   // nine shots went into it
        // Each written byte, negative ones included, becomes two lowercase hex digits, and the
        // string is compared whole against the expected last command.
        StringBuilder rotate = new StringBuilder();   // the last command sent to the turntable
        for (byte b : shadowOf(shadowOf(device).getBluetoothGatts().get(0)).getLatestWrittenBytes()) {
            rotate.append(String.format("%02x", b));
        }
        assertEquals("11015501020801c7010088880000000d0a", rotate.toString());
        assertEquals(0, shots().length);                          // and the shots are cleared

        PreviewActivity preview = startNext(camera, PreviewActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();   // up until the thumbnail is written
        waitFor(() -> !loading.isShowing());
        // The add button finishes the preview; its result is then given back to the camera with
        // the preview's own start intent as the request, as Android would do.
        View add = preview.findViewById(R.id.frameLayout_camera_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertTrue(preview.isFinishing());
        shadowOf(camera).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        // CAMERA_RESULT_STATUS is 0 after an added pano; the cancel test's exit gives 1.
        assertTrue(camera.isFinishing());
        assertEquals(0, shadowOf(camera).getResultIntent().getIntExtra("CAMERA_RESULT_STATUS", -1));
        // Exactly one row must exist, and it must point at the stitched file.
        ArrayList<PictureTable> rows = new ArrayList<>();
        DataManager.getInstance(context).getAllPicture(rows, PictureTable.CREATE_TIME);
        assertEquals(1, rows.size());
        assertEquals(pano, rows.get(0).mPicturePath);
    }

    /**
     * Cancelling mid-run deletes the saved shots and starts no preview; exit then returns status 1
     * and closes the turntable link.
     */
    @Test
    public void cancelStopsTheRunAndExitReturnsNothingAdded() throws Exception {
        CustomCameraActivity camera = connected("ann@example.com");
        View shutter = camera.findViewById(R.id.photoButton);
        shutter.performClick();
        // Run task by task until shot 2 is saved and the shutter has become the cancel button.
        long end = System.currentTimeMillis() + 10000;
        while (shots().length < 2 || !shutter.isEnabled()
                || camera.findViewById(R.id.iv_exit).getVisibility() != View.INVISIBLE) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(20);
            }
        }
        // This second click is the cancel.
        shutter.performClick();
        // The stand-in answers each rotation at once, so the next frame is already queued; a real
        // turntable takes seconds. The run stops off the main thread and deletes the shots.
        await(() -> shots().length == 0);
        // After cancelling, the shutter is enabled again and the exit icon is visible again.
        waitFor(() -> shutter.isEnabled() && camera.findViewById(R.id.iv_exit).getVisibility() == View.VISIBLE);
        assertEquals(0, shots().length);
        assertNull(shadowOf(camera).getNextStartedActivity());

        camera.findViewById(R.id.iv_exit).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(1, shadowOf(camera).getResultIntent().getIntExtra("CAMERA_RESULT_STATUS", -1));
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }

    /**
     * Turning the adapter off together with a disconnection from Turntable.ADDRESS stands for the
     * link dropping with Bluetooth. Turning it back on and answering the screen's enable request
     * with RESULT_OK must open a second GATT and close the first one.
     */
    @Test
    public void bluetoothTurnedBackOnClosesTheOldLinkAndReconnects() throws Exception {
        CustomCameraActivity camera = connected("ann@example.com");
        BluetoothGatt first = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);   // the link drops with it
        shadowOf(first).notifyDisconnection(Turntable.ADDRESS);
        Intent enable = shadowOf(camera).getNextStartedActivity();          // the screen asks to turn it on
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(camera).receiveResult(enable, Activity.RESULT_OK, null);
        waitFor(() -> camera.findViewById(R.id.tv_connect_state).getVisibility() == View.INVISIBLE);
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
        assertTrue(shadowOf(first).isClosed());
    }

    /**
     * The activity is built through an ActivityController from the intent the main page started,
     * so recreate() can be called on it. Afterwards the shutter is enabled, and the first link
     * (GATT 0) is closed.
     */
    @Test
    public void screenRecreatedBySettingsChangeClosesTheOldLinkAndConnectsAgain() throws Exception {
        MainPageActivity main = loggedIn("ann@example.com");
        device = Turntable.install("ZenveTia_WorldCam-01");
        main.findViewById(R.id.FloatingActionButton_MakePanorama).performClick();
        ActivityController<CustomCameraActivity> camera = Robolectric.buildActivity(CustomCameraActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the scan starts 100 ms on
        waitFor(() -> shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isConnected());

        camera.recreate();   // e.g. the font size or language changed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> camera.get().findViewById(R.id.tv_connect_state).getVisibility() == View.INVISIBLE);
        assertTrue(camera.get().findViewById(R.id.photoButton).isEnabled());
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void unmountedStorageReportsFailureWithoutPreview() throws Exception {
        CustomCameraActivity camera = connected("ann@example.com");
        // Storage is unmounted only after the link is up, so the failure comes from the run itself
        // and not from opening the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        View shutter = camera.findViewById(R.id.photoButton);
        shutter.performClick();
        // The test waits for either outcome, the shutter coming back or an activity starting, and
        // then requires that no activity started and the dialog shows Com_fisheye.
        waitFor(() -> shutter.isEnabled() || shadowOf(camera).peekNextStartedActivity() != null);
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(camera.getString(R.string.Com_fisheye),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString());
    }

    /**
     * Runs after every test, so the zones set by the TL-6A tests never carry over to later tests.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Los Angeles is behind UTC. If the offset-less expiry string were read in the default zone,
     * an expiry 3 h in the past (say 09:00 UTC, written as T09:00:00) would move 7 or 8 h later
     * and look unexpired. Expecting the unauthorized alert checks that the expiry is read as UTC.
     */
    @Test
    public void expiredTl6aTurntableShowsUnauthorizedInsteadOfConnecting() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        launch();
        RestfulClient.GetUser().RegisterUser("en-US",
                new UserModel("ann@example.com", "secret1", "Ann", "token", PlatformTypeEnum.Android)).execute();
        server.user("ann@example.com").expiredTime = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
                .withZone(ZoneOffset.UTC).format(Instant.now().minus(Duration.ofHours(3)));   // UTC, as the portal sends it

        CustomCameraActivity camera = openCamera("ann@example.com", "TL-6A");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));   // scan at 100 ms, alert 50 ms later
        // No GATT is opened at all, and the shutter stays disabled.
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
        assertFalse(camera.findViewById(R.id.photoButton).isEnabled());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.Com_unauthorized),
                ((TextView) alert.findViewById(R.id.tv_info)).getText().toString());
    }

    /**
     * Taipei is UTC+8. If an expiry 3 h ahead in UTC were read as Taipei time, it would fall 5 h
     * in the past; expecting a working link checks that it is read as UTC.
     */
    @Test
    public void tl6aTurntableConnectsWhileTheAccountHasHoursLeft() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        launch();
        RestfulClient.GetUser().RegisterUser("en-US",
                new UserModel("ann@example.com", "secret1", "Ann", "token", PlatformTypeEnum.Android)).execute();
        server.user("ann@example.com").expiredTime = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
                .withZone(ZoneOffset.UTC).format(Instant.now().plus(Duration.ofHours(3)));   // UTC, as the portal sends it

        CustomCameraActivity camera = openCamera("ann@example.com", "TL-6A");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor(() -> camera.findViewById(R.id.tv_connect_state).getVisibility() == View.INVISIBLE);
        assertTrue(camera.findViewById(R.id.photoButton).isEnabled());
    }
}
