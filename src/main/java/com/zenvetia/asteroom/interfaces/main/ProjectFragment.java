/*
 * Hosts the project screen's three action buttons and its progress bar, exposing them as public
 * fields once the view is inflated. The material button opens MaterialActivity in manage mode. The
 * panorama button checks location and camera permissions, then Bluetooth, before opening
 * CustomCameraActivity. When online, the create button either hands the stored token to
 * CommonUtility.show for user status "3" or starts NewProjectActivity for a result.
 * onActivityResult continues two of these flows: after a new project it opens
 * SampleWebViewActivity with a refresh flag, and after the Bluetooth prompt it opens the camera if
 * the adapter is now on.
 */
package com.zenvetia.asteroom.interfaces.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.activity.CustomCameraActivity;
import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.NewProjectActivity;
import com.zenvetia.asteroom.activity.SampleWebViewActivity;
import com.zenvetia.asteroom.def.IntentDef;
import com.zenvetia.asteroom.fileManage.activities.MaterialActivity;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.util.CommonUtility;
import com.zenvetia.asteroom.util.NetworkUtil;

public class ProjectFragment extends Fragment
{
    private Activity mActivity;
    /**
     * These public view fields are null until onCreateView runs, and afterwards point at the most
     * recently inflated view.
     */
    public LinearLayout mFabMaterial;
    public LinearLayout mFabMakePanorama;
    public ImageView mFabCreateProject;
    public ProgressBar mProgressBar;
    /**
     * Built once in onAttach and reused by the create-project listener.
     */
    private SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mActivity = activity;

        sharedPreferencesManager = new SharedPreferencesManager(mActivity);
    }

    /**
     * Returns a new fragment with no arguments bundle.
     */
    public static synchronized ProjectFragment newInstance()
    {
        return new ProjectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)//宣告Fragment_Project Layout中的物件
    {
        super.onResume();

        View view = inflater.inflate(R.layout.fragment_project_holder, container, false);

        mFabMaterial = (LinearLayout) view.findViewById(R.id.FloatingActionButton_Material);//MainActivity 主要功能按鈕
        mFabMaterial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // The preview mode travels in the intent extras under "PREVIEW_MODE". The activity
                // is started without a result.
                bundle.putInt("PREVIEW_MODE", Define.PREVIEW_MODE.MANAGE);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), MaterialActivity.class);
                startActivity(intent);
            }
        });

        mFabMakePanorama = (LinearLayout) view.findViewById(R.id.FloatingActionButton_MakePanorama);
        mFabMakePanorama.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Permissions are checked first, and Bluetooth only once both are granted. For
                // example, with camera granted but location denied, the tap goes to
                // requestPermissions and nothing else happens.
                if(checkPermissions()) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                    if (mBluetoothAdapter.isEnabled()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CustomCameraActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent openBluetoothAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The system enable-Bluetooth prompt replies to this fragment's
                        // onActivityResult with REQUEST_BLUETOOTH_ON.
                        startActivityForResult(openBluetoothAdapter, IntentDef.REQUEST_BLUETOOTH_ON);
                    }
                }
                else
                    requestPermissions();
            }
        });

        mFabCreateProject = (ImageView)view.findViewById(R.id.FloatingActionButton_CreateProject);
        mFabCreateProject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When offline, the tap does nothing at all, not even a message.
                if (NetworkUtil.isConnected(mActivity))
                {
                    String user_status = sharedPreferencesManager.GetUserStatus();
                    // A user status of "3" never reaches NewProjectActivity; any other value does.
                    if (user_status.equals("3")) {
                        CommonUtility.show(mActivity,sharedPreferencesManager.GetToken());
                    }else {
                        Intent intent = new Intent(mActivity, NewProjectActivity.class);
                        startActivityForResult(intent, IntentDef.NEW_PROJECT);//跳至NewProjectActivity
                    }
                }
            }
        });

        mProgressBar = (ProgressBar)view.findViewById(R.id.progressBar2);//宣告progressBar2、MainActivity 下面的 Progress

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

      }

    @Override
    public void onResume()
    {

        // Hides the activity's frameLayout2 while a search name is set. INVISIBLE keeps its space
        // in the layout, and nothing here makes it visible again once SearchName is null.
        if(Global.SearchName != null)
            mActivity.findViewById(R.id.frameLayout2).setVisibility(View.INVISIBLE);

        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == Define.PREVIEW_ACTIVITY) {

            if(intent != null)
            {
                intent.getExtras().getInt("PREVIEW_RESULT_STATUS");
            }
        } else if(requestCode == IntentDef.NEW_PROJECT)// NewProjectActivity
        {
            // A null intent, such as when the screen closes without setting data, skips the whole
            // branch.
            if(intent != null)
            {
                // Only a true ADD_PROJECT extra continues. The web view is started on the activity
                // with refresh set to true, so its Update_PROJECT result goes to the activity
                // rather than back here.
                if(intent.getExtras().getBoolean(IntentDef.NewProject.ADD_PROJECT))//建立新專案
                {
                    if (NetworkUtil.isConnected(mActivity)) {
                        Intent intentNewProjectWeb = new Intent(mActivity, SampleWebViewActivity.class);
                        Bundle bundleNewProjectWeb = new Bundle();
                        bundleNewProjectWeb.putBoolean("refresh", true);
                        intentNewProjectWeb.putExtras(bundleNewProjectWeb);

                        mActivity.startActivityForResult(intentNewProjectWeb, IntentDef.Update_PROJECT);

                    }
                }


            }
        }else if(requestCode == IntentDef.REQUEST_BLUETOOTH_ON) {//藍芽開啟請求
            // Checked again because the user may have declined the prompt; in that case no camera
            // opens and no message appears.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                Intent intents = new Intent();
                intents.setClass(getActivity(), CustomCameraActivity.class);
                startActivity(intents);
            }
        }
    }

    /**
     * Request code for the combined permission request. Because the request is made on the
     * activity, the grant result is delivered to the activity, so the panorama flow does not
     * resume here and a later tap rechecks.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 14;

    /**
     * Requests the location and camera permissions, showing a rationale first when needed.
     */
    private void requestPermissions() {
        // The snackbar needs both rationales to be due; if only one is, the request is sent
        // straight away.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean shouldProvideCameraRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                        Manifest.permission.CAMERA);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale && shouldProvideCameraRationale) {
            showSnackbar(R.string.permission_rationale, android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            startLocationPermissionRequest();
                        }
                    });
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Never ask again".
            startLocationPermissionRequest();
        }
    }

    private void startLocationPermissionRequest() {
        // Asks for location and camera together in a single request under the one request code.
        ActivityCompat.requestPermissions(mActivity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Returns true only when both permissions are granted; denying either sends the panorama
        // button back to requestPermissions.
        int permission_location_coarse = ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int permission_camera = ActivityCompat.checkSelfPermission(mActivity,
                Manifest.permission.CAMERA);
        return (permission_location_coarse == PackageManager.PERMISSION_GRANTED &&
                permission_camera == PackageManager.PERMISSION_GRANTED);
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or it is dismissed.
        // It is anchored to the activity's content view.
        Snackbar.make(mActivity.findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }
}
