/*
 * Runs a capture screen that connects to a Bluetooth LE camera mount, takes nine pictures per
 * round and stitches them into a panorama through the native JNISDK_PANORAMA library, then hands
 * the result to PreviewActivity. mLeScanCallback finds the device and connects through the shared
 * BLEManager. Once connected, the shutter takes the first picture, which starts PanoramaTask, and
 * each later picture is triggered by a device notification in mGattListener until the ninth.
 * imageSaver counts saved files in pictureNow, which PanoramaTask polls before reading each one.
 * Plain fields such as startCamera and stopCamera serve as handshakes between PanoramaTask and the
 * waiting CameraOpenTask and CameraCloseTask, and stopCameraVar returns everything to idle.
 */
package com.zenvetia.asteroom.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.def.IntentDef;
import com.zenvetia.asteroom.fileManage.activities.PreviewActivity;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.asteroom.fileManage.others.Utility;
import com.zenvetia.asteroom.interfaces.ble.BluetoothGattListener;
import com.zenvetia.asteroom.interfaces.camera.Camera1Controller;
import com.zenvetia.asteroom.interfaces.camera.CameraPreview;
import com.zenvetia.asteroom.interfaces.camera.Utils;
import com.zenvetia.asteroom.interfaces.camera.ZoomScaleGestureListener;
import com.zenvetia.asteroom.manager.BLEManager;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.util.CommonUtility;
import com.zenvetia.asteroom.util.DateTimeUtil;
import com.zenvetia.asteroom.util.DebugUtil;
import com.zenvetia.panoramastitching.JNISDK_PANORAMA;
import com.zenvetia.panoramicaar.PanoramicConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Handles clicks for the shutter, exit and HDR buttons itself in onClick, and reacts to the device
 * through mLeScanCallback and mGattListener, all sharing the plain fields declared throughout the
 * class.
 */
