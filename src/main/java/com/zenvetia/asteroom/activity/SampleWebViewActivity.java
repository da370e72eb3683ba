/*
 * Hosts a full-screen WebView that loads Global.WebViewURL and links the page to the rest of the
 * app through static fields on Global and through activity results. The WebViewClient shows a
 * progress bar while a navigation is pending and sends a few app-scheme links to other apps. On
 * load errors it switches the page to about:blank, and the load of that page then ends the
 * activity through finishActivity. A JavaScript object exposed as "Mobile" lets the page ask to
 * exit, change VR orientation, pick material or share a project. The material pick comes back
 * through onActivityResult, which rewrites Global.WebViewURL and reloads. Most exit paths set
 * RESULT_OK with the refresh flag and copy the current page's projectid into Global.ProjectIdNow.
 */
package com.zenvetia.asteroom.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.def.IntentDef;
import com.zenvetia.asteroom.fileManage.activities.MaterialActivity;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.asteroom.interfaces.AndroidBug5497Workaround;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.enums.MobileActionEnum;
import com.zenvetia.asteroom.retrofit.model.ShareModel;
import com.zenvetia.asteroom.retrofit.result.ShareResult;
import com.zenvetia.asteroom.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class SampleWebViewActivity extends AppCompatActivity {
    private final static String TAG = MainActivity.class.getSimpleName();
    private WebView webview;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file-input callback from onShowFileChooser. It is answered with URIs or null and
     * then cleared, so the page can open another chooser later.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private final static int REQUEST_FILE_CHOOSER = 1;
    /**
     * A "file:" URI string of the temp file given to the camera as EXTRA_OUTPUT. onActivityResult
     * uses it as the answer when the chooser returns no data.
     */
    private String mCameraPhotoPath;
    /**
     * Read from the starting intent in onCreate and returned under IntentDef.WebView.REFRESH in
     * the extras of every result that carries a Bundle.
     */
    private boolean mRefresh = false;
    /**
     * Static, so within one process it outlives this instance. It holds the last option from
     * action() that matched none of the handled cases, and onShowFileChooser uses it to choose
     * audio or image picking.
     */
    private static int lastAction = -1;
    /**
     * When true, the gallery intent allows several selections and onActivityResult collects every
     * ClipData item instead of a single data URI.
     */
    private boolean multiple_files = false;
    /**
     * Set once a material pick has triggered a reload. After that, both the back key and an
     * offline page finish return a result to the caller instead of navigating inside the WebView.
     */
    private boolean load = false;
    /**
     * True until the first onPageFinished. A main-frame 404 blanks the page only while this is
     * still true.
     */
    private boolean start = true;
    /**
     * Static so that the static Share task can read the token from it. It is replaced in each
     * onCreate.
     */
    private static SharedPreferencesManager sharedPreferencesManager;
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.progressBar5).setVisibility(View.INVISIBLE);
                }
            });
            if (!NetworkUtil.isConnected(SampleWebViewActivity.this, false)) {
                // Payment mode is dropped first, so the Global.Payment test further down in this
                // method is false whenever the device is offline.
                Global.Payment = false;
                if (load) {
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putBoolean(IntentDef.WebView.REFRESH, mRefresh);
                    i.putExtras(b);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Called from the UI thread, runOnUiThread runs this at once, so
                            // ProjectIdNow is set before setResult and finish. isHierarchical is
                            // checked first because getQueryParameter throws on opaque URIs.
                            Uri uri = Uri.parse(webview.getUrl());
                            // Example: ".../view?projectid=42" sets ProjectIdNow to "42". A URL
                            // without that parameter, or an opaque URI such as mailto:x, sets it
                            // to null.
                            if (uri.isHierarchical() && uri.getQueryParameter("projectid") != null) {
                                Global.ProjectIdNow = uri.getQueryParameter("projectid");
                            } else {
                                Global.ProjectIdNow = null;
                            }
                        }
                    });
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    if (Global.GetLocation) {
                        Global.Longitude = -1;
                        Global.Latitude = -1;
                        Global.Address = null;
                        finish();
                    } else {
                        // Payment and agreement return pages restart MainPageActivity in a cleared
                        // task, so back does not lead into the finished flow.
                        if (webview.getUrl().contains("return-agreement") || webview.getUrl().contains("return-payment")) {
                            Intent intent = new Intent(SampleWebViewActivity.this, MainPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent i = new Intent();
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }
                }
            }
            // The error handlers below load about:blank, and reaching it here is the cue to leave
            // through finishActivity.
            if (url.equals("about:blank")) {
                finishActivity();
            }
            // AndroidBug5497Workaround is attached on editor pages under Global.baseUrl and
            // whenever payment mode is still on.
            if (url.contains(Global.baseUrl + "editor/") || Global.Payment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidBug5497Workaround.assistActivity(SampleWebViewActivity.this);
                    }
                });
            }
            Log.v("devtest", "change " + url);
            // Cleared after the first finished load, so later main-frame 404s are only logged.
            start = false;
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.d(TAG, "onReceivedSslError: ");
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            Log.d(TAG, "onReceivedHttpError: " + errorResponse.getStatusCode());
            Log.d(TAG, "onReceivedHttpError: " + errorResponse.getReasonPhrase());

            // Only main-frame errors outside payment mode are acted on; subresource errors are
            // logged only. A 404 blanks the page only on the first load and only when no exit
            // button is shown. Any other status blanks the page and passes the code to
            // NetworkUtil.checkNetworkError.
            if (!Global.Payment && request.isForMainFrame()) {
                if (errorResponse.getStatusCode() == 404) {
                    if (!Global.Payment && !Global.ShowExit && start)
                    {
                        // Loading about:blank makes onPageFinished call finishActivity, so the
                        // error closes the activity after it is reported.
                        view.loadUrl("about:blank");
                        NetworkUtil.checkNetworkError(SampleWebViewActivity.this, errorResponse.getStatusCode(), true);
                    }

                } else {
                    view.loadUrl("about:blank");
                    NetworkUtil.checkNetworkError(SampleWebViewActivity.this, errorResponse.getStatusCode(), true);
                }
            }
            Log.d(TAG, "onReceivedHttpError: " + request.getUrl().toString());

            super.onReceivedHttpError(view, request, errorResponse);
        }

        // Every failure reported here passes its code to NetworkUtil.checkNetworkError and loads
        // about:blank, which onPageFinished turns into finishActivity.
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i(TAG, "-MyWebViewClient->onReceivedError()--\n"
                    + " errorCode=" + errorCode + " \n"
                    + "description=" + description + " \n"
                    + "failingUrl=" + failingUrl);
            NetworkUtil.checkNetworkError(SampleWebViewActivity.this, errorCode, true);
            view.loadUrl("about:blank");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null URL is left to WebView's default handling.
            if (url == null) {

                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.progressBar5).setVisibility(View.VISIBLE);
                }
            });
            Log.v(TAG, url);

            try {
                if (url.startsWith("weixin://")
                        || url.startsWith("line://")
                        || url.startsWith("sinaweibo://")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }

            // Loading here rather than returning false keeps link navigation inside this WebView
            // with this client attached.
            view.loadUrl(url);

            return true;
        }

    };

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and the system-bar flags need Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status));
        }
        sharedPreferencesManager = new SharedPreferencesManager(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mRefresh = getIntent().getExtras().getBoolean(IntentDef.WebView.REFRESH);
        }
        // requestWindowFeature must come before setContentView, which is why the title is removed
        // here and not later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sample_web_view);
        webview = (WebView) this.findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Fixed at 100 so that the system font scale does not resize page text.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setGeolocationEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.setWebViewClient(mWebViewClient);
        // Page scripts reach MyJavaScriptInterface as window.Mobile.
        webview.addJavascriptInterface(new MyJavaScriptInterface(), "Mobile");
        webview.setWebChromeClient(new WebChromeClient() {
            // Answers any earlier pending callback with null, then stores the new one. The
            // chooser's main entry picks audio when lastAction was AddAudioToEditProjectInfo and
            // images otherwise. A camera entry is added when a camera app exists and a temp file
            // could be made. The pick returns to onActivityResult under REQUEST_FILE_CHOOSER, and
            // true tells WebView a chooser is open.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        Log.e(TAG, "Image file creation failed", ex);
                    }
                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    } else {
                        // With no file to write into, the camera entry is left out of the chooser.
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent;
                if (lastAction == MobileActionEnum.AddAudioToEditProjectInfo) {
                    contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                } else {
                    contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                if (multiple_files) {
                    contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    // An empty initial-intents array leaves only the picker entry in the chooser.
                    intentArray = new Intent[0];
                }
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                if (lastAction == MobileActionEnum.AddAudioToEditProjectInfo) {
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "music Chooser");
                } else {
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                //지역 정보요청에 대해 사용자 동의를 묻기위해 호출되는 API
                super.onGeolocationPermissionsShowPrompt(origin, callback);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(SampleWebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        // 위치 획득 성공시 callback
                        callback.invoke(origin, true, false);
                    } else {
                        // 위치 획득 실패, 권한을 요청한다
                        // 권한 요청 응답 callback 설정
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(SampleWebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(SampleWebViewActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    IntentDef.REQUEST_LOCATION);

                            // Stored so that onRequestPermissionsResult can answer this prompt
                            // once the user decides.
                            geolocationOrigin = origin;
                            geolocationCallback = callback;
                        }
                    }
                } else {
                    // 위치 획득 성공시 callback
                    callback.invoke(origin, true, false);
                }
            }
        });
        // Loads whatever URL the caller placed in Global.WebViewURL before starting this activity.
        webview.loadUrl(Global.WebViewURL);
        // With ShowExit the back button ends the activity, and in location mode it becomes an OK
        // button paired with a cancel button. Without ShowExit the button is hidden.
        if (Global.ShowExit) {
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Payment mode takes the same path as finishActivity. Otherwise, in location
                    // mode, it reads lat, lng and address from the current page URL into Global.
                    // For example, "?lat=25.03&lng=121.56&address=X" gives Latitude 25.03,
                    // Longitude 121.56 and Address "X", while a missing lat gives -1 for both
                    // coordinates. It then returns OK with the refresh flag.
                    if (Global.Payment) {
                        Global.Payment = false;
                        if (webview.getUrl().contains("return-agreement") || webview.getUrl().contains("return-payment")) {
                            Intent intent = new Intent(SampleWebViewActivity.this, MainPageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent i = new Intent();
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    } else {
                        if (Global.GetLocation) {
                            Uri uri = Uri.parse(webview.getUrl());
                            if (uri.isHierarchical() && uri.getQueryParameter("lat") != null) {
                                // Whenever lat is present, lng must also be present and numeric
                                // for Double.valueOf.
                                Global.Latitude = Double.valueOf(uri.getQueryParameter("lat"));
                                Global.Longitude = Double.valueOf(uri.getQueryParameter("lng"));
                            } else {
                                Global.Latitude = -1;
                                Global.Longitude = -1;
                            }
                            if (uri.isHierarchical() && uri.getQueryParameter("address") != null) {
                                Global.Address = uri.getQueryParameter("address");
                            } else {
                                Global.Address = null;
                            }
                        }
                        Intent i = new Intent();
                        Bundle b = new Bundle();
                        b.putBoolean(IntentDef.WebView.REFRESH, mRefresh);
                        i.putExtras(b);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }
            });
            if (Global.GetLocation) {
                Button button = (Button) findViewById(R.id.back);
                button.setText(getResources().getString(R.string.Com_ok));
                findViewById(R.id.bt_cancel).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel drops any picked location by resetting to -1, -1 and null, the
                        // same values the other exit paths use for "no location".
                        Global.Longitude = -1;
                        Global.Latitude = -1;
                        Global.Address = null;
                        finish();
                    }
                });

            }
        } else {
            findViewById(R.id.back).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // pauseTimers and resumeTimers act on every WebView in the process, so page timers stop
        // while this activity is in the background. If the WebView has already been destroyed, the
        // activity finishes.
        super.onResume();
        if (webview != null) {
            webview.resumeTimers();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location mode is reset here, so it lasts only for this instance.
        Global.GetLocation = false;
        if (webview != null) {
            // Child views are removed before destroy, and the field is nulled so that onResume and
            // onPause skip the dead WebView.
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //Check if response is positive
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FILE_CHOOSER) {
                if (null == mFilePathCallback) {
                    return;
                }
                Uri[] results = null;
                if (intent == null || intent.getData() == null) {
                    //Capture Photo if no image available
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else {
                        if (multiple_files) {
                            if (intent.getClipData() != null) {
                                final int numSelectedFiles = intent.getClipData().getItemCount();
                                results = new Uri[numSelectedFiles];
                                for (int i = 0; i < numSelectedFiles; i++) {
                                    results[i] = intent.getClipData().getItemAt(i).getUri();
                                }
                            }
                        }
                    }
                }
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else if (requestCode == Define.MATERIAL_ACTIVITY) {
                if (intent != null && intent.getExtras() != null) {
                    if (intent.getExtras().getInt("MATERIAL_RESULT_STATUS") == Define.MATERIAL_RESULT_STATUS.SUCCESS) {
                        if (NetworkUtil.isConnected(this)) {
                            // Example: with ".../p?projectid=7" and nowId "9", looksceneid is
                            // absent, so "&looksceneid=9" is appended. With "...&looksceneid=3"
                            // the value is replaced to give looksceneid=9. The append with &
                            // expects the URL to have a query already.
                            if (Uri.parse(Global.WebViewURL).isHierarchical() && Uri.parse(Global.WebViewURL).getQueryParameter("looksceneid") == null && Global.nowId != null) {
                                Global.WebViewURL = Global.WebViewURL + "&looksceneid=" + Global.nowId;
                            } else {
                                if (Global.nowId != null) {
                                    Global.WebViewURL = Global.WebViewURL.replaceFirst("looksceneid=[^&]*", "looksceneid=" + Global.nowId);
                                }
                            }
                            // nowId is used only once. Setting load makes the back key and an
                            // offline page finish return to the caller.
                            Global.nowId = null;
                            webview.loadUrl(Global.WebViewURL);
                            load = true;
                        } else {
                            Intent i = new Intent();
                            Bundle b = new Bundle();
                            b.putBoolean(IntentDef.WebView.REFRESH, mRefresh);
                            i.putExtras(b);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Called from the UI thread, this runs at once and reads the
                                    // project id of the page shown before the reload.
                                    Uri uri = Uri.parse(webview.getUrl());
                                    if (uri.isHierarchical() && uri.getQueryParameter("projectid") != null) {
                                        Global.ProjectIdNow = uri.getQueryParameter("projectid");
                                    } else {
                                        Global.ProjectIdNow = null;
                                    }
                                }
                            });
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }
                }

            }
        } else if (requestCode == REQUEST_FILE_CHOOSER && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    /**
     * Makes an empty JPEG in the public Pictures directory, named "img_" plus a yyyyMMdd_HHmmss
     * stamp plus the random suffix createTempFile adds. An IOException reaches onShowFileChooser,
     * which then leaves out the camera entry.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);

    }

    /**
     * Common exit for about:blank and for back with no history. In payment mode it returns to
     * MainPageActivity on return pages or gives an empty OK. In location mode it clears the
     * coordinates. Otherwise it returns the refresh flag and records the page's projectid.
     */
    private void finishActivity() {

        if (Global.Payment) {
            Global.Payment = false;
            if (webview.getUrl().contains("return-agreement") || webview.getUrl().contains("return-payment")) {
                Intent intent = new Intent(SampleWebViewActivity.this, MainPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent i = new Intent();
                setResult(RESULT_OK, i);
                finish();
            }
        } else {
            if (Global.GetLocation) {
                Global.Longitude = -1;
                Global.Latitude = -1;
                Global.Address = null;
                finish();
            } else {
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putBoolean(IntentDef.WebView.REFRESH, mRefresh);
                i.putExtras(b);
                Uri uri = Uri.parse(webview.getUrl());
                if (uri.isHierarchical() && uri.getQueryParameter("projectid") != null) {
                    Global.ProjectIdNow = uri.getQueryParameter("projectid");
                } else {
                    Global.ProjectIdNow = null;
                }
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webview.canGoBack()) {
                if (load) {
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putBoolean(IntentDef.WebView.REFRESH, mRefresh);
                    i.putExtras(b);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse(webview.getUrl());
                            if (uri.isHierarchical() && uri.getQueryParameter("projectid") != null) {
                                Global.ProjectIdNow = uri.getQueryParameter("projectid");
                            } else {
                                Global.ProjectIdNow = null;
                            }
                        }
                    });
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    webview.goBack();
                }

            } else {
                finishActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Geolocation callback
    private GeolocationPermissions.Callback geolocationCallback;
    /**
     * The origin and callback stored by onGeolocationPermissionsShowPrompt while the permission
     * dialog is open.
     */
    private String geolocationOrigin;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case IntentDef.REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                boolean geolocationAllowed = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (geolocationCallback != null) {
                    geolocationCallback.invoke(geolocationOrigin, geolocationAllowed, false);

                }
            }
        }
    }

    /**
     * WebView calls these methods on its own JavaScript thread, not the UI thread, so access to
     * views and the WebView goes through runOnUiThread.
     */
    class MyJavaScriptInterface {

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void action_url(final String url) {
            // Opens the given URL in a Custom Tab, outside this WebView.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            builder.setToolbarColor(getResources().getColor(R.color.status));
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), (R.mipmap.ic_back_n)));
            customTabsIntent.intent.setData(Uri.parse(url));
            startActivity(customTabsIntent.intent);

        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void action(int option) {
            Log.v(TAG, "" + option);
            if (option == MobileActionEnum.Exit) {
                Intent i = new Intent();
                Bundle b = new Bundle();
                b.putBoolean(IntentDef.WebView.REFRESH, mRefresh);
                i.putExtras(b);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // From this thread the runnable is posted, so ProjectIdNow is set when the
                        // UI thread runs it, after setResult and finish here have returned.
                        Uri uri = Uri.parse(webview.getUrl());
                        if (uri.isHierarchical() && uri.getQueryParameter("projectid") != null) {
                            Global.ProjectIdNow = uri.getQueryParameter("projectid");
                        } else {
                            Global.ProjectIdNow = null;
                        }
                    }
                });
                setResult(RESULT_OK, i);
                finish();
            } else if (option == MobileActionEnum.GoVR) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (option == MobileActionEnum.ExitVR) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (option == MobileActionEnum.Unauthorized) {
                Intent intent = new Intent(SampleWebViewActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else if (option == MobileActionEnum.AddPano) {
                Bundle bundle = new Bundle();
                bundle.putInt("PREVIEW_MODE", Define.PREVIEW_MODE.MULTI_CHOOSE_FILE);
                Intent i = new Intent();
                i.putExtras(bundle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Saved so that onActivityResult builds the reload URL from the page the
                        // user was on. The runnable is posted and runs after this method returns.
                        Global.WebViewURL = webview.getUrl();
                    }
                });
                i.setClass(SampleWebViewActivity.this, MaterialActivity.class);
                startActivityForResult(i, Define.MATERIAL_ACTIVITY);
            } else if (option == MobileActionEnum.AddPlan) {

            } else if (option == MobileActionEnum.UpdatePano) {
                Bundle bundle = new Bundle();
                bundle.putInt("PREVIEW_MODE", Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE);
                Intent i = new Intent();
                i.putExtras(bundle);
                i.setClass(SampleWebViewActivity.this, MaterialActivity.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Global.WebViewURL = webview.getUrl();
                    }
                });
                startActivityForResult(i, Define.MATERIAL_ACTIVITY);
            } else if (option == MobileActionEnum.ExitAndNeedUpdateProject) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean(IntentDef.WebView.REFRESH, mRefresh);
                intent.putExtras(bundle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(webview.getUrl());
                        if (uri.isHierarchical() && uri.getQueryParameter("projectid") != null) {
                            Global.ProjectIdNow = uri.getQueryParameter("projectid");
                        } else {
                            Global.ProjectIdNow = null;
                        }
                    }
                });
                setResult(RESULT_OK, intent);
                finish();
            } else if (option == MobileActionEnum.ProjectDoesNotExist) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean(IntentDef.WebView.REFRESH, mRefresh);
                bundle.putBoolean("delete", true);
                intent.putExtras(bundle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(webview.getUrl());
                        if (uri.isHierarchical() && uri.getQueryParameter("projectid") != null) {
                            Global.ProjectIdNow = uri.getQueryParameter("projectid");
                        } else {
                            Global.ProjectIdNow = null;
                        }
                    }
                });
                setResult(RESULT_OK, intent);
                finish();
            } else if (option == MobileActionEnum.ShareProject) {
                if (NetworkUtil.isConnected(SampleWebViewActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse(webview.getUrl());
                            if (uri.isHierarchical() && uri.getQueryParameter("projectid") != null) {
                                // Share runs on the serial executor with the page's projectid, and
                                // a page without one starts nothing.
                                new Share(SampleWebViewActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, uri.getQueryParameter("projectid"));
                            }
                        }
                    });
                }
            } else {
                // Unmatched codes are kept here, and this is how lastAction can take the value
                // that onShowFileChooser compares with AddAudioToEditProjectInfo.
                lastAction = option;
            }

        }

    }

    /**
     * Fetches a share token for a project and offers a plain-text share of a pviewer link. It
     * holds the activity weakly so that a closed activity can be collected, and onPostExecute
     * skips UI work when the activity is gone or finishing.
     */
    private static class Share extends AsyncTask<String, Void, Integer> {
        private final WeakReference<Activity> weakActivity;
        /**
         * Written on the background thread and read in onPostExecute only when doInBackground
         * returned 1.
         */
        private Response<ShareResult> resultResponse;

        Share(Activity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            if (weakActivity.get() == null) {
                return;
            }
            weakActivity.get().findViewById(R.id.progressBar5).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... projectId) {
            // Sends the language code, the stored token and the project id. It returns 1 when the
            // HTTP call completes, whatever its status, and -1 on an IOException such as a
            // timeout.
            Call<ShareResult> call = RestfulClient.GetShare().GetShare(weakActivity.get().getString(R.string.lang_code), sharedPreferencesManager.GetToken(), new ShareModel(projectId[0], true, null));
            try {
                resultResponse = call.execute();
                return 1;
            } catch (IOException e) {
                return -1;
            }
        }


        @Override
        protected void onPostExecute(Integer returnCode) {
            Activity activity = weakActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            weakActivity.get().findViewById(R.id.progressBar5).setVisibility(View.INVISIBLE);
            // A result of -1 shows the time-exceeded toast. A successful response with error_code
            // "0" shares Global.baseUrl + "pviewer?token=" + data, so data "abc" gives a link
            // ending in pviewer?token=abc. Other codes show the server message, and non-2xx
            // statuses go to NetworkUtil.checkNetworkError.
            if (returnCode == -1) {
                Toast.makeText(activity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();

            } else {
                if (resultResponse.isSuccessful()) {
                    if (resultResponse.body().getError_code().equals("0")) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, Global.baseUrl + "pviewer?token=" + resultResponse.body().getData());
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.Com_share)));
                    } else {
                        Toast.makeText(activity, resultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NetworkUtil.checkNetworkError(activity, resultResponse.code(), true);
                }
            }
        }
    }
}
