/*
 * Shows the signed-in user's projects as a swipe-refreshable list and keeps that list in step with
 * the server through three AsyncTasks. On the first resume, RefreshToken renews the stored token
 * and then starts GetProject. GetProject fetches pages of five records, merges records with unseen
 * ids into MyAdapter's data and records the server's count in MyAdapter.total. Scrolling to the
 * end, pulling to refresh, submitting a search and cancelling a search each start another
 * GetProject run. Results from NewProjectActivity and the web view either remove one row, refresh
 * it through GetSingleProject, or reload the list. Search text is kept in Global.SearchName, and
 * the static pressDown flag links a scroll-triggered first load with pull-to-refresh.
 */
package com.zenvetia.asteroom.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.def.IntentDef;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.asteroom.interfaces.AdapterData;
import com.zenvetia.asteroom.interfaces.MyAdapter;
import com.zenvetia.asteroom.interfaces.main.LeftDrawerFragment;
import com.zenvetia.asteroom.interfaces.main.ProjectFragment;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.model.JwtModel;
import com.zenvetia.asteroom.retrofit.result.GetProjectResult;
import com.zenvetia.asteroom.retrofit.result.JwtResult;
import com.zenvetia.asteroom.retrofit.result.ProjectResult;
import com.zenvetia.asteroom.util.CommonUtility;
import com.zenvetia.asteroom.util.NetworkUtil;
import com.zenvetia.asteroom.util.TimeConverterUtil;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen activity holding a header bar that switches between title mode and search mode, a
 * start-side drawer filled by LeftDrawerFragment, an end-side drawer whose lock state is switched
 * by the drawer listener, and the project list with its create-project button.
 */
public class MainPageActivity extends FragmentActivity {

    /**
     * Holds both drawers; START holds mLeftFrame, and END is locked or unlocked by the listener
     * set up in onCreate.
     */
    private DrawerLayout mDrawer;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private Activity mActivity;
    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mLeftFrame;
    private MyAdapter adapter;
    private EditText mSearch;
    private TextView mTitle;
    private FrameLayout mSearchFrame;
    private FrameLayout buttonSearch;
    private FrameLayout mCancel;
    private Button ivSearch;
    private ProgressBar progressBar;
    private ImageView newProject;
    /**
     * Stays true until the create-project tip has been scheduled once, so later resumes of the
     * same instance never show it again.
     */
    private boolean firstTip = true;
    /**
     * Guards the one-time list, adapter and token setup in onResume; it becomes false at the end
     * of that block.
     */
    private boolean mIsFirst = true;
    private boolean doOnce = false;
    /**
     * Static, so it outlives an activity instance; onCreate resets it. It is set when a
     * scroll-triggered load starts with an empty list, and while it is set a pull-to-refresh only
     * stops the spinner instead of starting a second load. GetProject replies clear it.
     */
    private static boolean pressDown;
    private Boolean isExit = false;
    private Boolean hasTask = false;
    /**
     * Static and replaced on every onCreate; the inner tasks read the token, expiry and tip flag
     * from it, and RefreshToken writes the renewed login data back through it.
     */
    private static SharedPreferencesManager sharedPreferencesManager;