public class CustomCameraActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "Camera2BasicFragment";
    private CameraPreview mPreview;
    private ImageView mTakePhoto;
    /**
     * Set when a matching device is found, so later results from the same scan do not start a
     * second connection; cleared on disconnect or when the user exits from the expiry dialog.
     */
    private boolean doConnect = false;
    /**
     * Abort flag shared by CameraCloseTask, which sets it and waits, and PanoramaTask, which polls
     * it, breaks out of its loop and clears it again in onPostExecute.
     */
    private boolean stopCamera = false;
    /**
     * True from onResume to onPause; decides whether a disconnect or a finished panorama is
     * handled at once or deferred through needOnStart.
     */
    private boolean isFront = true;
    /**
     * Set when a disconnect or the end of a panorama happens while the screen is in the
     * background, so the next onResume finishes this instance and starts a fresh one.
     */
    private boolean needOnStart = false;
    /**
     * Passed to the manager's connect call and then cleared, so it applies only to the first
     * connection made after Bluetooth had to be switched on.
     */
    private boolean reConnect = false;

    /**
     * Connection status text, shown while scanning or reconnecting and hidden once the device
     * reports connected.
     */
    private TextView progressState;

    private Camera1Controller cameraController;
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothLeScanner bluetoothLeScanner;

    /**
     * Transparent overlay above the camera preview; onProgressUpdate draws the detected circle on
     * it and cancelCircle erases it.
     */
    private TextureView textureView;
    /**
     * Screen width in pixels from onCreate, used to scale the circle's vertical position and
     * radius from picture pixels to the screen.
     */
    private int mScreenWidth;
    private ImageView ivHdr;
    private ImageView btHdr;
    private int cameraId;                    //camera parameter
    private ScaleGestureDetector zoomScaleGestureDetector;
    private ZoomScaleGestureListener zoomScaleGestureListener;
    private SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during a round of captures; onDestroy clears this flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Display display = getWindowManager().getDefaultDisplay();
        DebugUtil.WriteLog("start activity");


        Point size = new Point();
        display.getSize(size);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Requested before setContentView, because a window feature has to be set before any
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_camera);
        Utils.setSystemUiOptionsForFullscreen(this);
        mTakePhoto = (ImageView) findViewById(R.id.photoButton);


        textureView = (TextureView) findViewById(R.id.textureViewTrans);
        // Clears the overlay to transparent as soon as its surface exists and marks it non-opaque,
        // so the camera preview underneath stays visible.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Canvas canvas = textureView.lockCanvas(null);
                try {
                    canvas.drawColor(getResources().getColor(R.color.transparent));
                } finally {
                    textureView.unlockCanvasAndPost(canvas);
                    textureView.setOpaque(false);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false leaves releasing the SurfaceTexture to the caller instead of the
                // view.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {


            }
        });
        //camera parameter
       cameraController = new Camera1Controller(mTakePhoto);
       // The shutter both starts a round and, while isCaptureState is false, aborts it; see
       // onClick.
       mTakePhoto.setOnClickListener(this);

        // The listener drives the controller's zoom and shows the level in the label; onResume
        // re-initialises it after each camera acquire.
        zoomScaleGestureListener = new ZoomScaleGestureListener(cameraController, (TextView) findViewById(R.id.zoom_level_label), "zoom");
        zoomScaleGestureListener.restoreInstanceState(savedInstanceState);
        zoomScaleGestureDetector = new ScaleGestureDetector(this, zoomScaleGestureListener);
        progressState = (TextView) findViewById(R.id.tv_connect_state);
        findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);

        findViewById(R.id.iv_exit).setOnClickListener(this);

        ivHdr = (ImageView) findViewById(R.id.iv_hdr);
        btHdr = (ImageView) findViewById(R.id.bt_hdr);
        btHdr.setOnClickListener(this);

        mScreenWidth = size.x;

        // The manager is kept in the static Global field, through which every BLE call in this
        // class goes.
        Global.mBleManager = BLEManager.getInstance(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        sharedPreferencesManager = new SharedPreferencesManager(this);

        // The Bluetooth tip appears only until the camera tip has been completed once, since both
        // depend on the same stored flag.
        if (!sharedPreferencesManager.GetPhotoTip()) {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_tip_bluetooth);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.findViewById(R.id.tip_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // If the device connected while the Bluetooth tip was open, the camera tip follows
            // straight after dismissal; otherwise onConnectionStateChange shows it later.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (Global.mBleManager != null && !showCameraTip && Global.mBleManager.isConnect()) {
                        showCameraTip = true;
                        showCameraTip();
                    }
                }
            });
            dialog.show();
        }

    }

    /**
     * Acts only on devices whose advertised name contains one of the two listed markers; the first
     * such result leads to a connect and stops the scan.
     */
    private ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Devices without an advertised name are skipped, which also keeps the contains checks
            // below away from null.
            if (result.getDevice().getName() != null) {
                if(result.getDevice().getName().contains("TL-6A") || result.getDevice().getName().contains("ZenveTia_WorldCam")) {
                    if (!doConnect) {
                        doConnect = true;
                        // Only devices with the first marker are checked against the stored
                        // subscription end; devices with the other marker connect straight away.
                        if (result.getDevice().getName().contains("TL-6A")) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                                Date currentDate = new Date();
                                // GetExpiredTime must be in the form yyyy-MM-ddTHH:mm:ss, and it
                                // is read in UTC, as the portal sends it.
                                Date targetDate = sdf.parse(sharedPreferencesManager.GetExpiredTime());

                                // An expired subscription makes no connection for this result, and
                                // doConnect stays set, so later results are ignored too until the
                                // user exits.
                                if (currentDate.after(targetDate)) {
                                    // The dialog is posted 50 ms later through a Handler rather
                                    // than shown directly inside the scan callback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtility.showAlertDialog(CustomCameraActivity.this, getString(R.string.Com_unauthorized), getString(R.string.Com_subscribe), getString(R.string.Com_exit), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    CommonUtility.dismiss();
                                                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                                    CustomTabsIntent customTabsIntent = builder.build();
                                                    builder.setToolbarColor(getResources().getColor(R.color.status));
                                                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_back_n));
                                                    // The pricing page receives the stored token from
                                                    // its eighth character on as its query value, and is
                                                    // opened with request code 20, whose result restarts
                                                    // the app at MainActivity.
                                                    customTabsIntent.intent.setData(Uri.parse(Global.baseUrl + getResources().getString(R.string.lang_code) + "/MobilePricing?jwt_token=" + sharedPreferencesManager.GetToken().substring(7)));
                                                    startActivityForResult(customTabsIntent.intent, 20);
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    CommonUtility.dismiss();
                                                    DebugUtil.WriteLog("end activity");
                                                    // Exit path: detaches the listener and allows a
                                                    // later connect, stops scanning, finishes, then
                                                    // drops and closes the link.
                                                    Global.mBleManager.setGattListener(null);
                                                    doConnect = false;
                                                    if (bluetoothLeScanner != null && mBluetoothAdapter.isEnabled()) {
                                                        bluetoothLeScanner.stopScan(mLeScanCallback);
                                                    }
                                                    finish();
                                                    if (Global.mBleManager != null) {
                                                        Global.mBleManager.disconnect();
                                                        Global.mBleManager.closeGatt();
                                                    }
                                                }
                                            });
                                        }
                                    }, 50);
                                } else {
                                    DebugUtil.WriteLog("do connect doConnect:" + doConnect);
                                    // Connects to this device's address; the manager reports back
                                    // through the listener installed in onResume or
                                    // onActivityResult.
                                    Global.mBleManager.connect(result.getDevice().getAddress(), CustomCameraActivity.this, reConnect);
                                    if (reConnect) {
                                        reConnect = !reConnect;
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure here, such as an expiry value that does not parse,
                                // is only logged, and no connection is attempted for this result.
                                Log.v(TAG, "connect" + e.toString());
                            }
                        } else {
                            DebugUtil.WriteLog("do connect doConnect:" + doConnect);
                            Global.mBleManager.connect(result.getDevice().getAddress(), CustomCameraActivity.this, reConnect);
                            if (reConnect) {
                                reConnect = !reConnect;
                            }
                        }
                    }
                    // Runs for every matching result, even one ignored because doConnect was
                    // already set, so scanning ends as soon as a match is seen.
                    if (bluetoothLeScanner != null && mBluetoothAdapter.isEnabled()) {
                        bluetoothLeScanner.stopScan(mLeScanCallback);
                    }

                }
            }
        }
    };

    /**
     * Shows the camera tip; completing it stores the flag that suppresses both tips on later
     * launches. The flag is set first so the dismiss listener and the connect handler do not show
     * it a second time.
     */
    private void showCameraTip() {
        showCameraTip = true;
        final Dialog finalTipDialog = new Dialog(this);
        finalTipDialog.setContentView(R.layout.dialog_tip_camera);
        finalTipDialog.setCancelable(false);
        finalTipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        finalTipDialog.findViewById(R.id.bt_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalTipDialog.dismiss();
                sharedPreferencesManager.SetPhotoTip(true);
            }
        });
        finalTipDialog.show();
    }


    /**
     * Restores the fullscreen system UI whenever the window regains focus, such as after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            Utils.setSystemUiOptionsForFullscreen(this);
        }
    }

    /**
     * All touch input goes to the pinch detector, which turns the scale gesture into a zoom level.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return zoomScaleGestureDetector.onTouchEvent(event);
    }

    /**
     * Adds a CameraPreview to the frame on the first resume and only resets the existing one on
     * later resumes, so the view is added once.
     */
    private void configurePreview() {
        if (mPreview == null) {
          FrameLayout previewFrame = (FrameLayout) findViewById(R.id.textureView);
          mPreview = new CameraPreview(this, cameraController);

            previewFrame.addView(mPreview);
        }
        else {
            mPreview.reset();
        }
    }

    /**
     * Chooses the picture size: among supported sizes whose height lies strictly between 0.7 and
     * 0.8 of the width, it keeps the one larger than the current best in both dimensions. With
     * 1920x1080, 4000x3000 and 3264x2448, the first fails the ratio, 4000x3000 is taken and
     * 3264x2448 is skipped as narrower. If no size passes, index stays 0 and the first listed size
     * is used.
     */
    private void configureOutputSize() {
        Size[] outputSizes = cameraController.getSupportedPictureSizes();
        Size largestSize = new Size(0, 0);
        int index = 0;
        for (int i = 0; i < outputSizes.length; i++) {
            if(outputSizes[i].getWidth() * 0.7 < outputSizes[i].getHeight()) {
                if(outputSizes[i].getWidth() * 0.8 > outputSizes[i].getHeight()) {
                    if(outputSizes[i].getWidth() > largestSize.getWidth()) {
                        // A candidate must beat the best in height as well as in width; a wider
                        // but shorter size does not replace it.
                        if(outputSizes[i].getHeight() > largestSize.getHeight()) {
                            index = i;
                            largestSize = new Size(outputSizes[i].getWidth(), outputSizes[i].getHeight());
                        }
                    }
                }
            }
        }
        // The chosen size is stored in preferences and its height kept in largestHeight, because
        // saved pictures are turned to portrait, where that height becomes their width.
        sharedPreferencesManager.SetPictureWidth(outputSizes[index].getWidth());
        sharedPreferencesManager.SetPictureHeight(outputSizes[index].getHeight());
        largestHeight = outputSizes[index].getHeight();
        cameraController.setPictureSize(outputSizes[index]);
    }

    /**
     * Orders sizes by area. For 4000x3000 against 1920x1080 the difference is 12000000 minus
     * 2073600, so compare returns 1; equal areas give 0.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Either relaunches the screen when needOnStart was set in the background, or reconnects if
     * needed and then reacquires and configures the camera released in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        if (needOnStart) {
            Intent intent = new Intent(this, CustomCameraActivity.class);
            // This instance finishes with its result before the new one starts, so the caller sees
            // the folder status from this run.
            setResultFinish(isFolderFresh);
            startActivity(intent);
        } else {
            isFront = true;
            // The reconnect runs 100 ms later and keeps the shutter disabled until
            // onConnectionStateChange reports a connection.
            if (!Global.mBleManager.isConnect()) {
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {

                                                  mTakePhoto.setEnabled(false);
                                                  progressState.setVisibility(View.VISIBLE);
                                                  if (mBluetoothAdapter.isEnabled()) {
                                                      // Clearing and then setting makes this screen the
                                                      // manager's listener, replacing any listener set
                                                      // before.
                                                      Global.mBleManager.setGattListener(null);
                                                      Global.mBleManager.setGattListener(mGattListener);
                                                      bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                                                      bluetoothLeScanner.startScan(mLeScanCallback);
                                                  } else {
                                                      Log.d(TAG, "run: " + Global.mBleManager.isConnect());
                                                      // With Bluetooth off, the user is asked to enable
                                                      // it; onActivityResult then starts the scan, or
                                                      // finishes if it stays off.
                                                      reConnect = true;
                                                      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                      startActivityForResult(enableBtIntent, IntentDef.REQUEST_BLUETOOTH_ON);
                                                  }
                                              }
                                          }
                        , 100);

            }
            //camera
            try {
                //get available camera size and choose the best one
                cameraController.acquireCamera(cameraId);
                // The size must be chosen after acquiring, since it comes from the acquired
                // camera's supported sizes, and before the preview is configured.
                configureOutputSize();
                //set camera settings
                cameraController.setDefaultParameters(getWindowManager().getDefaultDisplay().getRotation());
                // Zoom limits are read again for the newly acquired camera before the current zoom
                // level is applied.
                zoomScaleGestureListener.initZoomParameters();
                cameraController.setZoom(zoomScaleGestureListener.getZoom());

                configurePreview();


            } catch (IOException e) {

                Log.w(TAG, "Failed to acquire camera", e);

                // Without a camera the screen cannot capture, so a failed acquire closes it.
                finish();

            }
        }




    }

    /**
     * Receives device notifications and connection changes from BLEManager. Notifications advance
     * a running round one picture at a time; connection changes update the shutter and either
     * reconnect or abort the round.
     */
    private BluetoothGattListener mGattListener = new BluetoothGattListener() {
        @Override
        public void onServicesDiscovered(List<BluetoothGattService> gattServices) {


        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {

            // Each byte is appended as its signed decimal value without separators, so every
            // negative byte brings its own minus sign.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < characteristic.getValue().length; i++) {
                sb.append(characteristic.getValue()[i]);
            }
            // Only texts longer than 17 characters are examined. The part after the first minus
            // sign, up to the next one, is taken and its last digit compared with 2. Bytes 10, 20,
            // 30, 40, 50, 60, 70, -7, 12 give "10203040506070-712", 18 characters, whose part is
            // 712, so a picture is taken.
            if (sb.length() > 17) {
                if (sb.toString().split("-")[1].substring(sb.toString().split("-")[1].length() - 1).equals("2")) {
                    // A shot is taken only while a round runs, before the ninth picture set
                    // roundFinal, and while no abort has set stopBLE.
                    if (captureStart && !roundFinal && !stopBLE) {
                        captureStart = false;
                        try {
                            // Blocks the thread delivering this callback for one second before the
                            // shot, with captureStart cleared during that second.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        turn++;
                        captureStart = true;
                        // turn counts requested pictures; captureCallback starts the panorama work
                        // at 1 and closes the round at 9.
                        cameraController.takePicture(captureCallback);


                    }
                }
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onConnectionStateChange(int newState) {
            // The UI changes are posted to the main thread, the only thread allowed to touch
            // views.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressState.setVisibility(View.INVISIBLE);


                        mTakePhoto.setEnabled(true);
                        mTakePhoto.setBackground(getResources().getDrawable(R.drawable.selector_camera));
                        // The camera tip appears until completed once, replacing the Bluetooth tip
                        // if that is still open.
                        if (!showCameraTip && !sharedPreferencesManager.GetPhotoTip()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            showCameraTip();
                        }
                        if (bluetoothLeScanner != null && mBluetoothAdapter.isEnabled()) {
                            bluetoothLeScanner.stopScan(mLeScanCallback);
                        }
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing doConnect lets the next matching scan result connect again.
                doConnect = false;
                if (isFront) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Global.mBleManager.disconnect();

                            mTakePhoto.setEnabled(false);
                            mTakePhoto.setBackground(getResources().getDrawable(R.mipmap.ic_cam_camera_g));
                            Toast.makeText(CustomCameraActivity.this, R.string.Com_ble_disconnect, Toast.LENGTH_SHORT).show();
                            // A round still taking pictures is aborted through CameraCloseTask,
                            // which reconnects afterwards; otherwise, with no round or all nine
                            // taken, scanning restarts here.
                            if (!roundFinal) {
                                new CameraCloseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {

                                progressState.setVisibility(View.VISIBLE);
                                if (mBluetoothAdapter.isEnabled()) {
                                    bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                                    bluetoothLeScanner.startScan(mLeScanCallback);
                                } else {
                                    Log.d(TAG, "run: " + Global.mBleManager.isConnect());
                                    reConnect = true;
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBtIntent, IntentDef.REQUEST_BLUETOOTH_ON);
                                }
                            }
                        }
                    });
                } else {
                    // In the background the link is only dropped; onResume then sees needOnStart
                    // and relaunches the screen.
                    needOnStart = true;
                    Global.mBleManager.disconnect();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Detaching from the shared manager stops events from reaching a destroyed screen, and the
        // link is released so that the next screen scans and connects again.
        Global.mBleManager.setGattListener(null);
        Global.mBleManager.disconnect();
        Global.mBleManager.closeGatt();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Marks the screen as background first, which PanoramaTask and the disconnect handler check,
     * then stops scanning and frees the camera; onResume acquires it again.
     */
    @Override
    public void onPause() {
        isFront = false;
        if (mBluetoothAdapter.isEnabled()) {
            bluetoothLeScanner.stopScan(mLeScanCallback);
        }

        if (cameraController.isAcquired()) {
            cameraController.releaseCamera();
        }

        super.onPause();
    }



    /**
     * Copies src to dst in 1024-byte chunks until read reports no more data; both streams are
     * closed even when a read or write throws, and the exception is passed on.
     */
    private void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

//cancel drawing circle
    private void cancelCircle() {
        // Erases every pixel of the overlay with CLEAR mode, removing the drawn circle and leaving
        // the preview visible.
        Canvas canvas = textureView.lockCanvas(null);
        try {

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } finally {
            textureView.unlockCanvasAndPost(canvas);
            textureView.setOpaque(false);
        }
    }


    /**
     * Returns round state to idle: erases the circle, resets counters and flags so the shutter
     * starts a new round, and frees the native panorama state. Both PanoramaTask and
     * CameraCloseTask call it when they end.
     */
    private void stopCameraVar() {
        cancelCircle();
        captureStart = false;
        isCaptureState = true;
        turn = 0;
        pictureNow = 0;
        roundFinal = true;
        fishReturn = 0;
        JNISDK_PANORAMA.DestoryPanoram();
    }

    //hex string to bytes
    public byte[] getHexBytes(String message) {
        // Turns each pair of hex digits into one byte; "ff" gives 255, cast to -1. An odd trailing
        // digit is ignored, and a non-hex digit makes parseInt throw NumberFormatException.
        int len = message.length() / 2;
        char[] chars = message.toCharArray();
        String[] hexStr = new String[len];
        byte[] bytes = new byte[len];

        for (int i = 0, j = 0; j < len; i += 2, j++) {
            hexStr[j] = "" + chars[i] + chars[i + 1];
            bytes[j] = (byte) Integer.parseInt(hexStr[j], 16);
        }
        return bytes;
    }

    /**
     * Handles three results: the preview screen, the Bluetooth enable prompt, and the pricing page
     * opened with request code 20.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        if (requestCode == Define.PREVIEW_ACTIVITY) {
            if (data != null) {
                bundle = data.getExtras();
                int previewStatus = bundle.getInt("PREVIEW_RESULT_STATUS");
                // Any return from the preview resets the shutter and shows the exit and HDR
                // buttons again, ready for another round.
                mTakePhoto.setEnabled(true);
                isCaptureState = true;
                mTakePhoto.setBackground(getResources().getDrawable(R.drawable.selector_camera));
                findViewById(R.id.iv_exit).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_hdr).setVisibility(View.VISIBLE);
                // SUCCESS and CANCEL close this screen with the folder status; CAPTURE_NEXT marks
                // the folder changed but stays, so another panorama can be taken.
                switch (previewStatus) {
                    case Define.PREVIEW_RESULT_STATUS.SUCCESS:
                        isFolderFresh = true;
                        setResultFinish(isFolderFresh);
                        break;
                    case Define.PREVIEW_RESULT_STATUS.CANCEL:
                        setResultFinish(isFolderFresh);
                        break;
                    case Define.PREVIEW_RESULT_STATUS.CAPTURE_NEXT:
                        isFolderFresh = true;
                        break;
                    default:
                        break;
                }
            }
        } else if (requestCode == IntentDef.REQUEST_BLUETOOTH_ON) {
            // If Bluetooth is still off after the prompt, the screen closes; otherwise scanning
            // starts with this screen as the manager's listener.
            if (!mBluetoothAdapter.isEnabled()) {
                setResultFinish(isFolderFresh);
            } else {
                Global.mBleManager.setGattListener(null);
                Global.mBleManager.setGattListener(mGattListener);
                bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                bluetoothLeScanner.startScan(mLeScanCallback);
            }
        } else if (requestCode == 20) {
            // After the pricing page, the app restarts at MainActivity in a new task, removing
            // this screen and those below it.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns CAMERA_RESULT_STATUS 0 when the folder changed and 1 otherwise. It then stops
     * scanning, finishes, disconnects GATT, which BLEManager does only while this activity is
     * finishing, and closes it.
     */
    private void setResultFinish(boolean isFolderFresh) {
        // Detaching first keeps late BLE events away from a finishing screen.
        Global.mBleManager.setGattListener(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        if (isFolderFresh) {
            bundle.putInt("CAMERA_RESULT_STATUS", Define.CAMERA_RESULT_STATUS.ADD_FILE);
        } else {
            bundle.putInt("CAMERA_RESULT_STATUS", Define.CAMERA_RESULT_STATUS.CANCEL);
        }
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // Scanning is stopped only while the adapter is on, as with the other stop calls in this
        // class.
        if (bluetoothLeScanner != null && mBluetoothAdapter.isEnabled()) {
            bluetoothLeScanner.stopScan(mLeScanCallback);
        }
        finish();
        if (Global.mBleManager != null) {
            Global.mBleManager.disconnect();
            Global.mBleManager.closeGatt();
        }

    }


    /**
     * True when the shutter starts a round; false while a round runs, so a tap aborts it instead.
     * CameraOpenTask and stopCameraVar set it back.
     */
    private boolean isCaptureState = true;

//button onclick
    @Override
    public void onClick(View v) {
        int resID = v.getId();

        switch (resID) {

            // The shutter is disabled at once on every tap; the task that follows enables it
            // again.
            case R.id.photoButton:
                (CustomCameraActivity.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTakePhoto.setEnabled(false);
                    }
                });
                // Flipping the flag before takePicture sends a second tap during the round to the
                // abort branch.
                if (isCaptureState) {
                    isCaptureState = false;
                    takePicture();
                } else {
                    new CameraCloseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case R.id.iv_exit:
                // Exit reports the folder status to the caller and drops the device link.
                setResultFinish(isFolderFresh);
                break;
            case R.id.bt_hdr:
                // Toggles the HDR flag and switches the button icon and the indicator to match.
                if (AutoHDR) {
                    AutoHDR = false;
                    btHdr.setBackground(getResources().getDrawable(R.mipmap.ic_cam_hdr_off));
                    ivHdr.setVisibility(View.GONE);
                } else {
                    AutoHDR = true;
                    btHdr.setBackground(getResources().getDrawable(R.mipmap.ic_cam_hdr_on));
                    ivHdr.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;


        }


    }

    /**
     * HDR toggle state, on by default.
     */
    private boolean AutoHDR = true;

    /**
     * Starts a round only if none is running, the device is connected and Bluetooth is on;
     * otherwise the call does nothing.
     */
    private void takePicture() {
        if (!captureStart && Global.mBleManager.isConnect() && mBluetoothAdapter.isEnabled()) {
            // CameraOpenTask blocks touch and shows progress until PanoramaTask has checked the
            // first picture for the circle.
            final CameraOpenTask openTask = new CameraOpenTask();
            openTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The timestamp names this round's external folder, the stitched file and the
            // thumbnail folder.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
            currentDateAndTime = s.format(new Date());

            stopBLE = false;
            // Leftover pictures in the internal history folder are deleted so this round's nine
            // file names start empty.
            File folder = new File(getFilesDir() + File.separator + "history" + File.separator);
            if (folder.isDirectory()) {
                String[] children = folder.list();
                for (int w = 0; w < children.length; w++) {
                    new File(folder, children[w]).delete();
                }
            }

            // This is picture 1 of the round; the rest come from device notifications in
            // onCharacteristicChanged.
            turn++;
            captureStart = true;

            try {
                // Waits half a second on the calling thread before the first shot.
                Thread.sleep(500);
            } catch (Exception e) {
            }
            cameraController.takePicture(captureCallback);
        }


    }

    /**
     * Becomes true once a panorama was accepted in the preview or a next capture was requested,
     * and is reported as ADD_FILE when the screen closes.
     */
    private boolean isFolderFresh = false;
    /**
     * Handshake with CameraOpenTask, which sets it and waits until PanoramaTask clears it.
     */
    private boolean startCamera = false;
    /**
     * The Bluetooth tip dialog, left null when the tip was already completed.
     */
    private Dialog dialog;
    /**
     * Set by CameraCloseTask so device notifications take no more pictures; takePicture clears it
     * for a new round.
     */
    private boolean stopBLE = false;
    /**
     * Keeps the camera tip from showing more than once per screen.
     */
    private boolean showCameraTip = false;

//   camera call back picture file save
    private final Camera1Controller.CaptureCallback captureCallback = new Camera1Controller.CaptureCallback() {
        // Called for each picture: saves it, restarts the preview and advances the round according
        // to turn.
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {

            // A Handler created here posts to this thread's looper, so the save runs after this
            // callback returns, on the same thread.
            new Handler().post(new imageSaver(bytes));


            // The reset is posted to the preview view so it runs on the main thread.
            mPreview.post(new Runnable() {
                @Override
                public void run() {

                    mPreview.reset();

                }
            });

            Log.v("lynntest", "turn " + turn);

            // The first picture starts PanoramaTask and opens the round to device-triggered shots;
            // the ninth closes it and blocks touch while stitching runs.
            if (turn == 1) {
                new PanoramaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                roundFinal = false;
            } else if(turn == 9) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                    }
                });

                roundFinal = true;
            }


            // Once a circle is known, the fixed command is written to the device after each
            // picture. For the first picture fishReturn is still 0, so PanoramaTask sends the same
            // command after its circle check.
            if (fishReturn > 0) {
                Global.mBleManager.writeMouseCharacteristic(getHexBytes("11015501020801c7010088880000000d0a"));
            }
        }
    };



