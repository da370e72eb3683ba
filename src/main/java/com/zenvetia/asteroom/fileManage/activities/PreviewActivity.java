/*
 * Shows one panoramic picture in a full-screen OpenGL preview and lets the user rename, save,
 * share or delete it, then reports the outcome to the calling activity. onCreate reads the
 * picture's id, date, name, mode and thumbnail path from the intent or from saved state. init then
 * builds a MainRender for the GLSurfaceView. If the thumbnail file is missing, the loading screen
 * stays up until the handler receives the thumbnail_finish message. The mode decides which button
 * bar is shown and what the add and back actions do. Every exit goes through setResultFinish,
 * which packs the name and a PREVIEW_RESULT_STATUS value into the result intent and finishes.
 */
package com.zenvetia.asteroom.fileManage.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.fileManage.database.DataManager;
import com.zenvetia.asteroom.fileManage.objects.PictureTable;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.asteroom.fileManage.others.Utility;
import com.zenvetia.asteroom.util.CommonUtility;
import com.zenvetia.panoramicaar.MainRender;
import com.zenvetia.panoramicaar.PanoramicConfig;
import com.zenvetia.panoramicaar.Status;
import com.zenvetia.panoramicaar.TouchEvent;
import com.zenvetia.xmp.library.JpegGenerator;

import java.io.File;
import java.util.ArrayList;

/**
 * mMode drives both the visible buttons and the behaviour of back and the add buttons. Mode 2 is
 * the only mode in which neither the back key nor the back button leaves the screen.
 */
public class PreviewActivity extends Activity {
    /**
     * Maximum number of characters the rename field accepts, enforced through an
     * InputFilter.LengthFilter, which also applies to text set by code.
     */
    private final int NAME_LENGTH_LIMIT = 50;

    private String mID, mDate, mName, mFilePath, mThumbnailSavePath;
    private int mMode, mSelectMode, mPreviewMode, mMotionMode;
    private FrameLayout mPreviousFL, mUpdateNameFL, mShareFL, mDeleteFL,
            mAddFL, mNextFL, mAgainFL, mImportAddFL;
    private LinearLayout mLoadingBgLL, mActionbarLL, mButtonbarLL, mButtonbarForCameraLL;
    private TextView mTitleTV, mLoadingTV;
    private DataManager mDataManager;
    private FrameLayout.LayoutParams mGLSurfaceViewParams;
    private PanoramicConfig mPanoramicConfig;

    private AlertDialog.Builder mDeleteADBuilder = null, mGiveUPADBuilder = null,
            mUpdateNameADBuilder = null;
    private Handler mHandler;
    private ProgressDialog mLoadingDialog = null;

    private GLSurfaceView mGLSurfaceView;

    private TouchEvent mTouchEvent;
    private MainRender mMainRender;
    private Status mStatus;
    private int mWindowWidth, mWindowHeight;
    private int[] mWidthHeight;
    /**
     * True when no file exists at mThumbnailSavePath at start-up. The renderer is then told to
     * create one, and the preview stays hidden behind the loading screen until thumbnail_finish
     * arrives.
     */
    private boolean mIsNeedCreateThumbnail;

    /**
     * Keys for saved instance state. They differ from the intent extra keys read in onCreate
     * ("Date", "Name", "ThumbnailSavePath"), so each branch there must keep using its own set.
     */
    private final String ID = "ID";
    private final String DATE = "DATE";
    private final String NAME = "NAME";
    private final String MODE = "MODE";
    private final String THUMBNAIL_SAVE_PATH = "THUMBNAIL_SAVE_PATH";
    private final String UPDATE_NAME = "UPDATE_NAME";