    /**
     * Sets up the window, the header in one of two modes, the drawers and both fragments; the
     * adapter and list wiring wait until the first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        Window window = this.getWindow();
        // Drawing a custom status bar colour needs the translucent flag cleared and the
        // system-bar-background flag set; without both, setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.status));

        // pressDown is static, so a value left by an earlier instance is cleared before this one
        // starts loading.
        pressDown = false;
        sharedPreferencesManager = new SharedPreferencesManager(this);

        setContentView(R.layout.activity_main_page);
        mSearch = findViewById(R.id.et_search);
        mSearchFrame = findViewById(R.id.et_search_frame);
        mTitle = findViewById(R.id.tv_title);
        buttonSearch = findViewById(R.id.frameLayout_SearchButton);
        mCancel = findViewById(R.id.iv_search_cancel);
        ivSearch = findViewById(R.id.iv_search);

        // With no stored search the header opens in title mode with the search field hidden; with
        // a stored search it opens in search mode, with the cancel button showing and the old
        // query put back in the field.
        if(Global.SearchName == null) {
            mSearchFrame.setVisibility(View.GONE);
            ivSearch.setBackground(getResources().getDrawable(R.mipmap.ic_search_n));
            // Cancel puts the header back into title mode, hides the keyboard if a view has focus
            // and empties the field. Only if a search had been applied does it also drop the
            // filter and reload the list.
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    findViewById(R.id.frameLayout2).setVisibility(View.VISIBLE);
                    View focusedView = mActivity.getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
                    }
                    findViewById(R.id.frameLayout_MenuButton).setVisibility(View.VISIBLE);
                    mSearchFrame.setVisibility(View.GONE);
                    mTitle.setVisibility(View.VISIBLE);
                    buttonSearch.setVisibility(View.VISIBLE);
                    mCancel.setVisibility(View.GONE);
                    mSearch.setText("");

                    // A query that was typed but never submitted leaves Global.SearchName null, so
                    // cancelling it restores the header without a new request.
                    if(Global.SearchName != null) {
                        Global.SearchName = null;
                        adapter.CleanData();
                        if (NetworkUtil.isConnected(mActivity)) {
                            findViewById(R.id.no_network).setVisibility(View.GONE);
                            // Global.SearchName was just set to null, so this asks for page "0"
                            // with no filter, five records per page.
                            new GetProject(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Global.SearchName, "0", "5", "1", "False"});
                        } else {
                            // Offline, the create button is hidden and the no-network view shown,
                            // and the emptied list stays empty.
                            newProject.setVisibility(View.GONE);
                            findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        } else {
            mTitle.setVisibility(View.GONE);
            findViewById(R.id.frameLayout_MenuButton).setVisibility(View.GONE);
            buttonSearch.setVisibility(View.GONE);
            mCancel.setVisibility(View.VISIBLE);
            // Same cancel behaviour as the title-mode branch, installed when the activity opens
            // with a search already in place.
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    findViewById(R.id.frameLayout2).setVisibility(View.VISIBLE);
                    View focusedView = mActivity.getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
                    }
                    findViewById(R.id.frameLayout_MenuButton).setVisibility(View.VISIBLE);
                    mSearchFrame.setVisibility(View.GONE);
                    mTitle.setVisibility(View.VISIBLE);
                    buttonSearch.setVisibility(View.VISIBLE);
                    mCancel.setVisibility(View.GONE);
                    mSearch.setText("");

                    if(Global.SearchName != null) {
                        Global.SearchName = null;
                        adapter.CleanData();
                        if (NetworkUtil.isConnected(mActivity)) {
                            findViewById(R.id.no_network).setVisibility(View.GONE);
                            new GetProject(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Global.SearchName, "0", "5", "1", "False"});
                        } else {
                            newProject.setVisibility(View.GONE);
                            findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // Put back into the field so a pull-to-refresh, which reads the field, keeps the same
            // filter.
            mSearch.setText(Global.SearchName);
        }
        // Switches the header into search mode, gives the field focus and asks for the keyboard;
        // nothing is fetched until the search key is pressed.
        buttonSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                // INVISIBLE rather than GONE, so frameLayout2 keeps its space in the layout while
                // the search field shows.
                findViewById(R.id.frameLayout2).setVisibility(View.INVISIBLE);
                findViewById(R.id.frameLayout_MenuButton).setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                doOnce = false;
                mSearchFrame.setVisibility(View.VISIBLE);
                mSearch.requestFocus();
                buttonSearch.setVisibility(View.GONE);
                mCancel.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // requestFocus comes first; the implicit keyboard request acts on the view that
                // has focus.
                imm.showSoftInput(mSearch,InputMethodManager.SHOW_IMPLICIT);

            }
        });
        // Handles only the keyboard's search action and consumes it by returning true; any other
        // action returns false so default handling runs.
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (NetworkUtil.isConnected(mActivity)) {
                        // An empty field starts no request and leaves the current list and filter
                        // as they were.
                        if (!mSearch.getText().toString().equals("")) {
                            // Stored before the request so later page loads, refreshes and reloads
                            // keep using the same filter.
                            Global.SearchName = mSearch.getText().toString();
                            adapter.CleanData();
                            findViewById(R.id.no_network).setVisibility(View.GONE);
                            new GetProject(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Global.SearchName, "0", "5", "1", "False"});
                        }
                    } else {
                        // Offline, this only stops any spinner; the list and the no-network view
                        // are left unchanged.
                        mRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    return true;
                }
                return false;
            }
        });
        mDrawer = findViewById(R.id.drawerLayout_CardHolder);
        // Both drawers start unlocked; the listener below then adjusts which side can be swiped
        // once a drawer has opened or closed.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(mActivity, mDrawer,  R.string.description_Drawer_Open, R.string.description_Drawer_Close) {

            @Override
            public void onDrawerClosed( View view) {
                super.onDrawerClosed(view);
                // After any close, START can be swiped again and END is locked shut, so END cannot
                // be swiped open from the list.
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);


            }

            @Override
            public void onDrawerOpened( View drawerView)
            {
                super.onDrawerOpened(drawerView);
                // While START is open, END is locked shut so the two drawers cannot be dragged
                // over each other.
                if (mDrawer.isDrawerOpen(Gravity.START))
                {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                }
                // While END is open, START is locked and END unlocked so END can be swiped shut.
                if(mDrawer.isDrawerOpen(Gravity.END))
                {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                }
            }



        };
        mDrawer.addDrawerListener(drawerToggle);


        mLeftFrame = findViewById(R.id.frameLayout_LeftDrawer);

        // The menu button toggles the start drawer; isShown is true only when the frame and all
        // its parents are visible.
        FrameLayout menu = findViewById(R.id.frameLayout_MenuButton);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check means a layout without this frame falls through to openDrawer.
                if (mLeftFrame != null && mLeftFrame.isShown()) {
                    mDrawer.closeDrawer(mLeftFrame);
                } else {
                    mDrawer.openDrawer(mLeftFrame);
                }
            }
        });

        progressBar = findViewById(R.id.progressBar2);

        // Each replace commits a separate transaction; the project fragment goes into its frame
        // and the drawer fragment into mLeftFrame.
        FragmentManager manager = getSupportFragmentManager();
        ProjectFragment projectFragment = ProjectFragment.newInstance();
            manager.beginTransaction().replace(R.id.frameLayout_ProjectFragment, projectFragment).commit();
        LeftDrawerFragment leftDrawerFragment = new LeftDrawerFragment();
        Bundle bundle = new Bundle();
        // The nickname is copied into the drawer fragment's arguments once; a later change made by
        // RefreshToken does not reach this bundle.
        bundle.putString("nickname", sharedPreferencesManager.GetNickname());
        leftDrawerFragment.setArguments(bundle);
        manager.beginTransaction().replace(R.id.frameLayout_LeftDrawer, leftDrawerFragment).commit();


    }

    /**
     * Runs the list, refresh and token setup once per instance, then on every resume re-binds the
     * create button, closes the drawers and may schedule the first-use tip.
     */
    @Override
    public void onResume() {
        super.onResume();
        mActivity = this;

        // Looked up on every resume because its click listener is set again below; the tasks show
        // and hide it by their results.
        newProject = findViewById(R.id.iv_new_project);

        if (mIsFirst) {
            // The adapter is built here rather than in onCreate, so the search and cancel
            // listeners, which call adapter methods, depend on this first resume having run.
            adapter = new MyAdapter(this);
            mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
            // A pull reloads from page 0 with whatever the field holds now, so a typed but
            // unsubmitted query becomes the active filter.
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    if (NetworkUtil.isConnected(mActivity)) {
                        findViewById(R.id.no_network).setVisibility(View.GONE);
                        // A scroll-triggered first load is still running, so this pull only stops
                        // both spinners instead of starting a second load.
                        if(pressDown)
                        {
                            mRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            // The list is emptied first so the page-0 reply rebuilds it rather
                            // than merging into stale rows.
                            if(adapter != null) adapter.CleanData();
                            if( mSearch.getText().toString().equals("") ){
                                Global.SearchName = null;
                            } else {
                                Global.SearchName = mSearch.getText().toString();
                            }
                            new GetProject(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Global.SearchName, "0", "5", "1", "False"});
                        }
                    }else{
                        // Offline, a pull empties the list and shows the no-network view.
                        newProject.setVisibility(View.GONE);
                        findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                        adapter.CleanData();
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            });