//save captured picture to file
    public class imageSaver implements Runnable {

        /**
         * Picture bytes from the camera; cleared after a successful close.
         */
        private byte[] mData;

        public imageSaver(final byte[] data) {
            mData = data;
        }

        @Override
        public void run() {
            // Wrapping and then reading the whole buffer yields a copy of the array with the same
            // length.
            ByteBuffer buffer = ByteBuffer.wrap(mData);
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);

            FileOutputStream output = null;
            String dir = "";
            // With Global.Saved, pictures go to a per-round folder on external storage; otherwise
            // to the internal history folder that takePicture and PanoramaTask clear.
            if (Global.Saved) {
                dir = Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/Asteroom/history/" + currentDateAndTime + "/";
            } else {
                dir = getFilesDir() + File.separator + "history" + File.separator;
            }

            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // File numbers cycle 1 to 9 from pictureNow: 0 gives capture_01.jpg, 8 gives
            // capture_09.jpg, 9 would give capture_01.jpg again. PanoramaTask builds the same
            // names to read them.
            String fileName = dir + "capture_0" + (pictureNow % 9 + 1) + ".jpg";

            try {
                output = new FileOutputStream(fileName);
                output.write(bytes, 0, bytes.length);
            } catch (IOException e) {
                Log.v(TAG, "10" + e.toString());
                e.printStackTrace();
            } finally {
                if (null != output) {
                    try {
                        output.close();
                        mData = null;

                    } catch (IOException e) {
                        Log.v(TAG, "11" + e.toString());
                        e.printStackTrace();
                    }
                    // Rotation runs only when the stream was opened, after the bytes are written
                    // and closed.
                    setPictureDegreeZero(fileName);
                }
                // Incremented even when writing failed, because PanoramaTask waits until
                // pictureNow reaches each picture index before reading that file.
                pictureNow++;
            }

        }
    }

