/*
 * Shows the panoramas stored by DataManager in a two-column StickyGridHeadersGridView and lets the
 * user preview, select, share, delete and import them, or upload them to a server project through
 * RestfulClient. Loading runs in getImageAsyncTask or getSearchImageAsyncTask, which build
 * PanoramaItems, append one or two IS_FAKE_EMPTY_GAP_ITEM pad entries and post the list to
 * mPanoramaFragmentHandler, where a new adapter replaces the old one. Selection lives in each
 * item's clicked flag and order counter, together with mSelectCounter and mIsCheckAll. The hosting
 * MaterialActivity is kept in step through its static fields (mIsEdited, mIsEven) and through
 * messages to its handler. The first load waits for a layout pass that creates the loading dialog
 * every task uses, and uploads chain NewProject into UploadProject, passing the project id through
 * Global.WebViewURL.
 */
package com.zenvetia.asteroom.fileManage.interfaces.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.SampleWebViewActivity;
import com.zenvetia.asteroom.fileManage.activities.MaterialActivity;
import com.zenvetia.asteroom.fileManage.activities.PreviewActivity;
import com.zenvetia.asteroom.fileManage.database.DataManager;
import com.zenvetia.asteroom.fileManage.objects.PanoramaItems;
import com.zenvetia.asteroom.fileManage.objects.PictureTable;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.asteroom.fileManage.others.PreferenceInfoManager;
import com.zenvetia.asteroom.fileManage.others.Utility;
import com.zenvetia.asteroom.fileManage.widget.StickyGridHeadersGridView;
import com.zenvetia.asteroom.fileManage.widget.StickyGridHeadersSimpleArrayAdapter;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.model.NewProjectModel;
import com.zenvetia.asteroom.retrofit.model.PanoModel;
import com.zenvetia.asteroom.retrofit.model.UpdatePanoModel;
import com.zenvetia.asteroom.retrofit.result.AddImageResult;
import com.zenvetia.asteroom.retrofit.result.AddPanoResult;
import com.zenvetia.asteroom.retrofit.result.NewProjectResult;
import com.zenvetia.asteroom.util.CommonUtility;
import com.zenvetia.asteroom.util.DateTimeUtil;
import com.zenvetia.asteroom.util.NetworkUtil;
import com.zenvetia.panoramicaar.PanoramicConfig;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import com.zenvetia.xmp.library.JpegGenerator;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class PanoramaFragment extends Fragment implements StickyGridHeadersGridView.OnHeaderClickListener,
        StickyGridHeadersGridView.OnHeaderLongClickListener{
    /**
     * Request code for the gallery picker started by intentSelectFile; onActivityResult matches on
     * it to start a copyImageAsyncTask for the chosen picture.
     */
    private final int         KEY_SELECT_FILE = 624;
    /**
     * Static, so it outlives any single fragment; each call to newInstance overwrites it with the
     * newest instance.
     */
    private static PanoramaFragment mInstance = null;

    private DataManager               mDataManager = null;
    private PreferenceInfoManager     mPreferenceInfoManager = null;
    private RelativeLayout            mCameraRL = null;
    private GridView                  mPanoramaGV = null;
    private StickyGridHeadersSimpleArrayAdapter mStickyGridHeadersSimpleArrayAdapter = null;
    private FrameLayout               mShareFF = null;
    private FrameLayout               mDeleteFF = null;
    private LinearLayout              mHomeLL = null;
    private LinearLayout              mCameraImportPanoramaLL = null;
    private ImageView                 mImportPanoramaIV = null;
    private LinearLayout              mBottomToolLL = null;
    private LinearLayout              mBottomToolUploadLL = null;
    private TextView                  mNoFileTV = null;
    /**
     * Hosting activity stored in onAttach. onCreateView casts it to MaterialActivity, and the
     * static upload tasks and the dialogs receive it as their context.
     */
    private Activity                  mActivity = null;
    private View                      mRootView = null;
    private String mImportPicturePath;
    /**
     * Display width in pixels, read in init and handed to every adapter built in this class.
     */
    private int                       mWindowWidth = 0;

    /**
     * Status codes passed to setFileStatus and also sent as arg1 of file_status messages, so
     * MaterialActivity sees the same empty or non-empty state.
     */
    private final int                 NO_FILE = 0;
    private final int HAS_FILE = 1;

    private final String PANO_ITEMS = "PANO_ITEMS";
    /**
     * Bundle key under which onSaveInstanceState stores mMode; onCreateView reads it back when the
     * view is recreated.
     */
    private final String MODE = "MODE";

    /**
     * One of the Define.PREVIEW_MODE values. It decides which bottom bars init and setEditMode
     * show, what a tap on a grid item does, and which branch mainPressConfirm takes.
     */
    private int mMode = 0;
    /**
     * Count of selected items. In manage and multi-choose modes it is also the order number handed
     * to the next selected item, and updateMaterialActivityTitle sends it to the activity as the
     * title count.
     */
    private int mSelectCounter = 0;

    /**
     * Edit state, seeded from MaterialActivity.mIsEdited when the view is built and changed by the
     * mainPress* calls; setEditMode and the load handler copy it into the adapter with
     * intoEditMode.
     */
    private boolean mIsEdited = false;
    /**
     * True while every real item is selected, either through mainPressCheckAll or by tapping the
     * last unselected one; any later tap clears it and sends cancel_checkall. DeleteImageAsyncTask
     * reads it to mark every entry.
     */
    private boolean mIsCheckAll = false;
    /**
     * Set only when an imported picture is sent to PreviewActivity, so a SUCCESS or CANCEL preview
     * result reloads the list or reopens the picker only after an import and not after a plain
     * preview.
     */
    private boolean mIsImportFile = false;
    /**
     * Static, so it survives this fragment. UploadProject sets it after a scene is added, and the
     * exit buttons built in showNetworkError read it to return SUCCESS instead of CANCEL to the
     * caller.
     */
    static private boolean _oneSucc;

    /**
     * Guards the first-run preselection in the load handler, which may run on every load; once it
     * is cleared, later loads leave the selection alone.
     */
    private boolean isFirstTip = true;
    /**
     * Items the grid shows. Whenever the list is not empty it ends in one or two pad entries; grid
     * click indexes map straight onto this list, so pads must be skipped by name.
     */
    private ArrayList<PanoramaItems>  mPanoramaItems = new ArrayList<PanoramaItems>();

    private Animation                 mBottomShowAction = null;
    private Handler mPanoramaFragmentHandler;
    private ProgressDialog            mLoadingDialog = null;

    /**
     * One-shot listener that starts the first load; it removes itself and is set back to null once
     * the grid spans the screen width.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = null;

    /**
     * Assigned only when a load finishes in the handler. The upload bar click and showTip read it,
     * so both depend on at least one completed load.
     */
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Creates a fresh fragment and records it in mInstance before returning it; synchronized so
     * two callers cannot interleave the assignment.
     */
    public static synchronized PanoramaFragment newInstance()
    {
        mInstance = new PanoramaFragment();

        return mInstance;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView reads mActivity for the preview mode and init reads it for the display
        // width, so it has to be stored here before the view is built.
        mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        super.onResume();
        mSelectCounter = 0;
        // A fresh view starts with no selection, while the edit state follows whatever the
        // activity currently holds in its static field.
        mIsEdited = MaterialActivity.mIsEdited;
        mRootView = inflater.inflate(R.layout.fragment_material_panorama_holder, container, false);

        // The mode the activity asks for; a mode saved in savedInstanceState wins, so a recreated
        // view keeps its earlier mode.
        mMode = ((MaterialActivity)mActivity).getPreviewMode();

        if ( savedInstanceState != null ) {
            mMode = savedInstanceState.getInt(MODE);
        }

        mPreferenceInfoManager = PreferenceInfoManager.getInstance( getActivity() );
        mDataManager = DataManager.getInstance(getActivity());

        // Runs on the main thread and receives the finished list from either load task as msg.obj
        // under get_image_finish; all other message ids pass through untouched.
        mPanoramaFragmentHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == R.id.get_image_finish){
                    // Each load replaces the list and builds a fresh adapter that keeps the
                    // current edit state. The new items are unselected, so the count restarts.
                    mPanoramaItems = (ArrayList<PanoramaItems>) msg.obj;
                    mSelectCounter = 0;

                    // An empty list shows the no-file text and sends file_status with arg1
                    // NO_FILE; any entry, pads included, counts as HAS_FILE.
                    if (mPanoramaItems.size() == 0 && mPanoramaItems.isEmpty()){
                        PanoramaFragment.this.setFileStatus(NO_FILE);
                        Message msg_status = new Message();
                        msg_status.arg1 = NO_FILE;
                        msg_status.what = R.id.file_status;
                        MaterialActivity.mMaterialActivityHandler.sendMessage(msg_status);
                    }else {
                        PanoramaFragment.this.setFileStatus(HAS_FILE);
                        Message msg_status = new Message();
                        msg_status.arg1 = HAS_FILE;
                        msg_status.what = R.id.file_status;
                        MaterialActivity.mMaterialActivityHandler.sendMessage(msg_status);
                    }

                    // The adapter is rebuilt around the new list with the current mode and width,
                    // and intoEditMode is applied before setAdapter so the first drawn frame
                    // already matches the edit state.
                    mStickyGridHeadersSimpleArrayAdapter = new StickyGridHeadersSimpleArrayAdapter<PanoramaItems>(getActivity().getApplicationContext(), mPanoramaItems,
                            R.layout.header, R.layout.fragment_main_gridview_adapter, mMode, mWindowWidth);
                    mStickyGridHeadersSimpleArrayAdapter.intoEditMode(mIsEdited);
                    mPanoramaGV.setAdapter(mStickyGridHeadersSimpleArrayAdapter);
                    mPanoramaGV.setSelection(0);

                    sharedPreferencesManager = new SharedPreferencesManager(mActivity);
                    // Until the tip has been marked shown, the first item is preselected with the
                    // next counter after 500 ms, and the tip follows 200 ms later. isFirstTip
                    // limits this to once per fragment instance; an empty list waits for a load
                    // with items.
                    if (!sharedPreferencesManager.GetTip()){
                        Log.d("2018112015alexLoga", "b");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!sharedPreferencesManager.GetTip() && isFirstTip && !mPanoramaItems.isEmpty()){
                                    Log.d("2018112015alexLoga", "aa");
                                    isFirstTip = false;
                                    mSelectCounter += 1;
                                    mPanoramaItems.get(0).setCounter(mSelectCounter);
                                    mPanoramaItems.get(0).setClicked(true);
                                    mStickyGridHeadersSimpleArrayAdapter.notifyDataSetChanged();
                                    Log.d("kimtest", "showTip: " + mPanoramaGV);
                                    updateMaterialActivityTitle();
                                    showTip();
                                }
                            }
                        }, 500);
                    }

                }

                super.handleMessage(msg);
            }
        };

        // init looks up every view and builds the first adapter; initClick attaches listeners to
        // those views, so the order of these two calls matters.
        init();
        initClick();

        // The listener is created and registered at most once. It is nulled only after it fires,
        // so a second onCreateView before the first layout finishes does not stack another one.
        if ( mGlobalLayoutListener == null ) {
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes where the grid is not yet as wide as the screen are ignored
                    // and the listener stays registered. Only the first full-width pass starts a
                    // load.
                    if ( mPanoramaGV.getWidth() == getResources().getDisplayMetrics().widthPixels) {
                        // The removal method was renamed in API 16, so older devices go through
                        // the deprecated name; both drop the same listener.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ViewTreeObserver vto = mPanoramaGV.getViewTreeObserver();
                            vto.removeOnGlobalLayoutListener(mGlobalLayoutListener);
                        }
                        else{
                            ViewTreeObserver vto = mPanoramaGV.getViewTreeObserver();
                            vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
                        }
                        mGlobalLayoutListener = null;

                        // The loading dialog is created here and nowhere else. Every task's
                        // onPreExecute calls isShowing on it, so any load, search, delete, share
                        // or import must start after this first layout pass.
                        if ( mLoadingDialog == null ) {
                            mLoadingDialog = new ProgressDialog(getActivity(), R.style.transparentDialog);
                            mLoadingDialog.setCancelable(false);
                        }

                        // First load of the grid; its result reaches mPanoramaFragmentHandler,
                        // which builds the real adapter.
                        new getImageAsyncTask().execute();

                    }
                }
            };

            ViewTreeObserver vto = mPanoramaGV.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(mGlobalLayoutListener);

        }

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores only the mode; selection, edit state and items are rebuilt by the next load.
        outState.putInt(MODE, mMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the upload tip 200 ms after being called, but only while SharedPreferencesManager
     * reports that the tip has not been marked shown. It relies on sharedPreferencesManager having
     * been set by a finished load.
     */
    private void showTip() {

        if (!sharedPreferencesManager.GetTip()){
            Log.d("kimtest", "showTip: " + mPanoramaGV);
            new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        TipsManager tips = new TipsManager(new Handler(){
                            @Override
                            public void handleMessage(Message msg) {

                                // Tapping the tip clicks the upload bar, which runs
                                // mainPressConfirm with the item preselected by the load handler,
                                // and then marks the tip as shown. This stops later first-run
                                // preselection, and mainPressConfirm no longer creates a sample
                                // project first.
                                if(msg.what == R.id.click_tips){
                                    mActivity.findViewById(R.id.linearlayout_tool_bottom2).performClick();
                                    sharedPreferencesManager.SetTip(true);
                                }

                                super.handleMessage(msg);
                            }
                        });

                        // The three arrays are paired by index, one TipsWindow per entry, so they
                        // must have the same length. With one entry each, a single circular focus
                        // is drawn around the upload bar.
                        final String[] title = {""};

                        final String[] desc = {getString(R.string.Com_tip_upload_pano)};
                        final int[] id = {R.id.linearlayout_tool_bottom2};

                        for (int i = 0; i < title.length; i++) {
                            TipsWindow tipsWindow = new TipsWindow(mActivity);
                            tipsWindow.setTitle(title[i]);
                            tipsWindow.setDescription(desc[i]);
                            tipsWindow.setMainTarget(new ViewTarget(id[i], mActivity));
                            tipsWindow.setMainTargetVisible(true);
                            tipsWindow.setButtonDismiss(true);
                            tipsWindow.setDrawType(FocusRegionType.CIRCLE);
                            tips.add(tipsWindow);
                        }
                        tips.play();
                    }
                }, 200);
        }

    }

    /**
     * Binds every view used by this class, creates the first adapter and sets the bottom bars for
     * the choose modes. It must run after mRootView has been inflated.
     */
    private void init()
    {
        // The full display width in pixels, taken from the default display of the hosting
        // activity.
        this.mWindowWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        this.mCameraRL = (RelativeLayout) mRootView.findViewById(R.id.frameLayout_tool_camera);
        this.mShareFF = (FrameLayout) mRootView.findViewById(R.id.frameLayout_share);
        this.mDeleteFF = (FrameLayout) mRootView.findViewById(R.id.frameLayout_delete);
        this.mNoFileTV = (TextView) mRootView.findViewById(R.id.textview_no_file);
        this.mBottomToolLL = (LinearLayout) mRootView.findViewById(R.id.linearlayout_tool_bottom);
        this.mBottomToolUploadLL = (LinearLayout) mRootView.findViewById(R.id.linearlayout_tool_bottom2);
        this.mPanoramaGV = (GridView) mRootView.findViewById(R.id.gridview_panorama);
        this.mPanoramaGV.setNumColumns(2);
        this.mHomeLL = (LinearLayout) mRootView.findViewById(R.id.home_linearlayout);
        this.mCameraImportPanoramaLL = (LinearLayout) mRootView.findViewById(R.id.camera_import_linearlayout);
        this.mImportPanoramaIV = (ImageView) mRootView.findViewById(R.id.import_imageview);

        // The first adapter wraps the still empty list. It is replaced by a new adapter as soon as
        // the first load arrives at the handler.
        this.mStickyGridHeadersSimpleArrayAdapter = new StickyGridHeadersSimpleArrayAdapter<PanoramaItems>(getActivity().getApplicationContext(), this.mPanoramaItems,
                R.layout.header, R.layout.fragment_main_gridview_adapter, this.mMode, mWindowWidth);

        this.mPanoramaGV.setAdapter(mStickyGridHeadersSimpleArrayAdapter);
        this.mPanoramaGV.setSelection(0);
        ( (StickyGridHeadersGridView) mPanoramaGV ).setOnHeaderClickListener( this );
        ( (StickyGridHeadersGridView) mPanoramaGV ).setOnHeaderLongClickListener( this );

        setAnimation();

        // Both choose modes hide the import controls and the manage bar and show only the upload
        // bar. Every other mode keeps the visibility set in the layout file.
        switch (this.mMode) {
            case Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE:
                this.mImportPanoramaIV.setVisibility(View.GONE);
                this.mCameraImportPanoramaLL.setVisibility(View.GONE);
                this.mBottomToolLL.setVisibility(View.GONE);
                this.mBottomToolUploadLL.setVisibility(View.VISIBLE);
                break;
            case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:
                this.mImportPanoramaIV.setVisibility(View.GONE);
                this.mCameraImportPanoramaLL.setVisibility(View.GONE);
                this.mBottomToolLL.setVisibility(View.GONE);
                this.mBottomToolUploadLL.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The grid stays visible in both states; only the no-file text changes. Any other status value
     * leaves the views unchanged.
     */
    private void setFileStatus(int status)
    {
        switch(status)
        {
            case NO_FILE:
                this.mNoFileTV.setVisibility(View.VISIBLE);
                this.mPanoramaGV.setVisibility(View.VISIBLE);
                break;
            case HAS_FILE:
                this.mNoFileTV.setVisibility(View.INVISIBLE);
                this.mPanoramaGV.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initClick()
    {
        // Home simply finishes the hosting activity without setting a result here.
        this.mHomeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        // Every tap on the upload bar ends in mainPressConfirm. The tip reaches the same path
        // through performClick on this view.
        this.mBottomToolUploadLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!sharedPreferencesManager.GetTip()){
                    mainPressConfirm();
                }else {
                    mainPressConfirm();
                }
            }
        });

        // The camera request is not handled here; it is forwarded to MaterialActivity as a
        // press_camera message.
        this.mCameraImportPanoramaLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialActivity.mMaterialActivityHandler.sendEmptyMessage(R.id.press_camera);
            }
        });

        // The import icon opens the gallery picker; the chosen picture comes back in
        // onActivityResult under KEY_SELECT_FILE.
        this.mImportPanoramaIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentSelectFile();
            }
        });

        // Sharing needs at least one selected entry. Without one a toast is shown; with one,
        // CheckXMPAsyncTask prepares and shares every selected file.
        this.mShareFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClick = false;
                for (int i = 0; i < mPanoramaItems.size(); i++){
                    if (mPanoramaItems.get(i).getClicked()){
                        isClick = true;
                        break;
                    }
                }

                if (isClick){
                    new CheckXMPAsyncTask().execute();
                }else{
                    Toast.makeText(mActivity, getString(R.string.Com_please_select_file), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Delete uses the same selection check as share, but asks for confirmation in deleteDialog
        // before DeleteImageAsyncTask runs.
        this.mDeleteFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClick = false;
                for (int i = 0; i < mPanoramaItems.size(); i++){
                    if (mPanoramaItems.get(i).getClicked()){
                        isClick = true;
                        break;
                    }
                }

                if (isClick) {
                    deleteDialog();
                }else{
                    Toast.makeText(mActivity, getString(R.string.Com_please_select_file), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The grid index is used directly on mPanoramaItems, so pad entries at the end must be
        // filtered out by name in every branch before they can be selected or opened.
        this.mPanoramaGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id)
            {
                switch (mMode)
                {
                    case Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE:
                        // In single choose a tap only matters in edit mode; outside edit mode the
                        // tap is ignored.
                        if (mIsEdited){

                            if(!mPanoramaItems.get(index).getName().equals("IS_FAKE_EMPTY_GAP_ITEM")){
                                // Every entry is cleared first, so the following toggle always
                                // turns the tapped item on. Tapping the selected item again keeps
                                // it selected with counter 1, and mSelectCounter is left
                                // untouched.
                                for(int i = 0; i < mPanoramaItems.size(); i++)
                                {
                                    mPanoramaItems.get(i).setCounter(0);
                                    mPanoramaItems.get(i).setClicked(false);
                                }

                                mPanoramaItems.get(index).setCounter(1);
                                mPanoramaItems.get(index).setClicked(!mPanoramaItems.get(index).getClicked());
                                mStickyGridHeadersSimpleArrayAdapter.notifyDataSetChanged();
                            }

                        }
                        break;
                    case Define.PREVIEW_MODE.MANAGE:
                    case Define.PREVIEW_MODE.OFFLINE_MANAGE:

                        if (mIsEdited){
                            if(!mPanoramaItems.get(index).getName().equals("IS_FAKE_EMPTY_GAP_ITEM")) {
                                // Selecting A, B and C in that order gives counters 1, 2 and 3 and
                                // mSelectCounter 3. Deselecting B sets B to 0, moves C from 3 down
                                // to 2 and drops mSelectCounter to 2, so the numbers stay gapless
                                // and the next pick gets 3.
                                if (mPanoramaItems.get(index).getClicked() == false) {
                                    mSelectCounter++;
                                    mPanoramaItems.get(index).setCounter(mSelectCounter);
                                } else {
                                    mSelectCounter--;
                                    long removedCounter = mPanoramaItems.get(index).getCounter();
                                    mPanoramaItems.get(index).setCounter(0);
                                    for (int i = 0; i < mPanoramaItems.size(); i++) {
                                        if (mPanoramaItems.get(i).getCounter() > removedCounter) {
                                            mPanoramaItems.get(i).setCounter(mPanoramaItems.get(i).getCounter() - 1);
                                        }
                                    }
                                }
                                mPanoramaItems.get(index).setClicked(!mPanoramaItems.get(index).getClicked());
                                // When check-all is not active, the scan covers only real items.
                                // padCount is 1 or 2 according to MaterialActivity.mIsEven,
                                // matching the pads the last load appended.
                                if (!mIsCheckAll) {
                                    boolean isCheckAll = true;
                                    int padCount = 0;
                                    if (MaterialActivity.mIsEven) {
                                        padCount = 1;
                                    } else {
                                        padCount = 2;
                                    }
                                    // With five real items on one date the trailing run is odd, so
                                    // two pads follow and the scan covers indexes 0 to 4 only; the
                                    // pads never stop check-all from being reached.
                                    for (int i = 0; i < mPanoramaItems.size() - padCount; i++) {
                                        if (mPanoramaItems.get(i).getClicked() == false) {
                                            isCheckAll = false;
                                            break;
                                        }
                                    }

                                    if (isCheckAll) {
                                        mIsCheckAll = isCheckAll;
                                        MaterialActivity.mMaterialActivityHandler.sendEmptyMessage(R.id.active_checkall);
                                    }
                                } else {
                                    // While check-all is active, any tap on a real item clears it
                                    // and tells the activity through cancel_checkall.
                                    mIsCheckAll = false;
                                    MaterialActivity.mMaterialActivityHandler.sendEmptyMessage(R.id.cancel_checkall);
                                }
                                mStickyGridHeadersSimpleArrayAdapter.notifyDataSetChanged();
                                updateMaterialActivityTitle();
                            }

                        }
                        else {
                            // Outside edit mode a tap opens the panorama in PreviewActivity; an
                            // item with an empty image path only shows an error toast.
                            if (!mPanoramaItems.get(index).getName().equals("IS_FAKE_EMPTY_GAP_ITEM")) {
                                if (mPanoramaItems.get(index).getImagePath().equals("") || mPanoramaItems.get(index).getImagePath().isEmpty()) {
                                    Toast.makeText(mActivity, getResources().getString(R.string.Com_error), Toast.LENGTH_SHORT).show();
                                }else if (mMode == Define.PREVIEW_MODE.MANAGE || mMode == Define.PREVIEW_MODE.OFFLINE_MANAGE) {
                                    // The viewer config gets the image path, and select, preview
                                    // and motion modes are all set to 0, the same values the
                                    // import path uses.
                                    PanoramicConfig vrConfig = new PanoramicConfig(mPanoramaItems.get(index).getImagePath());
                                    vrConfig.setSelectMode(0);
                                    vrConfig.setPreviewMode(0);
                                    vrConfig.setMotionMode(0);

                                    Bundle bundle = new Bundle();

                                    bundle.putString("ID", mPanoramaItems.get(index).getID());
                                    bundle.putString("Date", mPanoramaItems.get(index).getDate());
                                    bundle.putString("Name", mPanoramaItems.get(index).getName());
                                    bundle.putString("ThumbnailSavePath", mPanoramaItems.get(index).getThumbnailPath());
                                    // The preview is always opened in MANAGE, even when this list
                                    // runs in OFFLINE_MANAGE. The item's ID, date, name and
                                    // thumbnail path travel in the extras.
                                    bundle.putInt("MODE", Define.PREVIEW_MODE.MANAGE);

                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.putExtra("configBundle", vrConfig);
                                    intent.setClass(mActivity, PreviewActivity.class);

                                    // The preview's answer returns under Define.PREVIEW_ACTIVITY
                                    // and may trigger a reload in onActivityResult.
                                    startActivityForResult(intent, Define.PREVIEW_ACTIVITY);
                                }
                            }
                        }

                        break;
                    // Multi choose numbers selections exactly as the manage modes do, but only in
                    // edit mode; outside edit mode a tap does nothing.
                    case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:

                        if (mIsEdited){

                            Log.d("2018112015alexLoga", "mSelectCounter: " + mSelectCounter);


                            if(!mPanoramaItems.get(index).getName().equals("IS_FAKE_EMPTY_GAP_ITEM")) {
                                if (mPanoramaItems.get(index).getClicked() == false) {
                                    mSelectCounter++;
                                    mPanoramaItems.get(index).setCounter(mSelectCounter);
                                } else {
                                    mSelectCounter--;
                                    long removedCounter = mPanoramaItems.get(index).getCounter();
                                    mPanoramaItems.get(index).setCounter(0);
                                    for (int i = 0; i < mPanoramaItems.size(); i++) {
                                        if (mPanoramaItems.get(i).getCounter() > removedCounter) {
                                            mPanoramaItems.get(i).setCounter(mPanoramaItems.get(i).getCounter() - 1);
                                        }
                                    }
                                }
                                mPanoramaItems.get(index).setClicked(!mPanoramaItems.get(index).getClicked());
                                if (!mIsCheckAll) {
                                    boolean isCheckAll = true;
                                    int padCount = 0;
                                    if (MaterialActivity.mIsEven) {
                                        padCount = 1;
                                    } else {
                                        padCount = 2;
                                    }
                                    for (int i = 0; i < mPanoramaItems.size() - padCount; i++) {
                                        if (mPanoramaItems.get(i).getClicked() == false) {
                                            isCheckAll = false;
                                            break;
                                        }
                                    }

                                    if (isCheckAll) {
                                        mIsCheckAll = isCheckAll;
                                        MaterialActivity.mMaterialActivityHandler.sendEmptyMessage(R.id.active_checkall);
                                    }
                                } else {
                                    mIsCheckAll = false;
                                    MaterialActivity.mMaterialActivityHandler.sendEmptyMessage(R.id.cancel_checkall);
                                }
                                mStickyGridHeadersSimpleArrayAdapter.notifyDataSetChanged();
                                updateMaterialActivityTitle();
                            }
                        }


                        break;
                }

            }
        });
    }

    /**
     * Opens a picker over the external image store; the chosen item's URI returns in
     * onActivityResult under KEY_SELECT_FILE.
     */
    private void intentSelectFile()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, KEY_SELECT_FILE);
    }

    /**
     * Two-button confirmation: the confirm button starts DeleteImageAsyncTask and closes the
     * dialog, while the cancel button only closes it.
     */
    private void deleteDialog(){
        CommonUtility.showAlertDialog(mActivity
                , mActivity.getString(R.string.Com_delete_panorama)
                , mActivity.getString(R.string.Com_delete)
                , mActivity.getString(R.string.Com_cancel)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new DeleteImageAsyncTask().execute();
                        CommonUtility.dismiss();
                    }
                }
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtility.dismiss();
                    }
                });
    }

    /**
     * Slides a view up from one height of itself below its final place to that place over 500 ms.
     * setEditMode plays it on the bottom bars when they appear.
     */
    private void setAnimation(){
        mBottomShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        mBottomShowAction.setDuration( 500 );
    }

    /**
     * Redraws the grid from the current list without reloading; it is safe to call before any
     * adapter exists.
     */
    public void notifyData()
    {
        if(this.mStickyGridHeadersSimpleArrayAdapter != null)
        {
            this.mStickyGridHeadersSimpleArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the grid with the rows matching searchWords. The result goes through the same
     * handler as a normal load, so selection and counters restart.
     */
    public void mainPressSearch(String searchWords) {
        new getSearchImageAsyncTask(searchWords).execute();
    }

    /**
     * Leaving search reloads the full list from the database.
     */
    public void mainPressSearchBack() {
        new getImageAsyncTask().execute();
    }

    /**
     * Turns the current selection into an upload. Single choose updates an existing scene with one
     * panorama; multi choose adds the selected panoramas in the order they were picked.
     */
    public void mainPressConfirm() {

        switch (mMode)
        {
            case Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE:
                // The first selected index is used. If none is selected a toast is shown, and if
                // no network is connected nothing happens and no message appears.
                int selectedIndex = -1;
                for(int i = 0; i < mPanoramaItems.size(); i++){
                    if (mPanoramaItems.get(i).getClicked()){
                        selectedIndex = i;
                        break;
                    }
                }
                if(selectedIndex != -1){
                    if(NetworkUtil.isConnected(mActivity)){
                        String names[] = new String[] {mPanoramaItems.get(selectedIndex).getName()};
                        String imagePaths[] = new String[] {mPanoramaItems.get(selectedIndex).getImagePath()};
                        String thumbnailPaths[] = new String[] {mPanoramaItems.get(selectedIndex).getThumbnailPath()};

                        Log.v("kim",names[0] + " " + imagePaths[0] + " " + thumbnailPaths[0]);
                        // isUpdate true with start index 0. The arrays carry one entry each in the
                        // order image paths, thumbnail paths, names, which is how UploadProject
                        // indexes params.
                        new UploadProject(mActivity, true, 0).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[][]{imagePaths, thumbnailPaths, names});
                    }
                }else {
                    Toast.makeText(mActivity, getResources().getString(R.string.Com_please_select_file), Toast.LENGTH_SHORT).show();
                }
                break;
            case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:
                // mSelectCounter equals the number of selected items, so zero means nothing has
                // been picked.
                if(mSelectCounter != 0)
                {
                    ArrayList<PanoramaItems> list = new ArrayList<>();
                    for(int i = 0; i < mPanoramaItems.size(); i++)
                    {
                        if(mPanoramaItems.get(i).getClicked())
                        {
                            list.add(mPanoramaItems.get(i));
                        }
                    }
                    // Sorting by counter puts the panoramas in the order they were tapped, and the
                    // three parallel arrays below keep that order by index.
                    Collections.sort(list, new FileCountSort());

                    String[] names = new String[list.size()];
                    String[] imagePaths = new String[list.size()];
                    String[] thumbnailPaths = new String[list.size()];


                    for(int i  = 0; i < list.size(); i++) {
                        names[i] = list.get(i).getName();
                        imagePaths[i] = list.get(i).getImagePath();
                        thumbnailPaths[i] = list.get(i).getThumbnailPath();
                    }

                    // While the tip has not been marked shown, a new project is created first and
                    // NewProject then starts the upload itself. Once the tip has been shown,
                    // uploads go straight into the project already named in Global.WebViewURL.
                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mActivity);
                    if(!sharedPreferencesManager.GetTip()){
                        if(NetworkUtil.isConnected(mActivity)){
                            // The first param is the project name and the third is parsed as the
                            // template flag, so "false" creates a non-template project. The
                            // remaining nulls pass straight into NewProjectModel.
                            new NewProject(mActivity, imagePaths, thumbnailPaths, names).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]
                                    { "sample", null, "false", null, null, null});
                        }
                    }else {
                        if(NetworkUtil.isConnected(mActivity)){
                            new UploadProject(mActivity, false, 0).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[][]{imagePaths, thumbnailPaths, names});
                        }
                    }

                }
                else{
                    Toast.makeText(mActivity, getResources().getString(R.string.Com_please_select_file), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Selects or clears every real item. It only acts in edit mode; outside edit mode only
     * mIsCheckAll is stored.
     */
    public void mainPressCheckAll(boolean isCheckAll){
        mIsCheckAll = isCheckAll;

        if (mIsEdited){
            if (mIsCheckAll) {
                int padCount;
                if (MaterialActivity.mIsEven){
                    padCount = 1;
                }else {
                    padCount = 2;
                }

                // If item 1 alone was picked (counter 1, mSelectCounter 1) among three real items,
                // check-all gives item 0 counter 2, keeps item 1 at 1 and gives item 2 counter 3.
                // Pad entries past size - padCount are not touched.
                for (int i = 0; i < mPanoramaItems.size() - padCount; i++) {
                    if(mPanoramaItems.get(i).getCounter() == 0){
                        mSelectCounter++;
                        mPanoramaItems.get(i).setCounter(mSelectCounter);
                    }
                    mPanoramaItems.get(i).setClicked(true);
                }
            } else {
                // Clearing resets the counter and sets every real item back to counter 0 and
                // unselected.
                mSelectCounter = 0;
                int padCount;
                if (MaterialActivity.mIsEven){
                    padCount = 1;
                }else {
                    padCount = 2;
                }
                for (int i = 0; i < mPanoramaItems.size() - padCount; i++) {
                    mPanoramaItems.get(i).setCounter(mSelectCounter);
                    mPanoramaItems.get(i).setClicked(false);
                }
            }
            mStickyGridHeadersSimpleArrayAdapter.notifyDataSetChanged();

            updateMaterialActivityTitle();
        }
    }

    /**
     * Sends the selection count to MaterialActivity as arg1 of an update_title message, so the
     * title always shows mSelectCounter at the time of the call.
     */
    private void updateMaterialActivityTitle(){
        Log.d("2018112015alexLoga", "updateMaterialActivityTitle mSelectCounter: " + mSelectCounter);
        Message msg = new Message();
        msg.what = R.id.update_title;
        msg.arg1 = mSelectCounter;
        MaterialActivity.mMaterialActivityHandler.sendMessage(msg);
    }

    /**
     * mainPressOnKeyDown, mainPressPrevious and mainPressEdit all store the flag and reapply
     * setEditMode in the same way.
     */
    public void mainPressOnKeyDown(boolean isEdit)
    {
        mIsEdited = isEdit;
        setEditMode();
    }

    public void mainPressPrevious(boolean isEdit)
    {
        mIsEdited = isEdit;
        setEditMode();
    }

    public void mainPressEdit(boolean isEdit)
    {
        mIsEdited = isEdit;
        setEditMode();
    }

    /**
     * The count includes the one or two pad entries, so a list with three panoramas reports four
     * or five.
     */
    public int maingetItems(){
        if(mPanoramaItems != null){
            return mPanoramaItems.size();
        }else {
            return 0;
        }

    }

    public void updateAllPicture(){
        new getImageAsyncTask().execute();
    }

    /**
     * Applies mIsEdited to the bars and the adapter. MULTI_CHOOSE_FILE and any other mode leave
     * the bars alone and only update the adapter.
     */
    private void setEditMode()
    {
        switch(mMode)
        {
            // Single choose shows the upload bar whatever the edit flag says, sliding it in with
            // mBottomShowAction.
            case Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE:
                this.mCameraRL.setVisibility(View.INVISIBLE);
                this.mBottomToolLL.startAnimation(mBottomShowAction);
                this.mBottomToolLL.setVisibility(View.GONE);
                this.mBottomToolUploadLL.startAnimation(mBottomShowAction);
                this.mBottomToolUploadLL.setVisibility(View.VISIBLE);
                break;
            case Define.PREVIEW_MODE.MANAGE:
            case Define.PREVIEW_MODE.OFFLINE_MANAGE:
                if (mIsEdited){
                    this.mCameraRL.setVisibility(View.INVISIBLE);
                    this.mBottomToolLL.startAnimation(mBottomShowAction);
                    this.mBottomToolLL.setVisibility(View.VISIBLE);
                }else {
                    this.mBottomToolLL.setVisibility(View.INVISIBLE);
                    this.mCameraRL.startAnimation(mBottomShowAction);
                    this.mCameraRL.setVisibility(View.VISIBLE);
                }
                // Leaving edit mode in the manage modes drops every selection, pads included, and
                // resets the count, so the next edit session starts empty.
                if (!mIsEdited){
                    mSelectCounter = 0;
                    for (int i = 0; i < mPanoramaItems.size(); i++){
                        mPanoramaItems.get(i).setCounter(mSelectCounter);
                        mPanoramaItems.get(i).setClicked(false);
                    }
                }
                break;
        }

        // The adapter is checked for null before intoEditMode and a redraw, since this can be
        // called before init has built it.
        if (mStickyGridHeadersSimpleArrayAdapter != null) {
            mStickyGridHeadersSimpleArrayAdapter.intoEditMode(mIsEdited);
            mStickyGridHeadersSimpleArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag that NewProject and UploadProject set on the activity
        // window.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Creates a server project and, when the server answers with error code "0", stores its editor
     * URL in Global.WebViewURL and starts UploadProject into it. Only a WeakReference to the
     * activity is held, so a finished activity ends the chain in onPostExecute.
     */
    private static class NewProject extends AsyncTask<String, Void, Integer> {
        private final WeakReference<Activity> weakActivity;
        private SharedPreferencesManager sharedPreferencesManager;
        private Response<NewProjectResult> resultResponse;

        private String[] thumbnailPaths;
        private String[] imagePaths;
        private String[] names;


        NewProject(Activity activity, String[] imagePaths, String[] thumbnailPaths, String[] names) {
            weakActivity = new WeakReference<>(activity);
            this.imagePaths = imagePaths;
            this.thumbnailPaths = thumbnailPaths;
            this.names = names;
        }


        @Override
        protected void onPreExecute() {
            // Keeps the screen awake during the request; onDestroy of the fragment clears the
            // flag.
            weakActivity.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            sharedPreferencesManager = new SharedPreferencesManager(weakActivity.get());
            super.onPreExecute();
        }


        @Override
        protected Integer doInBackground(String... params) {
            boolean template = false;
            if (params[2].equals("true")) {
                template = true;
            }
            Call<NewProjectResult> call = RestfulClient.GetProject().NewProject(weakActivity.get().getString(R.string.lang_code),
                    sharedPreferencesManager.GetToken(),
                    new NewProjectModel(params[0], params[1], template,
                            null,params[3],params[4],params[5]));



            // An IOException gives -1, which onPostExecute shows as the time-exceeded message; any
            // received response gives 1, even an HTTP error.
            try {
                resultResponse = call.execute();
            } catch (IOException e) {
                return -1;
            }
            return 1;
        }


        @Override
        protected void onPostExecute(Integer integer) {
            Activity activity = weakActivity.get();

            // Nothing is shown when the activity is gone or finishing.
            if (null == activity || activity.isFinishing()) {
                return;
            }

            if (integer == -1) {
                showNetworkError(activity, activity.getResources().getString(R.string.Com_time_exceed), false);
            } else if (resultResponse.isSuccessful()) {
                if (resultResponse.body().getError_code().equals("0")) {
                    // For a project whose id is 42, the URL ends in projectid=42 followed by the
                    // token without its first seven characters and the language code.
                    // UploadProject later reads projectid back out of this URL.
                    Global.WebViewURL = Global.baseUrl + "editor/panoeditormobile.html?projectid=" + resultResponse.body().getData().getId()
                            +"&jwt_token="+ sharedPreferencesManager.GetToken().substring(7) +"&lang=" + weakActivity.get().getString(R.string.lang_code);
                    Global.ShowExit = false;

                    // The upload starts only after a successful creation, as an add (isUpdate
                    // false) from index 0 with the arrays captured in the constructor.
                    new UploadProject(activity, false, 0).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[][]{imagePaths, thumbnailPaths, names});
                } else if (sharedPreferencesManager.GetUserStatus().equals("3")){
                    showNetworkError(activity, resultResponse.body().getMessage(), true);
                }else {
                    showNetworkError(activity, resultResponse.body().getMessage(), false);
                }
            } else {
                // HTTP failure codes are turned into a message by NetworkUtil.checkNetworkError.
                showNetworkError(activity, NetworkUtil.checkNetworkError(activity, resultResponse.code(), false), false);
            }
        }
    }

    /**
     * Uploads each panorama as an image plus thumbnail and then adds or updates a scene in the
     * project named in Global.WebViewURL, showing progress in a horizontal dialog. params[0],
     * params[1] and params[2] are parallel arrays of image paths, thumbnail paths and names.
     */
    private static class UploadProject extends AsyncTask<String[], Integer, Integer> {
        private final WeakReference<Activity> weakActivity;
        private SharedPreferencesManager sharedPreferencesManager;
        private ProgressDialog    progressDialog;

        private Activity mActivity;

        private Response<AddPanoResult> panoResultResponse;
        private Response<AddImageResult> resultResponse;
        private boolean isUpdate;
        /**
         * First index to upload. The loop starts here, and each successful scene raises it.
         */
        private int now = 0;

        UploadProject(Activity activity, boolean isUpdate, int now){
            weakActivity = new WeakReference<>(activity);
            this.isUpdate  = isUpdate;
            this.now = now;
        }

        @Override
        protected void onPreExecute() {

            // Non-cancelable horizontal dialog with the default range of 0 to 100;
            // onProgressUpdate fills in the step and percentage.
            progressDialog = new ProgressDialog(weakActivity.get());
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            String textTitle = weakActivity.get().getString(R.string.Com_uploading);
            progressDialog.setMessage(textTitle);

            progressDialog.show();
            sharedPreferencesManager = new SharedPreferencesManager(weakActivity.get());
            weakActivity.get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String[]... params) {
            // Each pass makes three requests in a fixed order: image, thumbnail, then scene. The
            // first two must succeed because the scene call needs both file ids.
            for(int i = now; i < params[0].length; i++) {
                publishProgress(i, params[0].length, 0);

                // The full image goes up as multipart part "image" of type image/jpeg, with the
                // file name also sent as a text part.
                File file = new File(params[0][i]);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
                RequestBody name = RequestBody.create(MediaType.parse("text/plain"), file.getName());
                Call<AddImageResult> call = RestfulClient.GetImage().image(weakActivity.get().getString(R.string.lang_code),
                        sharedPreferencesManager.GetToken(), body, name);
                Log.v("kimtest","file name" + file );

                try {
                    resultResponse = call.execute();
                } catch (IOException e) {
                    return -1;
                }

                // An HTTP error on either image upload stops the whole loop with 2; scenes added
                // in earlier passes stay on the server.
                if (!resultResponse.isSuccessful()) {
                    return 2;
                }
                publishProgress(i, params[0].length, 33);
                String id = resultResponse.body().getData().getFileId();

                // The thumbnail at the same index is uploaded the same way, so the path arrays
                // must line up index by index.
                file = new File(params[1][i]);
                requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
                name = RequestBody.create(MediaType.parse("text/plain"), file.getName());
                call = RestfulClient.GetImage().image(weakActivity.get().getString(R.string.lang_code),
                        sharedPreferencesManager.GetToken(), body, name);

                try {
                    resultResponse = call.execute();
                } catch (IOException e) {
                    return -1;
                }

                if (!resultResponse.isSuccessful()) {
                    return 2;
                }
                publishProgress(i, params[0].length, 66);
                String thumbnailFileId = resultResponse.body().getData().getFileId();

                Call<AddPanoResult> panoCall;
                // With isUpdate the new file ids replace a scene, and both projectid and
                // updatesceneid are read from the query of Global.WebViewURL. Otherwise a new
                // scene named params[2][i] is added to projectid.
                if(isUpdate){
                    panoCall = RestfulClient.GetProject().UpdatePano(weakActivity.get().getString(R.string.lang_code),
                            Uri.parse(Global.WebViewURL).getQueryParameter("projectid"),
                            Uri.parse(Global.WebViewURL).getQueryParameter("updatesceneid"),
                            sharedPreferencesManager.GetToken(), new UpdatePanoModel(id, thumbnailFileId));
                } else {
                    panoCall = RestfulClient.GetProject().Pano(weakActivity.get().getString(R.string.lang_code),
                            Uri.parse(Global.WebViewURL).getQueryParameter("projectid"),
                            sharedPreferencesManager.GetToken(), new PanoModel(params[2][i], id, thumbnailFileId));
                }

                try {
                    panoResultResponse = panoCall.execute();
                } catch (IOException e) {
                    return -1;
                }
                // A failed pano call does not stop the loop. Only successes (error_code "0")
                // advance now, update Global.nowId and set the static _oneSucc flag. That flag is
                // only set to true here and persists across fragment instances.
                if (panoResultResponse.isSuccessful() && "0".equals(panoResultResponse.body().getError_code())) {
                    now++;
                    Global.nowId = panoResultResponse.body().getData().getId();
                    _oneSucc = true;
                }
                publishProgress(i, params[0].length, 100);
            }

            // Final step: the counter shows total of total and the bar is full.
            publishProgress(params[0].length, params[0].length, 100);

            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            String textTitle = weakActivity.get().getString(R.string.Com_uploading);
            String textNow = "(" + values[0] + "/" + values[1] + ")";
            progressDialog.setMessage(textTitle + textNow);

            progressDialog.setProgress(values[2]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Activity activity = weakActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // 2 reports the HTTP code of the failing image or thumbnail upload, -1 reports a
            // thrown IOException, and otherwise an HTTP failure of the last scene call is reported
            // from its code.
            if (integer == 2) {
                showNetworkError(activity, NetworkUtil.checkNetworkError(activity, resultResponse.code(), false), false);
            } else if (integer == -1) {
                showNetworkError(activity, activity.getResources().getString(R.string.Com_time_exceed), false);
            } else if (!panoResultResponse.isSuccessful()) {
                showNetworkError(activity, NetworkUtil.checkNetworkError(activity, panoResultResponse.code(), false), false);
            } else {


                // The result is taken from the last pano response only (its HTTP failure is shown
                // above). An error code of "0" finishes with tip_finish; any other code shows its
                // message, and user status "3" adds the subscribe dialog.
                switch (panoResultResponse.body().getError_code()) {
                    case "0":
                        Global.nowId = panoResultResponse.body().getData().getId();

                        MaterialActivity.mMaterialActivityHandler.sendEmptyMessage(R.id.tip_finish);
                        break;
                    default:
                        Toast.makeText(activity, panoResultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();
                        if (sharedPreferencesManager.GetUserStatus().equals("3")){
                            showNetworkError(activity, panoResultResponse.body().getMessage(), true);
                        }else {
                            showNetworkError(activity, activity.getString(R.string.Com_add_pano_fail), false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Shows a dialog whose exit button returns RESULT_OK with MATERIAL_RESULT_STATUS and finishes
     * the activity. When buy is true, a subscribe button opening the pricing page is added. The
     * context must be an Activity, because it is cast for startActivityForResult, setResult and
     * finish.
     */
    private static void showNetworkError(Context context, String message, boolean buy) {
        if (buy) {
            CommonUtility.showAlertDialog(context
                    , message
                    , context.getString(R.string.Com_subscribe)
                    , context.getString(R.string.Com_exit)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            CommonUtility.dismiss();
                            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

                            // Global.PAY_WEBVIEW picks between the in-app SampleWebViewActivity,
                            // which reads the pricing URL from Global.WebViewURL, and a custom tab
                            // opened on the same URL.
                            if (Global.PAY_WEBVIEW) {
                                Global.Payment = true;
                                Global.WebViewURL = Global.baseUrl + context.getResources().getString(R.string.lang_code) + "/MobilePricing?jwt_token=" + sharedPreferencesManager.GetToken().substring(7);
                                Global.ShowExit = true;
                                // Request code 20 goes to the activity, not this fragment, so its
                                // onActivityResult handles the return.
                                Intent intent = new Intent(context, SampleWebViewActivity.class);
                                ((Activity) context).startActivityForResult(intent, 20);
                            } else {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                CustomTabsIntent customTabsIntent = builder.build();
                                builder.setToolbarColor(context.getResources().getColor(R.color.status));
                                builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_back_n));
                                customTabsIntent.intent.setData(Uri.parse(Global.baseUrl + context.getResources().getString(R.string.lang_code) + "/MobilePricing?jwt_token=" + sharedPreferencesManager.GetToken().substring(7)));
                                ((Activity) context).startActivityForResult(customTabsIntent.intent, 20);
                            }
                        }
                    }
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtility.dismiss();
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            // SUCCESS is reported when any scene was added in this process, CANCEL
                            // otherwise.
                            if (_oneSucc) {
                                bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.SUCCESS);
                            } else {
                                bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.CANCEL);
                            }
                            intent.putExtras(bundle);
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        }
                    });
        } else {
            // Without buy only the exit button is offered; it returns the same result as the
            // two-button variant.
            CommonUtility.showAlertDialog(context
                    , message
                    , context.getString(R.string.Com_exit)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtility.dismiss();
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();

                            if (_oneSucc) {
                                bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.SUCCESS);
                            } else {
                                bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.CANCEL);
                            }
                            intent.putExtras(bundle);
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        }
                    });
        }
    }

    /**
     * Turns a picker URI into a file path. Content URIs are resolved through MediaStore's DATA
     * column; any other scheme returns the URI's own path. A null cursor returns null.
     */
    private String getImagePath(Uri uri)
    {
        String[] projection = {MediaStore.Images.Media.DATA}; String result = null;
        String scheme = uri.getScheme();

        // managedQuery leaves the cursor to the activity's lifecycle, so it is not closed here.
        if(ContentResolver.SCHEME_CONTENT.equals(scheme)) { Cursor cursor = mActivity.managedQuery(uri, projection, null, null, null);
            if(cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            }
        }
        else { result = uri.getPath();
        }
        return result;
    }

    /**
     * Only the image header is read; no pixels are decoded. The test passes when width/height is
     * exactly 2: 4000x2000 gives 2.0 and passes, 8000x2000 gives 4.0 and fails,
     * 4000x2001 gives about 1.999 and fails.
     */
    private boolean checkIsPanoramicPic(String tempPath)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inSampleSize = 1;
        BitmapFactory.decodeFile(tempPath, o);
        int bitmap_width = o.outWidth;
        int bitmap_height = o.outHeight;
        float result = (float) bitmap_width / (float) bitmap_height;
        if (result == 2) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Opens the URI read-only through the content resolver, decodes the whole image at full size
     * and closes the descriptor after decoding. BitmapFactory returns null when the data cannot be
     * decoded.
     */
    private Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * The content is copied in 1 KB chunks until read returns 0 or -1. Both streams are closed
     * here, also on an error.
     */
    private void saveFileFromServer(Uri uri, String outPath, Context context) throws IOException {
        // The descriptor is opened read-only and read through a plain FileInputStream.
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

        try (InputStream in = new FileInputStream(fileDescriptor);
             OutputStream out = new FileOutputStream(outPath)) {
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, including a dismissed picker or a cancelled preview, are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == KEY_SELECT_FILE){
                if (data != null && data.getData() != null){
                    Uri selectedImageUri = data.getData();
                    String uriPath = selectedImageUri.getPath();
                    Log.d("20181005alexLoga", "uriPath: " + uriPath);
                    // Media-store image URIs are resolved to a file path and copied from disk; any
                    // other URI is copied through its content stream.
                    if (uriPath.contains("media/external/images")) {
                        Log.d("20181125alexLogaa", "b");
                        String[] projection = {MediaStore.Images.Media.DATA};

                        Cursor cursor = mActivity.getContentResolver().query(data.getData(), projection, null, null, null);
                        cursor.moveToFirst();

                        String path = cursor.getString(0).toUpperCase();
                        cursor.close();

                        // getImagePath queries the same URI for the DATA column and returns the
                        // file path that copyImageAsyncTask copies from.
                        mImportPicturePath = getImagePath(data.getData());

                        new copyImageAsyncTask(mImportPicturePath, null).execute();

                    } else {
                        Log.d("20181125alexLogaa", "a");
                        // An empty path with a URI selects the stream-copy branch of
                        // copyImageAsyncTask.
                        new copyImageAsyncTask("", selectedImageUri).execute();
                    }
                }

            } else if (requestCode == Define.PREVIEW_ACTIVITY) {
                // A renamed or deleted panorama reloads the grid. SUCCESS or CANCEL only act after
                // an import, and the flag is cleared so the next plain preview does not repeat the
                // action.
                if(data != null) {

                    Bundle bundle = data.getExtras();
                    int previewStatus = bundle.getInt("PREVIEW_RESULT_STATUS");
                    if (( previewStatus == Define.PREVIEW_RESULT_STATUS.UPDATE_NAME) ||
                            ( previewStatus == Define.PREVIEW_RESULT_STATUS.DELETE)) {
                        new getImageAsyncTask().execute();
                    }
                    else if (previewStatus == Define.PREVIEW_RESULT_STATUS.SUCCESS) {
                        if (mIsImportFile) {
                            mIsImportFile = false;
                            new getImageAsyncTask().execute();
                        }
                    }
                    else if( previewStatus == Define.PREVIEW_RESULT_STATUS.CANCEL)
                    {
                        // Cancelling the preview of an imported picture reopens the picker so
                        // another one can be chosen.
                        if(mIsImportFile)
                        {
                            mIsImportFile = false;
                            intentSelectFile();
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the grid list from pictures matching the search words, with the same date grouping
     * and padding as getImageAsyncTask, and hands it to mPanoramaFragmentHandler.
     */
    class getSearchImageAsyncTask extends AsyncTask<Void, Integer, String> {
        private ArrayList<PanoramaItems> panoramaItems = new ArrayList<>();
        private String searchWords = "";

        public getSearchImageAsyncTask(String searchWords){
            this.searchWords = searchWords;
        }

        @Override
        protected void onPreExecute() {
            // mLoadingDialog is created in the layout listener of onCreateView, so a search can
            // only start after the first load.
            if(!mLoadingDialog.isShowing()){
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            ArrayList<PictureTable> pictureTable = new ArrayList<>();
            // Rows matching searchWords are loaded ordered by the CreateTime column.
            mDataManager.getSearchPicture(pictureTable, "CreateTime", searchWords);

            panoramaItems.clear();

            for (int i = 0; i < pictureTable.size(); i++) {

                // The create time is formatted as UTC yyyyMMddHHmmss and converted to a local
                // yyyy-MM-dd date, which the adapter groups by. A ParseException leaves the date
                // as an empty string.
                String unixTime = Utility.convertUnixTimeToString(pictureTable.get(i).mCreateTime, "yyyyMMddHHmmss");
                String date = "";
                try {
                    date =  DateTimeUtil.changeDateFormat(unixTime,"yyyyMMddHHmmss",
                            TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.d("20181105alexLogc", "getImageAsyncTask[" + i + "] name: "
                        + pictureTable.get(i).mPictureName
                        + " path: " + pictureTable.get(i).mPicturePath
                    + " Thumbnail: " + pictureTable.get(i).mThumbnailPicturePath);

                PanoramaItems panoramaItem = new PanoramaItems(pictureTable.get(i).mPictureID,
                        pictureTable.get(i).mPictureName,
                        pictureTable.get(i).mPicturePath,
                        pictureTable.get(i).mThumbnailPicturePath,
                        pictureTable.get(i).mCreateTime,
                        pictureTable.get(i).mFixTime,
                        date);

                panoramaItems.add(panoramaItem);
            }

            // The trailing run is the items that share the last item's date, counted back until a
            // date differs. Dates A, B, B, B give a run of 3, which is odd, so mIsEven is false
            // and two pads are added for six entries; A, B, B gives one pad and four entries.
            if (!panoramaItems.isEmpty()){
                String lastDate = panoramaItems.get(panoramaItems.size() - 1).getDate();
                int counter = 0;
                for (int i = panoramaItems.size() - 1; i >= 0; i--){

                    if(panoramaItems.get(i).getDate().equals(lastDate)){
                        counter++;
                    }else {
                        break;
                    }
                }

                if (counter % 2 == 0){
                    MaterialActivity.mIsEven = true;
                }else {
                    MaterialActivity.mIsEven = false;
                }

                //  FILL EMPTY
                PanoramaItems padItem = new PanoramaItems(panoramaItems.get(panoramaItems.size() - 1).getID(),
                        "IS_FAKE_EMPTY_GAP_ITEM",
                        panoramaItems.get(panoramaItems.size() - 1).getImagePath(),
                        panoramaItems.get(panoramaItems.size() - 1).getThumbnailPath(),
                        panoramaItems.get(panoramaItems.size() - 1).getDateTime(),
                        panoramaItems.get(panoramaItems.size() - 1).getFixTime(),
                        panoramaItems.get(panoramaItems.size() - 1).getDate());

                panoramaItems.add(padItem);

                if (!MaterialActivity.mIsEven) {
                    // The same pad object is added a second time, so both trailing entries refer
                    // to one instance.
                    panoramaItems.add(padItem);
                }
            }



            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // The loaded list is handed over as msg.obj; the handler then replaces mPanoramaItems
            // with it and restarts selection.
            if(result.equals("ok")){
                mLoadingDialog.dismiss();
                Log.d("2018111221365alexl", "c mPanoramaItems.size: " + mPanoramaItems.size());
                Message msg = new Message();
                msg.obj = panoramaItems;
                msg.what = R.id.get_image_finish;
                mPanoramaFragmentHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Loads every stored picture into the grid list. On the very first run it instead installs
     * three sample panoramas from the assets and records them in the database. It then pads the
     * list and posts it to mPanoramaFragmentHandler.
     */
    class getImageAsyncTask extends AsyncTask<Void, Integer, String> {
        private ArrayList<PanoramaItems> panoramaItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            if(!mLoadingDialog.isShowing()){
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // The first-run flag is cleared before copying, so a failed copy is not retried on the
            // next load.
            if (mPreferenceInfoManager.getIsFirstRun() == true) {
                mPreferenceInfoManager.setIsFirstRun(false);
                String[] assetNames = {"Hotel1.jpg", "Hotel2.jpg", "Hotel3.jpg", "Hotel1_thumbnail.jpg", "Hotel2_thumbnail.jpg", "Hotel3_thumbnail.jpg"};
                // Each of the six assets is copied to the app's files directory in 1 KB chunks. An
                // IOException is printed and that file is skipped, while the loop goes on with the
                // others.
                for (int i = 0; i < 6; i++) {
                    File newFile = new File(getActivity().getFilesDir() + File.separator + assetNames[i]);
                    try {
                        InputStream is = getActivity().getAssets().open(assetNames[i]);
                        FileOutputStream fos = new FileOutputStream(newFile);
                        byte[] buffer = new byte[1024];
                        int length;
                        while (true) {
                            if ((length = is.read(buffer)) == -1) break;
                            fos.write(buffer, 0, length);
                        }
                        fos.flush();
                        is.close();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The three samples are one second apart, so their create times differ and the
                // later database read orders them by time.
                String cTime1 = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime(), "yyyyMMddHHmmss");
                String cTime2 = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime() - 1, "yyyyMMddHHmmss");
                String cTime3 = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime() - 2, "yyyyMMddHHmmss");
                String date1 = "";
                String date2 = "";
                String date3 = "";
                try {
                    date1 =  DateTimeUtil.changeDateFormat(cTime1,"yyyyMMddHHmmss",
                            TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
                    date2 =  DateTimeUtil.changeDateFormat(cTime2,"yyyyMMddHHmmss",
                            TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
                    date3 =  DateTimeUtil.changeDateFormat(cTime3,"yyyyMMddHHmmss",
                            TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                PanoramaItems panoramaItem1 = new PanoramaItems(Utility.getUUID(),
                        "Living room",
                        getActivity().getFilesDir() + File.separator + "Hotel1.jpg",
                        getActivity().getFilesDir() + File.separator + "Hotel1_thumbnail.jpg",
                        Utility.getCurrentUnixTime(),
                        Utility.getCurrentUnixTime(),
                        date1);

                PanoramaItems panoramaItem2 = new PanoramaItems(Utility.getUUID(),
                        "Aisle",
                        getActivity().getFilesDir() + File.separator + "Hotel2.jpg",
                        getActivity().getFilesDir() + File.separator + "Hotel2_thumbnail.jpg",
                        Utility.getCurrentUnixTime() - 1,
                        Utility.getCurrentUnixTime() - 1,
                        date2);

                PanoramaItems panoramaItem3 = new PanoramaItems(Utility.getUUID(),
                        "Bathroom",
                        getActivity().getFilesDir() + File.separator + "Hotel3.jpg",
                        getActivity().getFilesDir() + File.separator + "Hotel3_thumbnail.jpg",
                        Utility.getCurrentUnixTime() - 2,
                        Utility.getCurrentUnixTime() - 2,
                        date3);

                panoramaItems.clear();
                panoramaItems.add(panoramaItem1);
                panoramaItems.add(panoramaItem2);
                panoramaItems.add(panoramaItem3);

                // The samples are written to the database so later loads read them through
                // getAllPicture; this run shows them straight from the in-memory list.
                for (int i = 0; i < panoramaItems.size(); i++) {
                    PictureTable tablepanoramaItem = new PictureTable(panoramaItems.get(i).getID(),
                            panoramaItems.get(i).getImagePath(),
                            panoramaItems.get(i).getThumbnailPath(),
                            panoramaItems.get(i).getName(),
                            panoramaItems.get(i).getDate(),
                            panoramaItems.get(i).getDateTime(),
                            panoramaItems.get(i).getFixTime());

                    mDataManager.addPicture(tablepanoramaItem);
                }

            } else {

                ArrayList<PictureTable> pictureTable = new ArrayList<>();
                // Every row is loaded ordered by the CreateTime column.
                mDataManager.getAllPicture(pictureTable, "CreateTime");

                panoramaItems.clear();

                for (int i = 0; i < pictureTable.size(); i++) {

                    String unixTime = Utility.convertUnixTimeToString(pictureTable.get(i).mCreateTime, "yyyyMMddHHmmss");
                    String date = "";
                    try {
                        date =  DateTimeUtil.changeDateFormat(unixTime,"yyyyMMddHHmmss",
                                TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Log.d("20181105alexLogc", "getImageAsyncTask[" + i + "] name: "
                            + pictureTable.get(i).mPictureName
                            + " path: " + pictureTable.get(i).mPicturePath
                    + " Thumbnail: " + pictureTable.get(i).mThumbnailPicturePath);

                    PanoramaItems panoramaItem = new PanoramaItems(pictureTable.get(i).mPictureID,
                            pictureTable.get(i).mPictureName,
                            pictureTable.get(i).mPicturePath,
                            pictureTable.get(i).mThumbnailPicturePath,
                            pictureTable.get(i).mCreateTime,
                            pictureTable.get(i).mFixTime,
                            date);

                    panoramaItems.add(panoramaItem);

                }
            }

            // Same trailing-run padding as the search task: an even run adds one pad entry and an
            // odd run adds two, and MaterialActivity.mIsEven is set for the click and delete code.
            if (!panoramaItems.isEmpty()){
                String lastDate = panoramaItems.get(panoramaItems.size() - 1).getDate();
                int counter = 0;
                for (int i = panoramaItems.size() - 1; i >= 0; i--){

                    if(panoramaItems.get(i).getDate().equals(lastDate)){
                        counter++;
                    }else {
                        break;
                    }
                }

                if (counter % 2 == 0){
                    MaterialActivity.mIsEven = true;
                }else {
                    MaterialActivity.mIsEven = false;
                }


                //  FILL EMPTY
                PanoramaItems padItem = new PanoramaItems(panoramaItems.get(panoramaItems.size() - 1).getID(),
                        "IS_FAKE_EMPTY_GAP_ITEM",
                        panoramaItems.get(panoramaItems.size() - 1).getImagePath(),
                        panoramaItems.get(panoramaItems.size() - 1).getThumbnailPath(),
                        panoramaItems.get(panoramaItems.size() - 1).getDateTime(),
                        panoramaItems.get(panoramaItems.size() - 1).getFixTime(),
                        panoramaItems.get(panoramaItems.size() - 1).getDate());

                panoramaItems.add(padItem);

                if (!MaterialActivity.mIsEven) {
                    panoramaItems.add(padItem);
                }
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("ok")){
                mLoadingDialog.dismiss();
                Log.d("2018111221365alexl", "c mPanoramaItems.size: " + mPanoramaItems.size());
                Message msg = new Message();
                msg.obj = panoramaItems;
                msg.what = R.id.get_image_finish;
                mPanoramaFragmentHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Deletes every selected entry from the database and from storage, then restores the pad
     * entries around the shortened list and refreshes the grid.
     */
    class DeleteImageAsyncTask extends AsyncTask<Void, Integer, String> {
        int index = 0;

        @Override
        protected void onPreExecute() {
            if(!mLoadingDialog.isShowing()){
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            // With check-all every entry is marked, pads included, so the whole list is removed.
            if (mIsCheckAll){
                for (int i = 0; i < mPanoramaItems.size(); i++){
                    mPanoramaItems.get(i).setClicked(true);
                }
            }
            Log.d("2018111221365alexl", "a");

            // Walking from the end means remove(i) only shifts entries already visited, so no
            // selected item is skipped. Each selected entry loses its database row, its image file
            // and its thumbnail file.
            for (int i = (mPanoramaItems.size() - 1); i >= 0; i--) {
                if (mPanoramaItems.get(i).getClicked()) {
                    mDataManager.deleteImage(mPanoramaItems.get(i).getID());

                    File file1 = new File(mPanoramaItems.get(i).getImagePath());
                    File file2 = new File(mPanoramaItems.get(i).getThumbnailPath());
                    if (file1.exists()) {
                        file1.delete();
                    }

                    if (file2.exists()) {
                        file2.delete();
                    }

                    mPanoramaItems.remove(i);
                }
            }

            Log.d("2018111221365alexl", "b");

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("ok")){
                Log.d("2018111221365alexl", "c");
                mLoadingDialog.dismiss();
                Log.d("2018111221365alexl", "mPanoramaItems.size: " + mPanoramaItems.size());
                // The old pads are dropped using the mIsEven of the last load, then the run is
                // counted again. Five items on one date (seven entries with two pads) minus one
                // deleted gives six, then four after dropping the pads, then five with one new
                // pad.
                if(mPanoramaItems.size() != 0 || !mPanoramaItems.isEmpty()){
                    if (MaterialActivity.mIsEven){
                        mPanoramaItems.remove(mPanoramaItems.size() - 1);
                    }else {
                        mPanoramaItems.remove(mPanoramaItems.size() - 1);
                        mPanoramaItems.remove(mPanoramaItems.size() - 1);
                    }
                    Log.d("2018111221365alexl", "e mPanoramaItems.size: " + mPanoramaItems.size());

                    // If only pads were left, the list is now empty and no pads are added, which
                    // leads to the no-file state below.
                    if (!mPanoramaItems.isEmpty()){
                        String lastDate = mPanoramaItems.get(mPanoramaItems.size() - 1).getDate();
                        Log.d("2018111221365alexl", "g mPanoramaItems.size: " + mPanoramaItems.size());
                        int counter = 0;
                        for (int i = mPanoramaItems.size() - 1; i >= 0; i--){

                            if(mPanoramaItems.get(i).getDate().equals(lastDate)){
                                counter++;
                            }else {
                                break;
                            }
                        }

                        if (counter % 2 == 0){
                            MaterialActivity.mIsEven = true;
                        }else {
                            MaterialActivity.mIsEven = false;
                        }

                        //  FILL EMPTY
                        PanoramaItems padItem = new PanoramaItems(mPanoramaItems.get(mPanoramaItems.size() - 1).getID(),
                                "IS_FAKE_EMPTY_GAP_ITEM",
                                mPanoramaItems.get(mPanoramaItems.size() - 1).getImagePath(),
                                mPanoramaItems.get(mPanoramaItems.size() - 1).getThumbnailPath(),
                                mPanoramaItems.get(mPanoramaItems.size() - 1).getDateTime(),
                                mPanoramaItems.get(mPanoramaItems.size() - 1).getFixTime(),
                                mPanoramaItems.get(mPanoramaItems.size() - 1).getDate());

                        mPanoramaItems.add(padItem);

                        if (!MaterialActivity.mIsEven) {
                            mPanoramaItems.add(padItem);
                        }
                    }

                }

                mStickyGridHeadersSimpleArrayAdapter.notifyDataSetChanged();

                // The activity is told with delete_finish in every case; it gets an extra NO_FILE
                // status only when nothing remains.
                MaterialActivity.mMaterialActivityHandler.sendEmptyMessage(R.id.delete_finish);

                if (mPanoramaItems.size() == 0 || mPanoramaItems.isEmpty()){
                    setFileStatus(NO_FILE);
                    Message msg_status = new Message();
                    msg_status.arg1 = NO_FILE;
                    msg_status.what = R.id.file_status;
                    MaterialActivity.mMaterialActivityHandler.sendMessage(msg_status);
                }

                Log.d("2018111221365alexl", "a mPanoramaItems.size: " + mPanoramaItems.size());

            }
        }
    }

    /**
     * Makes sure each selected panorama carries an XMP header, wraps each file in a FileProvider
     * content URI and offers them all in one multi-file share chooser.
     */
    class CheckXMPAsyncTask extends AsyncTask<Void, Integer, String> {
        ArrayList<Uri> files = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            if(!mLoadingDialog.isShowing()){
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            for (int i = 0; i < mPanoramaItems.size(); i++){
                if (mPanoramaItems.get(i).getClicked()){
                    File filepath = new File(mPanoramaItems.get(i).getImagePath());

                    // Files without the header are rewritten in place, using the same path as
                    // source and destination, before being shared.
                    if (!JpegGenerator.hasXMPHeader(mPanoramaItems.get(i).getImagePath())) {
                        JpegGenerator.insertXMPHeader(mPanoramaItems.get(i).getImagePath(), mPanoramaItems.get(i).getImagePath());
                    }

                    // The authority comes from the provider_google string resource, which must
                    // match the FileProvider declared for the app.
                    Uri fileUri = FileProvider.getUriForFile(mActivity
                            ,getString(R.string.provider_google)
                            ,filepath);

                    files.add(fileUri);
                }
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("ok")){
                mLoadingDialog.dismiss();
                // ACTION_SEND_MULTIPLE with MIME type image/jpg carries the URI list in
                // EXTRA_STREAM.
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/jpg");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.Com_share)));
            }
        }
    }

    /**
     * Copies an imported picture into the app's files directory, from a file path or from a
     * content URI. Only pictures with a width exactly twice their height are kept, and odd heights
     * are rescaled. A kept picture is then opened in PreviewActivity so the user can save it.
     */
    class copyImageAsyncTask extends AsyncTask<Void, Integer, String> {
        private String mLocalPath;
        Uri mUri;
        String createTime;
        String name;
        private Bitmap mBitmap;
        /**
         * These initializers run before onPreExecute sets name. Each branch of doInBackground that
         * copies a file sets both paths again from the current name before writing.
         */
        String path = mActivity.getFilesDir() + File.separator + name + ".jpg";
        String thumbnail_path = mActivity.getFilesDir() + File.separator + name + "_thumbnail.jpg";


        public copyImageAsyncTask(String localPath, Uri uri){
            mLocalPath = localPath;
            mUri = uri;
        }

        @Override
        protected void onPreExecute() {

            // The import name is the current time formatted as yyyyMMddHHmmss in local time plus
            // _Pano. The path branch replaces it with the source file's name.
            String cTime = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime(), "yyyyMMddHHmmss");
            try {
                createTime =  DateTimeUtil.changeDateFormat(cTime,"yyyyMMddHHmmss",
                        TimeZone.getTimeZone("UTC"), "yyyyMMddHHmmss", TimeZone.getDefault());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            name = createTime + "_Pano";

            if(!mLoadingDialog.isShowing()){
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            // A null URI selects the file-path branch. That branch does nothing for an empty path
            // and still returns ok, so onPostExecute then checks whatever file the initial path
            // names.
            if (mUri == null){
                if (!mLocalPath.equals("")){
                    Log.d("20181125alexLogaa", "aa");

                    // The last path segment becomes the stored name; replace removes every .jpg in
                    // it. /storage/DCIM/IMG_1.jpg gives name IMG_1 and a target of IMG_1.jpg in
                    // the files directory.
                    String segments[] = mLocalPath.split("/");

                    if (segments != null) {
                        path = segments[segments.length - 1];

                        name = path.replace(".jpg", "");
                    }

                    path = mActivity.getFilesDir() + File.separator + name + ".jpg";
                    thumbnail_path = mActivity.getFilesDir() + File.separator + name + "_thumbnail.jpg";


                    // Pictures that are not exactly 2:1 are not copied at all and the task returns
                    // fail.
                    if (checkIsPanoramicPic(mLocalPath)) {

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        options.inJustDecodeBounds = true;
                        options.inSampleSize = 1;

                        BitmapFactory.decodeFile(mLocalPath, options);

                        int bitmap_width = options.outWidth;
                        int bitmap_height = options.outHeight;

                        Log.d("20181125alexLogaa", "aa height: " + bitmap_height);
                        // Odd heights are rescaled to the nearest power-of-two size
                        if (bitmap_height % 2 != 0) {
                            // Each side is rounded to the nearest power of two on a log2 scale. A
                            // 4002x2001 picture (ratio exactly 2) becomes 4096x2048, so the 2:1
                            // ratio holds after rescaling.
                            int setwidth = (int) Math.pow(2.0, Math.round(Math.log(bitmap_width) / Math.log(2.0)));
                            int setheight = (int) Math.pow(2.0, Math.round(Math.log(bitmap_height) / Math.log(2.0)));

                            // The full-size decode is scaled into an ARGB_8888 bitmap and written
                            // as JPEG at quality 100 to path. The three bitmaps are recycled only
                            // when the stream was opened.
                            Bitmap outputBitmap = Bitmap.createBitmap(setwidth, setheight, Bitmap.Config.ARGB_8888);

                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            options2.inJustDecodeBounds = false;
                            options2.inSampleSize = 1;

                            Bitmap bm = BitmapFactory.decodeFile(mLocalPath, options2);
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, setwidth, setheight, false);

                            new Canvas(outputBitmap).drawBitmap(scaledBitmap, new Matrix(), null);

                            File f = new File(path);
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(f);
                                outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                        bm.recycle();
                                        outputBitmap.recycle();
                                        scaledBitmap.recycle();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // An even height keeps the picture as it is: the bytes are copied
                            // unchanged in 1 KB chunks, and an IOException returns fail.
                            Log.d("20181125alexLogaa", "aa bb");
                            File newFile = new File(path);
                            try {
                                InputStream in = new FileInputStream(mLocalPath);
                                FileOutputStream out = new FileOutputStream(newFile);

                                // Copy the bits from input stream to output stream
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                                out.flush();
                                in.close();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return "fail";
                            }
                        }
                    } else {
                        return "fail";
                    }

                    Log.d("20181005alexLoga", "name: " + name);
                    Log.d("20181005alexLoga", "path: " + path);
                    Log.d("20181005alexLoga", "thumbnail_path: " + thumbnail_path);
                }
            }else {
                // A URI is first copied whole into the files directory, and the 2:1 check then
                // runs on the copy, since the source has no plain file path to measure.
                try {
                    path = mActivity.getFilesDir() + File.separator + name + ".jpg";
                    thumbnail_path= mActivity.getFilesDir() + File.separator + name + "_thumbnail.jpg";

                    Log.d("20181125alexLogaa", "bb");
                    saveFileFromServer(mUri, path, mActivity);
                    Boolean isPanoramic = checkIsPanoramicPic(path);

                    Log.d("20181125alexLogaa", "bb isPanoramic: " + isPanoramic);

                    if (isPanoramic){
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        options.inJustDecodeBounds = true;
                        options.inSampleSize = 1;

                        BitmapFactory.decodeFile(path, options);

                        int bitmap_width = options.outWidth;
                        int bitmap_height = options.outHeight;

                        Log.d("20181125alexLogaa", "cc height: " + bitmap_height);

                        // Odd heights are rescaled exactly as in the path branch, decoding from
                        // the copy and overwriting it at the same path.
                        if (bitmap_height % 2 != 0){

                            Log.d("20181125alexLogaa", "cc");
                            int setwidth = (int) Math.pow(2.0, Math.round(Math.log(bitmap_width) / Math.log(2.0)));
                            int setheight = (int) Math.pow(2.0, Math.round(Math.log(bitmap_height) / Math.log(2.0)));

                            Bitmap outputBitmap = Bitmap.createBitmap(setwidth, setheight, Bitmap.Config.ARGB_8888);

                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            options2.inJustDecodeBounds = false;
                            options2.inSampleSize = 1;

                            Bitmap bm = BitmapFactory.decodeFile(path, options2);
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, setwidth, setheight, false);

                            new Canvas(outputBitmap).drawBitmap(scaledBitmap, new Matrix(), null);

                            File f = new File(path);
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(f);
                                outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                        bm.recycle();
                                        outputBitmap.recycle();
                                        scaledBitmap.recycle();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }else {
                        return "fail";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return "fail";
                }
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // A copied file is checked again for existence and 2:1 shape before it is shown.
            // Failures show the format error, or the no-material message when the file is missing.
            if(result.equals("ok")) {
                File image = new File(path);
                if (image.exists()) {
                    if (checkIsPanoramicPic(path)) {
                        // Only the manage modes open the preview and set mIsImportFile; in the
                        // choose modes a valid import ends with the dialog simply dismissed.
                        if (mMode == Define.PREVIEW_MODE.MANAGE || mMode == Define.PREVIEW_MODE.OFFLINE_MANAGE) {
                            mIsImportFile = true;

                            PanoramicConfig vrConfig = new PanoramicConfig(path);
                            vrConfig.setSelectMode(0);
                            vrConfig.setPreviewMode(0);
                            vrConfig.setMotionMode(0);

                            String cTime = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime(), "yyyyMMddHHmmss");
                            String date = "";
                            try {
                                date = DateTimeUtil.changeDateFormat(cTime, "yyyyMMddHHmmss",
                                        TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("ID", Utility.getUUID());
                            bundle.putString("Date", date);
                            bundle.putString("Name", name);
                            bundle.putString("ThumbnailSavePath", thumbnail_path);
                            // The preview gets a new UUID, today's local date, the import name and
                            // thumbnail path, and ADD_FILE_FROM_FILE. Its result comes back under
                            // PREVIEW_ACTIVITY, where mIsImportFile decides between reload and
                            // re-pick.
                            bundle.putInt("MODE", Define.PREVIEW_MODE.ADD_FILE_FROM_FILE);

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.putExtra("configBundle", vrConfig);
                            intent.setClass(mActivity, PreviewActivity.class);

                            startActivityForResult(intent, Define.PREVIEW_ACTIVITY);

                        }
                    } else {
                        Toast.makeText(mActivity, getResources().getString(R.string.Com_error_format), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.material_fragment_no_material), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, getResources().getString(R.string.Com_error_format), Toast.LENGTH_SHORT).show();
            }
            // The loading dialog is dismissed on every outcome, including the failure toasts.
            mLoadingDialog.dismiss();

        }
    }

    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long id) {

    }

    /**
     * Returning false leaves a long press on a header unconsumed, so the grid's normal handling
     * still applies.
     */
    @Override
    public boolean onHeaderLongClick(AdapterView<?> parent, View view, long id) {

        return false;
    }

    /**
     * Orders items by their selection counter, ascending, so an upload follows the order in which
     * the items were tapped. Counters 3, 1 and 2 sort as 1, 2, 3, and equal counters compare as 0,
     * keeping their relative order in Collections.sort.
     */
    public class FileCountSort implements Comparator<PanoramaItems>
    {
        @Override
        public int compare(PanoramaItems lhs, PanoramaItems rhs) {

            long lhsCounter = 0;
            long rhsCounter = 0;

            if(!"".equals(lhs.getCounter())) {
                lhsCounter = lhs.getCounter();
            }

            if(!"".equals(rhs.getCounter())) {
                rhsCounter = rhs.getCounter();
            }

            if ( lhsCounter > rhsCounter )
            {
                return 1;
            }
            else if ( lhsCounter < rhsCounter )
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    }
}