            recyclerView = findViewById(R.id.recyclerview);
            // The full screen height in pixels, read from the default display metrics, is handed
            // to the adapter.
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            adapter.setViewHeight(metrics.heightPixels);
            mLinearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLinearLayoutManager);
            recyclerView.setAdapter(adapter);
            // Loads the next page when scrolling stops with the last adapter position on screen;
            // lastVisibleItem is refreshed in onScrolled on every scroll step.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private int lastVisibleItem;
                @Override
                public void onScrollStateChanged( RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Both counts are rounded up to whole pages of 5, matching the page size "5"
                    // sent in every GetProject request. For example, total 12 gives totalPages = 3,
                    // and getDataCount() 10 gives loadedPages = 2, so page 10 / 5 = 2 is requested. At
                    // getDataCount() 15, loadedPages = 3 is not below totalPages and loading stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                        // MyAdapter.total is the record count from the latest successful
                        // GetProject reply.
                        int totalPages = 0;
                        if( MyAdapter.total % 5 == 0)
                            totalPages = MyAdapter.total / 5;
                        else
                            totalPages = (MyAdapter.total / 5) + 1;

                        int loadedPages = 0;
                        if( adapter.getDataCount() % 5 == 0)
                            loadedPages = adapter.getDataCount() / 5 ;
                        else
                            loadedPages = (adapter.getDataCount() / 5) + 1;

                        // getDataCount() == 0 always allows a load, even when total is 0. That load
                        // sets pressDown, so a pull-to-refresh started before it returns only
                        // stops the spinner.
                        if( loadedPages < totalPages || adapter.getDataCount() == 0){
                            if(NetworkUtil.isConnected(mActivity)){
                                findViewById(R.id.no_network).setVisibility(View.GONE);
                                // A load starting from an empty list marks pressDown so a pull
                                // during it only stops the spinner.
                                if(adapter.getDataCount() == 0)
                                    pressDown = true;
                                else
                                    pressDown = false;
                                // The page index is loaded rows divided by five, rounded down.
                                // With 7 rows loaded this asks for page 7 / 5 = 1 again;
                                // GetProject skips records whose id is already in the list, so
                                // only unseen records are added.
                                new GetProject(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Global.SearchName, String.valueOf(adapter.getDataCount() / 5), "5", "1", "False"});
                            }
                        }
                    }
                }

                @Override
                public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // findLastVisibleItemPosition gives the highest adapter position on screen,
                    // which onScrollStateChanged compares with the item count.
                    lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                }
            });
            mRefreshLayout.setRefreshing(false);
            // Attaches the footer view once, after the adapter is in place.
            setFooterView(recyclerView, mActivity);

            if (NetworkUtil.isConnected(mActivity)) {
                // substring(7) drops the seven-character "Bearer " prefix that RefreshToken puts
                // on the stored token, so the stored token must carry that prefix. The list is
                // loaded only after this refresh succeeds.
                new RefreshToken(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"refresh_token", sharedPreferencesManager.GetToken().substring(7), null, null, null});
            } else {
                // Offline on first resume, no request is made; the list stays empty until a pull,
                // a search or a later online action loads it.
                findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                newProject.setVisibility(View.GONE);
            }

            // Cleared last, so a resume that ends early from an exception in the block above would
            // run the whole setup again.
            mIsFirst = false;

        }

        // Offline taps do nothing. Users whose stored status is "3" get CommonUtility.show instead
        // of the creation screen.
        newProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.isConnected(mActivity)) {
                    if (sharedPreferencesManager.GetUserStatus().equals("3")) {
                        CommonUtility.show(mActivity, sharedPreferencesManager.GetToken());
                    } else {
                        // Location and address are reset to -1 and null before NewProjectActivity
                        // opens, so values from an earlier project do not carry over.
                        Global.Latitude = -1;
                        Global.Longitude = -1;
                        Global.Address = null;
                        Intent intent = new Intent(mActivity, NewProjectActivity.class);
                        startActivityForResult(intent, IntentDef.NEW_PROJECT);
                    }
                }
            }
        });

        // Both drawers are closed on every resume, including a return from another screen.
        mDrawer.closeDrawers();

        // The tip is shown only while the stored tip flag is false, and at most once per instance
        // because firstTip is cleared when it is scheduled.
        if( sharedPreferencesManager.GetTip() == true || firstTip == false )
        {

        }
        else
        {
            firstTip = false;
            final Handler handler = new Handler();
            // The tip is built 50 ms later on the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A message carrying click_tips, sent on a tap of the tip, opens
                    // NewProjectActivity just as the create button does, with the same reset of
                    // the location fields.
                    TipsManager tipsManager = new TipsManager(new Handler(){
                        @Override
                        public void handleMessage( Message msg) {
                            if(msg.what == com.zenvetia.tipsmanager.R.id.click_tips) {
                                Global.Latitude = -1;
                                Global.Longitude = -1;
                                Global.Address = null;
                                Intent intent = new Intent(mActivity, NewProjectActivity.class);
                                startActivityForResult(intent, IntentDef.NEW_PROJECT);
                            }
                            super.handleMessage(msg);
                        }
                    });
                    // Parallel one-entry arrays: title, target view id and text at the same index
                    // describe one tip window.
                    final String[] title = {getResources().getString(R.string.Tip_add_pano_title)};
                    final int[]       resId = {com.zenvetia.asteroom.R.id.FloatingActionButton_CreateProject};
                    final String[] content = {getResources().getString(R.string.Tip_add_pano_step_one)};
                    // Builds a circular highlight around the target view, with the target shown
                    // and a dismiss button, for each entry.
                    for (int i = 0; i < title.length; ++i) {
                        TipsWindow tw = new TipsWindow(mActivity);
                        tw.setTitle(title[i]);
                        tw.setDescription(content[i]);
                        tw.setMainTarget(new ViewTarget(resId[i], mActivity));
                        tw.setMainTargetVisible(true);
                        tw.setButtonDismiss(true);
                        tw.setDrawType(FocusRegionType.CIRCLE);
                        tipsManager.add(tw);
                    }

                    // Shows the queued tip windows.
                    tipsManager.play();

                }
            }, 50);

        }



    }

    /**
     * Dispatches results by request code: new project, project update or delete, a restart
     * request, and Bluetooth being switched on for the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == Define.PREVIEW_ACTIVITY)
        {
            // Without a data intent nothing is read.
            if (data != null)
            {
                Bundle extras = data.getExtras();
                int status = extras.getInt("PREVIEW_RESULT_STATUS");
            }
        }
        else if (requestCode == IntentDef.NEW_PROJECT)
        {
            if (data != null) {
                Bundle extras = data.getExtras();
                // getBoolean yields false when the extra is absent, so a result without it counts
                // as a failed creation.
                boolean success = extras.getBoolean(IntentDef.NewProject.ADD_PROJECT);
                // A failed or cancelled creation while the tip flag is still false sends the user
                // to MainActivity and closes this screen.
                if( sharedPreferencesManager.GetTip() == false && success == false)
                {
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    mActivity.startActivity(intent);
                    finish();
                }
                else if( success == true && NetworkUtil.isConnected(mActivity) )
                {
                    Intent intent = new Intent(mActivity, SampleWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("refresh", true);
                    intent.putExtras(bundle);
                    mActivity.startActivityForResult(intent, IntentDef.Update_PROJECT);
                }
            }
        }
        else if (requestCode == IntentDef.Update_PROJECT)
        {
            if (data != null) {
                if(NetworkUtil.isConnected(mActivity)) {
                    findViewById(R.id.no_network).setVisibility(View.GONE);
                    Bundle extras = data.getExtras();
                    // Without a current project id nothing happens. The else below binds to the
                    // delete test, so a non-delete result refetches that single project.
                    if(Global.ProjectIdNow != null)
                        if(extras.getBoolean("delete", false) == true){
                            // A deletion is applied locally by id with no server call.
                            adapter.deleteAdapter(Global.ProjectIdNow);
                        } else
                            new GetSingleProject(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { Global.ProjectIdNow });
                } else {
                    // Offline, the list is emptied and the no-network view shown instead of
                    // updating the row.
                    newProject.setVisibility(View.GONE);
                    findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                    adapter.CleanData();
                }
            }
        }
        else if (requestCode == 20)
        {
            // Request code 20 restarts MainActivity as the root of a new, cleared task and closes
            // this screen.
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
        else if (requestCode == IntentDef.REQUEST_BLUETOOTH_ON)
        {
            // The camera opens only if Bluetooth is on once the enable request returns; otherwise
            // nothing happens.
            if(BluetoothAdapter.getDefaultAdapter().isEnabled())
            {
                Intent intent = new Intent();
                intent.setClass(this, CustomCameraActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Back closes an open start drawer first, then leaves search mode if the cancel button shows,
     * and otherwise finishes and ends the process. The super method is never called, and false is
     * returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if ( mDrawer.isDrawerOpen(Gravity.START) ) {
                mDrawer.closeDrawers();
            } else if ( mCancel.getVisibility() == View.VISIBLE) {
                findViewById(R.id.frameLayout2).setVisibility(View.VISIBLE);
                // performClick runs the cancel listener installed in onCreate, which restores
                // title mode and reloads if a search was applied.
                mCancel.performClick();
            } else {
                finish();
                // System.exit(0) ends the whole process, not only this activity.
                System.exit(0);
            }
        }
        return false;
    }

    private void setFooterView(RecyclerView view, Context context) {
        // Inflating with the list as parent gives the footer its layout params, while false leaves
        // attaching it to the adapter.
        View footerView = LayoutInflater.from(context).inflate(R.layout.footer, view, false);
        adapter.setFooterView(footerView);
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles the camera-and-BLE request. An empty result array, which Android gives when the
        // request is interrupted, gets the same settings snackbar as a denial.
        if (requestCode == IntentDef.REQUEST_PERMISSION_CAMERA_AND_BLE) {
            if (grantResults.length <= 0) {
                showSnackbar(R.string.permission_denied_explanation_camera, R.string.Com_settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick( View view) {
                                Intent intent =
                                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Builds a "package:" URI for this app so the settings screen
                                // opens on this app's own details page.
                                Uri uri = Uri.fromParts("package",
                                        "com.zenvetia.asteroom", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, CustomCameraActivity.class);
                    startActivity(intent);
                } else {
                    // If Bluetooth is off, the user is asked to enable it; the answer comes back
                    // to onActivityResult as REQUEST_BLUETOOTH_ON.
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth, IntentDef.REQUEST_BLUETOOTH_ON);
                }
            } else {
                showSnackbar(R.string.permission_denied_explanation_camera, R.string.Com_settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick( View view) {
                                Intent intent =
                                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "com.zenvetia.asteroom", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or it is dismissed; it is
     * attached to the activity's content root.
     */
    private void showSnackbar(int mainTextStringId, int actionStringId, View.OnClickListener listener) {
        Snackbar.make(mActivity.findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE).setAction(getString(actionStringId), listener).show();
    }


    /**
     * Fetches one page of projects and merges it into the adapter. Its params are the search
     * filter, page index, page size "5" and two further fixed values, in the order SearchProject
     * takes them.
     */
    private class GetProject extends AsyncTask<String, Void, Integer> {
        /**
         * Read again before each UI step; onPostExecute does nothing once the activity is gone or
         * finishing.
         */
        private final WeakReference<Activity> weakActivity;
        private Response<ProjectResult> resultResponse;
        private Dialog dialog;
        /**
         * True only for page "0"; a failed first page replaces the list with the no-network view,
         * while a failed later page keeps rows already loaded.
         */
        private boolean onRefresh;

        GetProject(Activity a) {
            weakActivity = new WeakReference<>(a);
        }

        @Override
        protected void onPreExecute() {
            if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
                weakActivity.get().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            onRefresh = params[1].equals("0");
            // The stored token is sent with its "Bearer " prefix, unlike the page URLs built
            // below, which strip it.
            Call<ProjectResult> call = RestfulClient.GetProject().SearchProject(weakActivity.get().getString(R.string.lang_code), sharedPreferencesManager.GetToken(), params[0], params[1], params[2], params[3], params[4]);
            try {
                resultResponse = call.execute();
            } catch (IOException e) {
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            final Activity activity = weakActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The progress bar is hidden before the result is checked, so it is hidden on every
            // path that reaches this line.
            activity.findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);
            if (result == -1) {
                Toast.makeText(activity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();
                if (onRefresh) {
                    newProject.setVisibility(View.GONE);
                    activity.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                    adapter.CleanData();
                }
                mRefreshLayout.setRefreshing(false);
                pressDown = false;
            } else {
                // Non-2xx codes go to NetworkUtil.checkNetworkError with true as its last
                // argument.
                if (!resultResponse.isSuccessful()) {
                    NetworkUtil.checkNetworkError(activity, resultResponse.code(), true);
                    if (onRefresh) {
                        newProject.setVisibility(View.GONE);
                        activity.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                        adapter.CleanData();
                    }
                    mRefreshLayout.setRefreshing(false);
                    pressDown = false;

                } else {
                    // An error code "0" in the body marks success; any other code goes to the
                    // branch that clears the list.
                    if (resultResponse.body().getError_code().equals("0")) {
                        if (resultResponse.body().getData().getTotalRecords() == 0) {
                            // The no-result toast appears only while search mode shows the cancel
                            // button, so an empty unfiltered list shows the create button instead.
                            if(activity.findViewById(R.id.iv_search_cancel).getVisibility() == View.VISIBLE)
                                Toast.makeText(activity, R.string.Com_no_search_result, Toast.LENGTH_SHORT).show();
                        }
                        // A changed total while rows are loaded means the pages no longer line up,
                        // so the list is cleared and rebuilt from page 0. For example, with total
                        // 12 and 10 rows loaded, a reply reporting 11 triggers the reload.
                        if (adapter.getDataCount() != 0 && MyAdapter.total != resultResponse.body().getData().getTotalRecords()) {
                            MyAdapter.total = resultResponse.body().getData().getTotalRecords();
                            Toast.makeText(activity, R.string.Com_project_num_difference, Toast.LENGTH_SHORT).show();
                            adapter.CleanData();
                            new GetProject(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Global.SearchName, "0", "5", "1", "False"});
                        } else {
                            MyAdapter.total = resultResponse.body().getData().getTotalRecords();
                            // The create button shows only when the account has no projects at all
                            // and no filter is active.
                            if( MyAdapter.total == 0 && Global.SearchName == null) {
                                newProject.setVisibility(View.VISIBLE);
                            } else {
                                newProject.setVisibility(View.GONE);
                            }
                            // The adapter's list is extended in place and then handed back through
                            // updateAdapter.
                            ArrayList mData = adapter.getData();

                            for (ProjectResult.DataBean.RecordsBean project : resultResponse.body().getData().getRecords()) {
                                try {
                                    String token = sharedPreferencesManager.GetToken();
                                    boolean equal = false;
                                    // Each incoming record is checked by id against every loaded
                                    // row, so a repeated page adds nothing twice.
                                    for(int i = 0; i < mData.size(); i++) {
                                        if (((AdapterData)mData.get(i)).id != null && ((AdapterData) mData.get(i)).id.equals(project.getId())) equal = true;
                                    }

                                    if(equal == false) {
                                        // A project without a default pano gets a null image;
                                        // otherwise the path of its preview image is used.
                                        if(project.getDefaultPano() == null)
                                            mData.add(
                                                    new AdapterData(
                                                            Global.baseUrl + "editor/PanoViewer.html?" + "projectid=" + project.getId() + "&jwt_token=" + token.substring(7) + "&jwt_expires_in=" + sharedPreferencesManager.GetJwtExpiresIn() + "&lang=" + weakActivity.get().getString(R.string.lang_code),
                                                            Global.baseUrl + "editor/panoeditormobile.html?" + "projectid=" + project.getId() +  "&jwt_token=" + token.substring(7) + "&lang=" + weakActivity.get().getString(R.string.lang_code),
                                                            null,
                                                            project.getName(),
                                                            TimeConverterUtil.utc2Local(project.getCreateTime(), TimeConverterUtil.UTCPattern, TimeConverterUtil.localPatternD),
                                                            project.getProjectSize(),
                                                            project.getStatus(),
                                                            project.getId(),
                                                            project.getViewCount(),
                                                            project.getLikeCount()
                                                    )
                                            );
                                        else
                                            mData.add(
                                                    new AdapterData(
                                                            Global.baseUrl + "editor/PanoViewer.html?" + "projectid=" + project.getId() + "&jwt_token=" + token.substring(7) + "&jwt_expires_in=" + sharedPreferencesManager.GetJwtExpiresIn() + "&lang=" + weakActivity.get().getString(R.string.lang_code),
                                                            Global.baseUrl + "editor/panoeditormobile.html?" + "projectid=" + project.getId() + "&jwt_token=" + token.substring(7) + "&lang=" + weakActivity.get().getString(R.string.lang_code),
                                                            project.getDefaultPano().getPreviewImage().getPath(),
                                                            project.getName(),
                                                            TimeConverterUtil.utc2Local(project.getCreateTime(), TimeConverterUtil.UTCPattern, TimeConverterUtil.localPatternD),
                                                            project.getProjectSize(),
                                                            project.getStatus(),
                                                            project.getId(),
                                                            project.getViewCount(),
                                                            project.getLikeCount()
                                                    )
                                            );
                                    }

                                } catch (Exception e) {
                                    // Any exception while building one row skips only that
                                    // project; the others in the page are still added.
                                    Log.e("MainPageActivity", "project " + project.getId() + " left out of the list", e);
                                }
                            }
                            // updateAdapter runs once per page, after all new rows are in the
                            // list.
                            adapter.updateAdapter(mData);
                            mRefreshLayout.setRefreshing(false);
                        }
                    } else {

                        // A nonzero error code shows the server message, empties the list and
                        // shows the no-network view.
                        Toast.makeText(activity, resultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();
                        adapter.CleanData();
                        newProject.setVisibility(View.GONE);
                        activity.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                        mRefreshLayout.setRefreshing(false);
                    }

                    // pressDown is cleared after every reply, as after a timeout or an HTTP error above.
                    if(pressDown)
                    {
                        mRefreshLayout.setRefreshing(false);
                        pressDown = false;
                    }
                }
            }
        }
    }

    /**
     * Refetches one project by id after the web view returns and rewrites its row in place; if no
     * row has that id, the list is reloaded from page 0.
     */
    private class GetSingleProject extends AsyncTask<String, Void, Integer> {
        private final WeakReference<Activity> weakActivity;
        private Response<GetProjectResult> resultResponse;
        private String updateId;

        GetSingleProject(Activity a) {
            weakActivity = new WeakReference<>(a);
        }

        @Override
        protected void onPreExecute() {
            if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
                weakActivity.get().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Kept for onPostExecute, which matches the row by this id rather than by the id in
            // the reply.
            updateId = params[0];
            Call<GetProjectResult> call = RestfulClient.GetProject().GetProject(weakActivity.get().getString(R.string.lang_code), params[0], sharedPreferencesManager.GetToken());
            try {
                resultResponse = call.execute();
            } catch (IOException e) {
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            final Activity activity = weakActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);

            if (result == -1) {
                Toast.makeText(activity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();
            } else {
                if (!resultResponse.isSuccessful()) {
                    NetworkUtil.checkNetworkError(activity, resultResponse.code(), true);
                } else {
                    if (resultResponse.body().getError_code().equals("0")) {
                        String token = sharedPreferencesManager.GetToken();
                        ArrayList mData;
                        // With no adapter an empty list is used, so no row matches.
                        if(adapter != null)
                            mData = adapter.getData();
                        else
                            mData = new ArrayList();
                        boolean equal = false;
                        // Every row whose id equals updateId has all its shown fields replaced
                        // from the reply, with the page URLs rebuilt from the current token.
                        for(int i = 0; i < mData.size(); i++) {
                            if (((AdapterData)mData.get(i)).id != null && ((AdapterData) mData.get(i)).id.equals(updateId))
                            {
                                equal = true;
                                if(resultResponse.body().getData().getDefaultPano() == null)
                                    ((AdapterData) mData.get(i)).imageUrl = null;
                                else
                                    ((AdapterData) mData.get(i)).imageUrl = resultResponse.body().getData().getDefaultPano().getPreviewImage().getPath();
                                ((AdapterData) mData.get(i)).url = Global.baseUrl + "editor/PanoViewer.html?" + "projectid=" + resultResponse.body().getData().getId() + "&jwt_token=" + token.substring(7) + "&jwt_expires_in=" + sharedPreferencesManager.GetJwtExpiresIn() + "&lang=" + weakActivity.get().getString(R.string.lang_code);
                                ((AdapterData) mData.get(i)).editUrl = Global.baseUrl + "editor/panoeditormobile.html?" + "projectid=" + resultResponse.body().getData().getId() + "&jwt_token=" + token.substring(7) + "&lang=" + weakActivity.get().getString(R.string.lang_code);
                                ((AdapterData) mData.get(i)).fileName = resultResponse.body().getData().getName();
                                ((AdapterData) mData.get(i)).dateTime = TimeConverterUtil.utc2Local(resultResponse.body().getData().getCreateTime(), TimeConverterUtil.UTCPattern, TimeConverterUtil.localPatternD);
                                ((AdapterData) mData.get(i)).fileSize = resultResponse.body().getData().getProjectSize();
                                ((AdapterData) mData.get(i)).state = resultResponse.body().getData().getStatus();
                                ((AdapterData) mData.get(i)).view = resultResponse.body().getData().getViewCount();
                                ((AdapterData) mData.get(i)).like = resultResponse.body().getData().getLikeCount();
                            }
                        }

                        // No matching row, so the list is emptied and reloaded from page 0 with
                        // the current filter.
                        if(!equal)
                        {
                            adapter.CleanData();
                            new GetProject(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {Global.SearchName, String.valueOf(0), "5", "1", "False"});
                        }
                        else
                            adapter.updateAdapter(mData);
                    }
                }
            }
        }
    }

    /**
     * Exchanges the stored refresh data for a new login through the Jwt endpoint and, on success,
     * saves the profile and starts the first GetProject.
     */
    private class RefreshToken extends AsyncTask<String, Void, Integer> {
        private final WeakReference<Activity> weakActivity;
        private Response<JwtResult> resultResponse;
        private Dialog dialog;
        private String grant;
        private String account;

        RefreshToken(Activity a) {
            weakActivity = new WeakReference<>(a);
        }

        @Override
        protected void onPreExecute() {
            if (weakActivity.get() != null && !weakActivity.get().isFinishing()) {
                weakActivity.get().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Params are, in order, grant type, token without prefix and three further values,
            // which onResume passes as null.
            grant = params[0];
            account = params[2];
            // The five params and true are passed to JwtModel in the same order.
            Call<JwtResult> call = RestfulClient.GetJwt().Jwt(weakActivity.get().getString(R.string.lang_code), new JwtModel(params[0], params[1], params[2], params[3], params[4], true));
            try {
                resultResponse = call.execute();
            } catch (IOException e) {
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            final Activity activity = weakActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);

            // After a failed request no list load is started, so the list stays empty with the
            // no-network view until the user acts.
            if (result == -1) {
                Toast.makeText(activity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();
                activity.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                newProject.setVisibility(View.GONE);
            } else {
                if (!resultResponse.isSuccessful()) {
                    activity.findViewById(R.id.no_network).setVisibility(View.VISIBLE);
                    newProject.setVisibility(View.GONE);
                    NetworkUtil.checkNetworkError(activity, resultResponse.code(), true);
                } else {
                    // Every field is saved before GetProject starts, so that task and the URLs it
                    // builds use the new token. The token is stored with "Bearer " in front, which
                    // other code strips with substring(7).
                    if (resultResponse.body().getError_code().equals("0")) {
                        sharedPreferencesManager.SetHadLogin(true);
                        sharedPreferencesManager.SetUserStatus(resultResponse.body().getData().getUserProfile().getAcctStatus());
                        sharedPreferencesManager.SetToken("Bearer " + resultResponse.body().getData().getAccess_token());
                        sharedPreferencesManager.SetId(resultResponse.body().getData().getUserId());
                        sharedPreferencesManager.SetNickname(resultResponse.body().getData().getUserProfile().getNickname());
                        sharedPreferencesManager.SetJwtExpiresIn(resultResponse.body().getData().getExpires_in());
                        sharedPreferencesManager.SetExpiredTime(resultResponse.body().getData().getUserProfile().getExpiredTime());
                        sharedPreferencesManager.SetUserAccount(resultResponse.body().getData().getUserProfile().getUserAccount());
                        sharedPreferencesManager.SetIsActive(resultResponse.body().getData().getUserProfile().isIsPeriodActive());
                        // Accounts whose status is "3" get CommonUtility.show here only while the
                        // tip flag is true.
                        if(resultResponse.body().getData().getUserProfile().getAcctStatus().equals("3") && sharedPreferencesManager.GetTip() == true)
                            CommonUtility.show(activity, sharedPreferencesManager.GetToken());
                        // The first page load follows the renewed token.
                        new GetProject(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {Global.SearchName, String.valueOf(0), "5", "1", "False"});
                    } else {
                        // Error code "2" clears the stored token and returns to MainActivity; the
                        // server message is shown as a toast for every nonzero code.
                        if (resultResponse.body().getError_code().equals("2")) {
                            sharedPreferencesManager.SetToken("");
                            Intent i = new Intent(activity, MainActivity.class);
                            activity.startActivity(i);
                            activity.finish();
                        }
                        Toast.makeText(activity, resultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