// rotate landscape pictures to portrait
    public void setPictureDegreeZero(String path) {
        // Decodes the saved picture at full size; if it is wider than tall, rotates it 90 degrees
        // and rewrites it over the same path as a JPEG at quality 100. A 4000x3000 picture becomes
        // 3000x4000, and portrait pictures are left as saved. Any failure, including a file that
        // does not decode, is only logged.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap.getWidth() > bitmap.getHeight()) {
                Matrix m = new Matrix();
                m.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    /* 建立File和FileOutputStream物件*/
                File picfile = new File(path);
                picfile.createNewFile();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] Buffer = baos.toByteArray();
                FileOutputStream fos = new FileOutputStream(picfile);
                try {
                    fos.write(Buffer);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
            bitmap.recycle(); 						// 回收bitmap空间

        } catch (Exception e) {
            Log.v("lynntest", "14" + e.toString());
            e.printStackTrace();
        }
    }

//calculate panorama
    public class PanoramaTask extends AsyncTask<Void, Integer, Void> {
        private float[] stepTime = new float[10];

        /**
         * Circle centre and radius found in the first picture, in picture pixels, reused for every
         * picture of the round.
         */
        int cx = 0;
        int cy = 0;
        int radius = 0;

        /**
         * Internal path of the stitched panorama, handed to the preview screen.
         */
        String outputFilePath;
        /**
         * False when the round ended without a panorama and without an abort: no mounted storage,
         * or no circle in the first picture.
         */
        boolean fin = true;

        @Override
        protected Void doInBackground(Void... params) {
            // Without mounted external storage, nothing is done and the run is reported as failed.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fin = false;
                return null;
            }

            String root = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
            // The native library is initialised with the internal files folder, where table.dat is
            // kept.
            String rootPath = getFilesDir() + File.separator;

            try {
                File file = new File(rootPath + "table.dat");
                // table.dat is copied from the raw resource when absent or when the stored table
                // version is below Global.TableVersion, and the version is recorded afterwards; a
                // failed copy is only logged and the run goes on.
                if (!file.exists() || sharedPreferencesManager.GetTableVersion() < Global.TableVersion) {
                    try (InputStream is = getResources().openRawResource(R.raw.table);
                         OutputStream os = new FileOutputStream(rootPath + "table.dat")) {
                        byte[] buffer = new byte[65535];
                        int len = 0;
                        while ((len = is.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                    }
                    sharedPreferencesManager.SetTableVersion(Global.TableVersion);
                }
            } catch (Exception e) {
                Log.v(TAG, "12" + e.toString());
            }

            // Creates the native panorama state; onPostExecute and stopCameraVar release it.
            Log.i("ZenveTia", "CreatePanoram retCode=" + JNISDK_PANORAMA.CreatePanoram(rootPath.getBytes()));

            // Intermediate images go to a temp folder on external storage, which Stitching reads
            // at the end.
            String tempDir = root + "/temp/";

            File filetemp = new File(tempDir);
            if (!filetemp.exists()) {
                filetemp.mkdirs();
            }
            int retCode = 0;
            // Processes pictures 1 to 9 in save order, stopping on an abort or when the first
            // picture has no circle.
            for (int i = 1; i <= 9; i++) {
                if (stopCamera) {
                    break;
                } else {
                    String name = "";

                    if (Global.Saved) {
                        name = root + "/Asteroom/history/" + currentDateAndTime + "/capture_" + "0" + i + ".jpg";
                    } else {
                        name = getFilesDir() + File.separator + "history" + File.separator + "capture_0" + i + ".jpg";
                    }
                    // Polls every half second until imageSaver has saved picture i. If the screen
                    // leaves the foreground meanwhile, the round is aborted through stopCamera.
                    while (true) {
                        try {
                            if (pictureNow >= i) {
                                break;
                            } else {
                                if (!stopCamera) {
                                    Thread.sleep(500);
                                    if (!isFront) {
                                        stopCamera = true;
                                    }
                                } else {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.v(TAG, "13" + e.toString());
                        }
                    }
                    if (stopCamera) {
                        break;
                    }
                    // The first picture decides the round: GetCircle writes centre x, centre y and
                    // radius into the array, and a positive result means a circle was found.
                    if (i == 1) {
                        Log.v(TAG, "check");
                        int[] cxcyr = new int[3];
                        fishReturn = JNISDK_PANORAMA.GetCircle(name.getBytes(), cxcyr);
                        if (fishReturn > 0) {
                            cx = cxcyr[0];
                            cy = cxcyr[1];
                            radius = cxcyr[2];

                            // Sends the fixed command to the device and has onProgressUpdate draw
                            // the circle on the overlay.
                            Global.mBleManager.writeMouseCharacteristic(getHexBytes("11015501020801c7010088880000000d0a"));
                            publishProgress(cx, cy, radius);
                        }
                        // Releases CameraOpenTask's wait whether or not a circle was found; that
                        // task shows the abort icon only when fishReturn is positive.
                        startCamera = false;
                    }
                    // Each picture becomes an intermediate image in tempDir using the first
                    // picture's circle; without a circle the loop ends after the first picture.
                    if (fishReturn > 0) {
                        retCode = JNISDK_PANORAMA.GenerateTempImg(name.getBytes(), cx, cy, radius, tempDir.getBytes());
                        Log.i("ZenveTia", "GenerateTempImg retCode=" + retCode);
                    } else {
                        break;
                    }
                }
            }

            // Three outcomes: stitched, aborted, or failed. Each one clears the internal history
            // pictures when Global.Saved is off.
            if (fishReturn > 0 && !stopCamera) {
                // The stitched file is named after the round timestamp; the matching folder
                // receives the thumbnail path given to the preview screen.
                outputFilePath = getFilesDir() + File.separator + currentDateAndTime + "_Pano.jpg";
                File dir = new File(getFilesDir() + File.separator + currentDateAndTime + File.separator);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                retCode = JNISDK_PANORAMA.Stitching(tempDir.getBytes(), outputFilePath.getBytes());
                if (!Global.Saved) {
                    File folder = new File(getFilesDir() + File.separator + "history" + File.separator);
                    if (folder.isDirectory()) {
                        String[] children = folder.list();
                        for (String temp : children) {
                            new File(folder, temp).delete();
                        }
                    }
                } else if (Global.SavedResult) {
                    try {

                        // With Global.Saved and Global.SavedResult, a copy of the result is also
                        // placed next to the saved pictures; failures there are ignored.
                        File file = new File(root + "/Asteroom/history/" + currentDateAndTime + "/result.jpg");
                        file.createNewFile();
                        copy(new File(outputFilePath), new File(root + "/Asteroom/history/" + currentDateAndTime + "/result.jpg"));
                    } catch (Exception e) {
                    }
                }
            } else if (stopCamera) {
                if (!Global.Saved) {
                    File folder = new File(getFilesDir() + File.separator + "history" + File.separator);
                    if (folder.isDirectory()) {
                        String[] children = folder.list();
                        for (int w = 0; w < children.length; w++) {
                            new File(folder, children[w]).delete();
                        }
                    }
                }
            } else {
                if (!Global.Saved) {
                    File folder = new File(getFilesDir() + File.separator + "history" + File.separator);
                    if (folder.isDirectory()) {
                        String[] children = folder.list();
                        for (int w = 0; w < children.length; w++) {
                            new File(folder, children[w]).delete();
                        }
                    }
                }
                // No circle: fin false makes onPostExecute show the alert instead of opening the
                // preview.
                fin = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Draws the circle on the overlay, dividing picture pixels by largestHeight, the
            // portrait picture's width. The x position scales by the overlay width, while the y
            // offset from the bottom and the radius scale by the screen width. With largestHeight
            // 3000 and a 1080-wide overlay, a centre x of 1500 lands at 540.
            Canvas canvas = textureView.lockCanvas(null);
            try {
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(getResources().getColor(R.color.camera_circle));
                mPaint.setStrokeWidth(10);
                canvas.drawCircle((float) (values[0] * textureView.getWidth()) / largestHeight,
                        textureView.getHeight() - (float) (values[1] * mScreenWidth) / largestHeight,
                        (float) (values[2] * mScreenWidth) / largestHeight, mPaint);
                Log.v(TAG, "mScreenWidth:" + mScreenWidth + " mCaptureSize.getHeight():" + largestHeight + " 0:" + values[0] + " 1:" + values[1] + " 2:" + values[2]);
            } finally {
                textureView.unlockCanvasAndPost(canvas);
                textureView.setOpaque(false);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Native state is released first, whatever the outcome.
            JNISDK_PANORAMA.DestoryPanoram();
            // In the background the UI is left alone; onResume relaunches the screen instead.
            if (!isFront) {
                needOnStart = true;
            } else {
                findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Clears startCamera in case the loop ended before the circle check, so
                // CameraOpenTask stops waiting.
                startCamera = false;
                stopCameraVar();
                // Failure: an alert is shown and the shutter is made ready for a new round.
                if (!fin) {
                    CommonUtility.showAlertDialog(CustomCameraActivity.this, getString(R.string.Com_fisheye), getString(R.string.Com_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtility.dismiss();
                        }
                    });
                    fin = true;
                    mTakePhoto.setEnabled(true);
                    isCaptureState = true;
                } else {
                    {
                        if (!stopCamera) {
                            // The current time is read as UTC and converted to a local yyyy-MM-dd
                            // date for the preview; on a parse error the date is left empty.
                            String dateTime = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime(), "yyyyMMddHHmmss");
                            String date;
                            try {
                                date = DateTimeUtil.changeDateFormat(dateTime,
                                        "yyyyMMddHHmmss",
                                        TimeZone.getTimeZone("UTC"),
                                        "yyyy-MM-dd",
                                        TimeZone.getDefault());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                date = "";
                            }

                            // The stitched file goes to the preview in a config object with all
                            // three modes at 0, along with a new ID, the date, a name ending in
                            // _Pano and the thumbnail path.
                            PanoramicConfig config = new PanoramicConfig(outputFilePath);
                            config.setSelectMode(0);
                            config.setPreviewMode(0);
                            config.setMotionMode(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", Utility.getUUID());
                            bundle.putString("Date", date);
                            Date currentTime = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                            String formattedDate = df.format(currentTime);
                            bundle.putString("Name", formattedDate + "_Pano");
                            bundle.putString("ThumbnailSavePath", getFilesDir() + File.separator + currentDateAndTime + File.separator + "temp_thumbnail");
                            bundle.putInt("MODE", Define.PREVIEW_MODE.ADD_FILE_FROM_CAMERA);

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.putExtra("configBundle", config);
                            intent.setClass(CustomCameraActivity.this, PreviewActivity.class);
                            // The preview's result returns in onActivityResult under
                            // Define.PREVIEW_ACTIVITY.
                            startActivityForResult(intent, Define.PREVIEW_ACTIVITY);
                        } else {
                            // An abort ends here: clearing stopCamera releases CameraCloseTask's
                            // wait loop, which then resets the screen.
                            stopCamera = false;
                            cancelCircle();
                        }
                    }
                }
            }
        }
    }

    /**
     * True whenever device-triggered shots are refused: before the first picture and from the
     * ninth picture on.
     */
    private boolean roundFinal = true;
    /**
     * Height of the chosen picture size, set by configureOutputSize and used as the scale divisor
     * in onProgressUpdate.
     */
    private int largestHeight = 0;
    /**
     * Pictures requested in the current round, 1 to 9; stopCameraVar resets it.
     */
    private int turn = 0;
    /**
     * Pictures saved in the current round; PanoramaTask waits on it and imageSaver names files
     * from it.
     */
    private int pictureNow = 0;
    /**
     * GetCircle result for the first picture; positive means a circle was found and the round
     * proceeds.
     */
    private int fishReturn = 0;
    /**
     * True while a round runs, so takePicture refuses another start; cleared briefly in
     * onCharacteristicChanged.
     */
    private boolean captureStart = false;
    private String currentDateAndTime;


    //close camera
    public class CameraCloseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks touch and the shutter while the abort waits for PanoramaTask to stop.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mTakePhoto.setEnabled(false);
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Raises both stop flags and then polls every half second until PanoramaTask's
            // onPostExecute clears stopCamera.
            stopCamera = true;
            stopBLE = true;
            while (stopCamera) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // With the panorama work stopped, round state is reset and the shutter is enabled
            // again if the device is still connected.
            stopCameraVar();
            if (Global.mBleManager.isConnect()) {
                mTakePhoto.setEnabled(true);
            }
            mTakePhoto.setBackground(getResources().getDrawable(R.drawable.selector_camera));
            findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);

            findViewById(R.id.iv_exit).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_hdr).setVisibility(View.VISIBLE);
            isCaptureState = true;

            // If the abort followed a disconnect, reconnecting starts here, by scanning or by
            // asking to turn Bluetooth on.
            if (!Global.mBleManager.isConnect()) {


                progressState.setVisibility(View.VISIBLE);
                mTakePhoto.setBackground(getResources().getDrawable(R.mipmap.ic_cam_camera_g));
                if (mBluetoothAdapter.isEnabled()) {
                    bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    bluetoothLeScanner.startScan(mLeScanCallback);
                } else {
                    Log.d(TAG, "run: " + Global.mBleManager.isConnect());
                    reConnect = true;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, IntentDef.REQUEST_BLUETOOTH_ON);
                }
            }
        }

    }

    //start camera
  class CameraOpenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks the UI while the first picture is checked.
            mTakePhoto.setEnabled(false);
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Polls every half second until PanoramaTask clears startCamera after the circle check
            // or at its end.
            startCamera = true;
            while (startCamera) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
            mTakePhoto.setEnabled(true);
            // With a circle found, the shutter switches to the abort icon and exit and HDR are
            // hidden until the round ends; otherwise the shutter stays ready for a new round.
            if (fishReturn > 0) {
                mTakePhoto.setBackground(getResources().getDrawable(R.drawable.selector_cam_back));
                findViewById(R.id.iv_exit).setVisibility(View.INVISIBLE);
                findViewById(R.id.bt_hdr).setVisibility(View.INVISIBLE);
                isCaptureState = false;
            } else {
                isCaptureState = true;
            }


        }
    }


}