    /**
     * Set once a rename is stored. setResultFinish then turns a CANCEL result into UPDATE_NAME so
     * the caller learns of the new name. It survives recreation through the UPDATE_NAME key.
     */
    private boolean mIsUpdateName;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.preview_activity);
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        // The dialog is shown before any data is read and cannot be cancelled by the user. It
        // stays up until the posted runnable in init or the thumbnail handler dismisses it.
        mLoadingDialog.show();
        // The config is always read from the intent, even on recreation, because it is never
        // written to saved state. init calls its getters directly, so the extra must be present.
        mPanoramicConfig = (PanoramicConfig) this.getIntent().getSerializableExtra("configBundle");
        // A fresh start reads the intent extras. A recreation reads what onSaveInstanceState
        // wrote, including mIsUpdateName, which the intent never carries.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            mID = bundle.getString("ID");
            mDate = bundle.getString("Date");
            mName = bundle.getString("Name");
            mMode = bundle.getInt("MODE");
            mThumbnailSavePath = bundle.getString("ThumbnailSavePath");
        } else {
            mID = savedInstanceState.getString(ID);
            mDate = savedInstanceState.getString(DATE);
            mName = savedInstanceState.getString(NAME);
            mMode = savedInstanceState.getInt(MODE);
            mThumbnailSavePath = savedInstanceState.getString(THUMBNAIL_SAVE_PATH);
            mIsUpdateName = savedInstanceState.getBoolean(UPDATE_NAME);
        }

        Log.d("20181105previewLogc", "PreviewActivity mThumbnailSavePath: " + mThumbnailSavePath);

        mIsNeedCreateThumbnail = false;
        // mThumbnailSavePath must be non-null here, since the File constructor rejects a null
        // path.
        if (!new File(mThumbnailSavePath).exists()) {
            mIsNeedCreateThumbnail = true;
        }
        Log.d("20181105previewLogc", "PreviewActivity mIsNeedCreateThumbnail: " + mIsNeedCreateThumbnail);
        /*
         * new Handler
         */
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.thumbnail_finish) {
                    // Only the thumbnail case needs work here. The GL view, held at the 16:9 box
                    // while the thumbnail was made, is stretched to fill its parent. No touch
                    // listener existed before this point, so gestures did nothing during creation.
                    // The loading dialog closes in both cases.
                    if (mIsNeedCreateThumbnail) {
                        mGLSurfaceViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        mGLSurfaceView.setLayoutParams(mGLSurfaceViewParams);
                        mGLSurfaceView.setClickable(true);

                        mTouchEvent = new TouchEvent(mStatus);
                        mMainRender.setTouchEvent(mTouchEvent);
                        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return mTouchEvent.handleTouchEvent(event);
                            }
                        });

                        mLoadingBgLL.setVisibility(View.GONE);
                        mActionbarLL.setVisibility(View.VISIBLE);
                        mGLSurfaceView.setVisibility(View.VISIBLE);
                    }
                    mLoadingDialog.dismiss();
                }
                super.handleMessage(msg);
            }
        };

        /**
         * initialize data Manager and UI
         */
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(ID, mID);
        outState.putString(DATE, mDate);
        outState.putString(NAME, mName);
        outState.putInt(MODE, mMode);
        outState.putString(THUMBNAIL_SAVE_PATH, mThumbnailSavePath);
        outState.putBoolean(UPDATE_NAME, mIsUpdateName);

        super.onSaveInstanceState(outState);
    }

    private void init() {
        mDataManager = DataManager.getInstance(PreviewActivity.this);

        mAddFL = (FrameLayout) findViewById(R.id.frameLayout_camera_add);
        mImportAddFL = (FrameLayout) findViewById(R.id.frameLayout_import_add);
        mTitleTV = (TextView) findViewById(R.id.textView_Title);
        mLoadingTV = (TextView) findViewById(R.id.textview_loading);
        mActionbarLL = (LinearLayout) findViewById(R.id.linearLayout_actionbar);
        mButtonbarLL = (LinearLayout) findViewById(R.id.linearLayout_bottom_bar);
        mButtonbarForCameraLL = (LinearLayout) findViewById(R.id.linearLayout_bottom_bar_for_camera);
        mPreviousFL = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
        mUpdateNameFL = (FrameLayout) findViewById(R.id.frameLayout_update_name);
        mShareFL = (FrameLayout) findViewById(R.id.frameLayout_share);
        mDeleteFL = (FrameLayout) findViewById(R.id.frameLayout_delete);
        mAgainFL = (FrameLayout) findViewById(R.id.frameLayout_again);
        mNextFL = (FrameLayout) findViewById(R.id.frameLayout_next);
        mLoadingBgLL = (LinearLayout) findViewById(R.id.inearLayout_loading);

        mWindowWidth = getWindowManager().getDefaultDisplay().getWidth();
        mWindowHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The renderer and the thumbnail layout use a 16:9 box derived from the display size by
        // calculateWidthHeight.
        mWidthHeight = calculateWidthHeight(mWindowWidth, mWindowHeight);

        mSelectMode = mPanoramicConfig.getSelectMode();
        mPreviewMode = mPanoramicConfig.getPreviewMode();
        mMotionMode = mPanoramicConfig.getMotionMode();
        mFilePath = mPanoramicConfig.getFilePath();

        // Status receives the select mode as its preview mode and the preview mode as its screen
        // mode. Keep this crossed mapping in step on both sides when changing either.
        mStatus = new Status(this);
        mStatus.setPreviewMode(mSelectMode);
        mStatus.setScreenMode(mPreviewMode);
        mStatus.setPreviewMotionMode(mMotionMode);
        mTitleTV.setText(mName);

        mGLSurfaceView = (GLSurfaceView)findViewById(R.id.glsurface_view);
        // MainRender gets this handler and the id R.id.thumbnail_finish, which handleMessage
        // checks. It is also told whether to create the thumbnail and where to write it.
        mMainRender = new MainRender(PreviewActivity.this, mWidthHeight, mIsNeedCreateThumbnail, mFilePath, mStatus, mThumbnailSavePath, mHandler, R.id.thumbnail_finish);

        // While a thumbnail is being made, the GL view is held at the computed 16:9 size instead
        // of filling the screen. The handler enlarges it later.
        if (mIsNeedCreateThumbnail) {
            mGLSurfaceViewParams = new FrameLayout.LayoutParams(mWidthHeight[0], mWidthHeight[1]);
            mGLSurfaceView.setLayoutParams(mGLSurfaceViewParams);
        }

        // setEGLContextClientVersion must come before setRenderer, setRenderer may be called only
        // once per GLSurfaceView, and setRenderMode must follow it.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(mMainRender);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // With a thumbnail already present, touch input goes straight to the TouchEvent, which the
        // renderer also holds.
        if (!mIsNeedCreateThumbnail) {
            mGLSurfaceView.setClickable(true);
            mTouchEvent = new TouchEvent(mStatus);
            mMainRender.setTouchEvent(mTouchEvent);
            mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mTouchEvent.handleTouchEvent(event);
                }
            });
        }

        // Posting to the content view runs this block later on the main thread's queue, after
        // onCreate returns. Button listeners are installed only inside it, so taps before then do
        // nothing.
        getWindow().getDecorView().
                findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                if (!mIsNeedCreateThumbnail) {
                    mLoadingBgLL.setVisibility(View.GONE);
                    mActionbarLL.setVisibility(View.VISIBLE);
                    mGLSurfaceView.setVisibility(View.VISIBLE);
                }

                // Modes 1 and 3 hide share and delete and show the import add button. Mode 2 hides
                // back and the title and swaps in the camera bar with its add button. Modes 0 and
                // 5 show the normal bar. Any other value keeps the layout's defaults.
                switch (mMode) {
                    case 0: //camera
                        mButtonbarLL.setVisibility(View.VISIBLE);
                        mButtonbarForCameraLL.setVisibility(View.GONE);

                        break;
                    case 1: //import 2d
                    case 3: //import 360 
                        mButtonbarLL.setVisibility(View.VISIBLE);
                        mButtonbarForCameraLL.setVisibility(View.GONE);
                        mShareFL.setVisibility(View.GONE);
                        mDeleteFL.setVisibility(View.GONE);
                        mImportAddFL.setVisibility(View.VISIBLE);
                        break;
                    case 2: //unconfirmed
                        mPreviousFL.setVisibility(View.GONE);
                        mButtonbarForCameraLL.setVisibility(View.VISIBLE);
                        mButtonbarLL.setVisibility(View.GONE);
                        mAddFL.setVisibility(View.VISIBLE);
                        mTitleTV.setVisibility(View.INVISIBLE);
                        break;
                    case 5: //item click
                        mButtonbarLL.setVisibility(View.VISIBLE);
                        mButtonbarForCameraLL.setVisibility(View.GONE);
                }

                // When a thumbnail is being made, the dialog stays until the handler receives
                // thumbnail_finish.
                if (!mIsNeedCreateThumbnail) {
                    mLoadingDialog.dismiss();
                }

                initClick();
            }
        });
    }

    private void initClick() {

        // Modes 1, 2 and 3 store a new PictureTable, passing the current Unix time for both time
        // fields, then finish with SUCCESS. Modes 0 and 5 leave the screen open.
        mAddFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PictureTable pictureTable = null;
                switch (mMode) {
                    case 0: //camera2d
                        break;
                    case 1: //import 2d
                    case 3: //import 360
                        pictureTable = new PictureTable(mID, mFilePath, mThumbnailSavePath,
                                mName, mDate, Utility.getCurrentUnixTime(), Utility.getCurrentUnixTime());
                        mDataManager.addPicture(pictureTable);
                        setResultFinish(Define.PREVIEW_RESULT_STATUS.SUCCESS);
                        break;
                    case 2: //unconfirmed
                        pictureTable = new PictureTable(mID, mFilePath, mThumbnailSavePath,
                                mName, mDate, Utility.getCurrentUnixTime(), Utility.getCurrentUnixTime());
                        mDataManager.addPicture(pictureTable);
                        setResultFinish(Define.PREVIEW_RESULT_STATUS.SUCCESS);
                        break;
                    case 5: //item click
                        break;
                }
            }
        });

        // Behaves the same as the camera add button. This is the add button on the import bar
        // shown in modes 1 and 3.
        mImportAddFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PictureTable pictureTable = null;
                switch (mMode) {
                    case 0: //camera2d
                        break;
                    case 1: //import 2d
                    case 3: //import 360
                        pictureTable = new PictureTable(mID, mFilePath, mThumbnailSavePath,
                                mName, mDate, Utility.getCurrentUnixTime(), Utility.getCurrentUnixTime());
                        mDataManager.addPicture(pictureTable);
                        setResultFinish(Define.PREVIEW_RESULT_STATUS.SUCCESS);
                        break;
                    case 2: //unconfirmed
                        pictureTable = new PictureTable(mID, mFilePath, mThumbnailSavePath,
                                mName, mDate, Utility.getCurrentUnixTime(), Utility.getCurrentUnixTime());
                        mDataManager.addPicture(pictureTable);
                        setResultFinish(Define.PREVIEW_RESULT_STATUS.SUCCESS);
                        break;
                    case 5: //item click
                        break;
                }
            }
        });

        mPreviousFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 2 this button is hidden and the click is ignored, so the screen is left
                // only through an action that calls setResultFinish.
                if (mMode == 2) {
                    //wait user to decide whether to save or not
                } else {
                    setResultFinish(Define.PREVIEW_RESULT_STATUS.CANCEL);
                }
            }
        });
        mUpdateNameFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNameDialog();
            }
        });
        mShareFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckXMPAsyncTask().execute();
            }
        });
        mDeleteFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog();
            }
        });
        // Again stores nothing and reports CAPTURE_AGAIN.
        mAgainFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultFinish(Define.PREVIEW_RESULT_STATUS.CAPTURE_AGAIN);
            }
        });
        // Next stores the picture exactly as add does, whatever the mode, and reports
        // CAPTURE_NEXT.
        mNextFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureTable pictureTable = new PictureTable(mID, mFilePath, mThumbnailSavePath,
                        mName, mDate, Utility.getCurrentUnixTime(), Utility.getCurrentUnixTime());
                mDataManager.addPicture(pictureTable);
                setResultFinish(Define.PREVIEW_RESULT_STATUS.CAPTURE_NEXT);
            }
        });
    }

    /**
     * Returns a 16:9 box fitted to the longer window side, with casts that truncate. Landscape or
     * square keeps the width: 1920x1080 gives 1920 by 1920*0.5625 = 1080. Portrait keeps the
     * height: 1080x1920 gives 3413 by 1920, wider than the screen.
     */
    private int[] calculateWidthHeight(int windowWidth, int windowHeight) {
        int[] wh = new int[2];
        if (windowWidth >= windowHeight) {
            wh[0] = windowWidth;
            wh[1] = (int) (wh[0] * 0.5625f);
        } else {
            wh[0] = (int) (windowHeight * 1.7777778f);
            wh[1] = windowHeight;
        }
        return wh;
    }

    /**
     * Builds the custom rename dialog. In mode 2 it serves as the add-picture dialog: the title
     * changes and cancel is hidden. Because the dialog is not cancelable, update is then the only
     * way to close it.
     */
    private void updateNameDialog() {
        final Dialog dialog = new Dialog(PreviewActivity.this);
        dialog.setContentView(R.layout.update_name_dialog_alert);
        dialog.setCancelable(false);
        final EditText input = (EditText) dialog.findViewById(R.id.editText_edit);
        TextView title = (TextView) dialog.findViewById(R.id.textview_title);
        TextView cancel = (TextView) dialog.findViewById(R.id.textview_cancel);
        TextView update = (TextView) dialog.findViewById(R.id.textview_update);
        final ImageView clear = (ImageView) dialog.findViewById(R.id.imageview_cancel);
        if (mMode == 2) {
            title.setText(getResources().getString(R.string.Com_add_picture_dialog_title));
        } else {
            title.setText(getResources().getString(R.string.Com_update_name));
        }
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NAME_LENGTH_LIMIT)});
        if (mName.length() > 0) {
            input.setText(mName);
            input.setSelection(mName.length());
        }
        // An empty starting name leaves the field blank and the clear icon hidden. The text
        // watcher changes the icon's visibility from then on.
        if (mName.equals("") || mName.isEmpty()) {
            clear.setVisibility(View.INVISIBLE);
        }
        if (mMode != 2) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
        }
        // A name that is blank after trimming shows a failure toast and keeps the old name.
        // Otherwise the trimmed name updates the title and the database and sets mIsUpdateName.
        // Both paths dismiss the dialog, so in mode 2 an empty entry closes it without saving.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().toString().trim().equals("")
                        || input == null
                        || input.getText() == null
                        || input.getText().toString().equals("")
                        || input.getText().toString().isEmpty()) {
                    Toast.makeText(PreviewActivity.this,
                            getResources().getString(R.string.Com_update_name_fail), Toast.LENGTH_SHORT).show();
                } else {
                    mName = input.getText().toString().trim();
                    mTitleTV.setText(mName);
                    mDataManager.updateImageName(mID, mName);
                    mIsUpdateName = true;
                }
                dialog.dismiss();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });

        // Shows the clear icon only while the field has text. This includes the moment the clear
        // button empties it.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!String.valueOf(s).isEmpty()) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    /**
     * Confirmation goes through CommonUtility's shared dialog. Both buttons close it with
     * CommonUtility.dismiss, and only the delete button starts the removal task.
     */
    private void deleteDialog() {
        CommonUtility.showAlertDialog(this, getString(R.string.Com_delete_panorama),
            getString(R.string.Com_delete), getString(R.string.Com_cancel),
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeleteImageAsyncTask().execute();
                CommonUtility.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtility.dismiss();
            }
        });
    }


    /**
     * setResult(requestCode, resultCode)
     *
     * @param resultCode
     *
     * resultCode = 0; save
     * resultCode = 1; cancel
     * resultCode = 2; delete
     * resultCode = 3; cancel and update picture
     * resultCode = 4; again
     * resultCode = 5; next
     */
    private void setResultFinish(int resultCode) {
        // A plain cancel after a stored rename is reported as UPDATE_NAME; other statuses pass
        // through unchanged. The activity result is always RESULT_OK, so the caller must read
        // PREVIEW_RESULT_STATUS to learn what happened.
        if (resultCode == Define.PREVIEW_RESULT_STATUS.CANCEL && mIsUpdateName == true) {
            resultCode = Define.PREVIEW_RESULT_STATUS.UPDATE_NAME;
        }
        // go back to main activity with ID
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putString("PictureName", mName);
        bundle.putInt("PREVIEW_RESULT_STATUS", resultCode);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        // GLSurfaceView must be told of pause and resume so that it stops and restarts its render
        // thread and EGL context.
        super.onPause();
        if(mGLSurfaceView != null){
            mGLSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mGLSurfaceView != null){
            mGLSurfaceView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Renderer resources are released here. The dismiss also covers a loading dialog still
        // showing when the activity is destroyed, for example before thumbnail_finish arrives.
        mMainRender.releaseResource();
        mLoadingDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled without calling super. In mode 2 it is ignored; otherwise it
        // finishes with CANCEL, or UPDATE_NAME after a rename. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMode == 2) {
                return false;
            } else {
                setResultFinish(Define.PREVIEW_RESULT_STATUS.CANCEL);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes the picture off the main thread: first the database row, then the image and
     * thumbnail files if they exist. doInBackground always returns "ok", so the result is DELETE
     * whether or not the file deletions succeeded.
     */
    class DeleteImageAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            mDataManager.deleteImage(mID);
            File imageFile = new File(mFilePath);
            File thumbnailFile = new File(mThumbnailSavePath);
            if (imageFile.exists()) {
                imageFile.delete();
            }
            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("ok")) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                setResultFinish(Define.PREVIEW_RESULT_STATUS.DELETE);
            }
        }
    }

    /**
     * Prepares the image for sharing. It writes an XMP header into the image file in place when
     * the header is missing, then shares the file through a FileProvider content URI. Each click
     * creates a new task, so files holds only this run's single URI.
     */
    class CheckXMPAsyncTask extends AsyncTask<Void, Integer, String> {

        ArrayList<Uri> files = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            File imageFile = new File(mFilePath);
            // check xmp header existed in image
            boolean hasXMPHeader = JpegGenerator.hasXMPHeader(mFilePath);
            if (!hasXMPHeader) {
                // insert xmp header to image
                JpegGenerator.insertXMPHeader(mFilePath, mFilePath);
            }

            // The authority comes from the provider_google string and must match a FileProvider
            // declared for the app. The image path must lie under a directory that provider
            // exposes, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(PreviewActivity.this, getString(R.string.provider_google), imageFile);
            files.add(contentUri);
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("ok")) {
                if (mLoadingDialog != null)
                    mLoadingDialog.dismiss();

                // ACTION_SEND_MULTIPLE is used with a one-element list, and the chooser lets the
                // user pick the receiving app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/jpg");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.Com_share)));
            }
        }
    }
}
