/*
 * Hosts a tabbed material browser whose behaviour depends on a preview mode: managing files,
 * offline managing, or picking one or several files for a caller. onCreate reads the mode and
 * builds a main-thread Handler that it stores in a static field, so other classes can post
 * messages such as delete completion, selection counts, camera requests and loading-dialog
 * toggles. It then calls init, initClick and initActionbar in that order to build the views, the
 * pager adapter, the drawer and the toolbar listeners. The static mIsEdited flag and mPreviewMode
 * together decide which toolbar buttons show and what the back button and back key do, and each
 * edit-mode change is forwarded to the adapter for the current page. The picking modes end by
 * returning a result bundle keyed MATERIAL_RESULT_STATUS.
 */
package com.zenvetia.asteroom.fileManage.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.activity.CustomCameraActivity;
import com.zenvetia.asteroom.activity.MainActivity;
import com.zenvetia.asteroom.fileManage.database.DataManager;
import com.zenvetia.asteroom.fileManage.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.asteroom.fileManage.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.asteroom.fileManage.objects.PanoramaItems;
import com.zenvetia.asteroom.fileManage.objects.PictureTable;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.asteroom.fileManage.others.PreferenceInfoManager;
import com.zenvetia.asteroom.fileManage.others.Utility;
import com.zenvetia.asteroom.interfaces.main.LeftDrawerFragment;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.util.DateTimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TimeZone;

public class MaterialActivity extends FragmentActivity {
	private final static String TAG = "MaterialActivity";

	// Declare Variable
	private FrameLayout mBackFL, mSortFL, mEditFL;
	private TextView mTitleTV;
	private ViewPager mMainViewPager;

	public SlidingTabLayout mSlidingTabLayout;
	private int mSortItemIndex = 0;
	/**
	 * Index of the page last reported by onPageSelected. Edit, back and key actions are forwarded
	 * to the adapter for this index, and a page change leaves edit mode on the old index before
	 * this value is updated.
	 */
	private int mAdapterPageIndex = 0;

	public MainFragmentPagerAdapter mMainFragmentPagerAdapter;
	/**
	 * Both flags must be true before doAfterMainViewPagerReady builds the sliding tabs. init sets
	 * the data flag to true at once, so only the global-layout listener gates tab setup.
	 */
	private boolean mIsMainViewPagerViewReady, mIsMainViewPagerDataReady;
	private RelativeLayout.LayoutParams mSortMainParams;
	private LinearLayout.LayoutParams mSortTitleParams, mSortContentParams;
	private Dialog mSortDialog;
	private FrameLayout mCheckAllFL;
	private ImageView mCheckAllIV;
	/**
	 * Static so other classes can post to it without holding the activity; each onCreate replaces
	 * it with a handler bound to the newest instance.
	 */
	public static Handler mMaterialActivityHandler;
	private PreferenceInfoManager mPreferenceInfoManager;

	private ArrayList<PictureTable> mPictureTables;

	/**
	 * One of the Define.PREVIEW_MODE constants. It keeps this default only when there is no saved
	 * state and the launching intent has no extras.
	 */
	private int mPreviewMode = Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE;
	private DataManager mDataManager;
	/**
	 * True while the check-all icon shows its reversed drawable; setIconVisibleStatus sets it back
	 * to false on every call.
	 */
	private boolean mIsCheckAll = false;


	private SharedPreferencesManager sharedPreferencesManager;
	/**
	 * Created once in init as non-cancelable, so the user cannot dismiss it while it is shown; it
	 * is toggled by show_or_dismiss_dialog messages and by getImageAsyncTask.
	 */
	private ProgressDialog mLoadingDialog = null;

	/**
	 * Set only by checkInstallARCore, and set back to null there when the camera cannot be opened.
	 */
	private Session mSession;
	/**
	 * Passed negated to requestInstall, so the ARCore install prompt is requested at most once per
	 * instance.
	 */
	private boolean installRequested;
	private FrameLayout mDrawerFL, mSearchIconFL, mSearchBackFL, mSearchMainFL;
	public FrameLayout mLeftFrame;
	private EditText mSearchET;

	public DrawerLayout mDrawer;

	private LeftDrawerFragment mLeftDrawerFragment;

	public static boolean mIsEven = false;
	/**
	 * Static, so it outlives the instance; onDestroy resets it and init sets it to true for the
	 * picking modes.
	 */
	public static boolean mIsEdited = false; //mark user click edit to edit file

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_material);
		Window window = getWindow();
		// Clearing the translucent flag and enabling system-bar backgrounds is needed for
		// setStatusBarColor to take effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.status));

		mDataManager = DataManager.getInstance(this);

		// Saved state takes priority over the intent, so a recreated activity keeps the mode that
		// onSaveInstanceState stored under "Mode".
		if (savedInstanceState != null) {
			mPreviewMode = savedInstanceState.getInt("Mode");
		} else if (getIntent().getExtras() != null) {
			mPreviewMode = getIntent().getExtras().getInt("PREVIEW_MODE");

		}

		Log.d("20181120Joshlog", "mPreviewMode: " + mPreviewMode);
		mMaterialActivityHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Posted by getImageAsyncTask.onPostExecute; it is received here without further
				// action.
				if (msg.what == R.id.get_image_finish) {

				} else if (msg.what == R.id.delete_finish) {

					// Only the two management modes react to a finished delete: they leave edit
					// mode, restore the title and tell the current page to leave edit mode. The
					// picking modes ignore the message.
					switch (mPreviewMode) {
						case Define.PREVIEW_MODE.MANAGE:
							if (mIsEdited) {
								mIsEdited = false;
								mBackFL.setVisibility(View.GONE);
								mTitleTV.setText(getResources().getString(R.string.material_activity_title));
								mMainFragmentPagerAdapter.mainPressOnKeyDown(mAdapterPageIndex, mIsEdited);
								setIconVisibleStatus(true);
							}
							break;
						case Define.PREVIEW_MODE.OFFLINE_MANAGE:
							if (mIsEdited) {
								mIsEdited = false;
								mBackFL.setVisibility(View.GONE);
								mTitleTV.setText(getResources().getString(R.string.material_activity_title));
								mMainFragmentPagerAdapter.mainPressOnKeyDown(mAdapterPageIndex, mIsEdited);
								setIconVisibleStatus(true);
							}
							break;
					}

				} else if (msg.what == R.id.cancel_checkall) {
					// Only MANAGE and MULTI_CHOOSE_FILE reset the check-all icon here; the other
					// modes leave it unchanged.
					switch (mPreviewMode) {
						case Define.PREVIEW_MODE.MANAGE:
						case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:
							mIsCheckAll = false;
							setCheckAllStatus();
							break;
					}

				} else if (msg.what == R.id.active_checkall) {
					switch (mPreviewMode) {
						case Define.PREVIEW_MODE.MANAGE:
						case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:
						case Define.PREVIEW_MODE.OFFLINE_MANAGE:
							mIsCheckAll = true;
							setCheckAllStatus();
							break;
					}
				} else if (msg.what == R.id.update_title) {
					// arg1 is the selected count. For example, 3 formats Com_selected with 3,
					// while 0 leaves strcount empty, so the title is cleared instead of showing a
					// zero count.
					int totalCount = msg.arg1;
					Log.d("2018112015joshLoga", "update_title count: " + totalCount);
					String strcount = "";
					if (totalCount != 0) {
						strcount = String.format(getResources().getString(R.string.Com_selected), totalCount);
					}
					mTitleTV.setText(strcount);
				} else if (msg.what == R.id.press_camera) {
					// The camera result comes back to onActivityResult under REQ_UPLOAD_IMAGE.
					Intent intent = new Intent();
					intent.setClass(MaterialActivity.this, CustomCameraActivity.class);
					startActivityForResult(intent, REQ_UPLOAD_IMAGE);

				} else if (msg.what == R.id.file_status) {
					// arg1 is 0 or 1, and other values are ignored. In the management modes, 0
					// makes the edit button INVISIBLE, which keeps its layout space, and 1 shows
					// it. In MULTI_CHOOSE_FILE, 0 restores the browsing icons and 1 switches to
					// the selection icons.
					int in_flag = msg.arg1;
					switch (mPreviewMode) {
						case Define.PREVIEW_MODE.MANAGE:
						case Define.PREVIEW_MODE.OFFLINE_MANAGE:
							switch (in_flag) {
								case 0:
									mEditFL.setVisibility(View.INVISIBLE);
									break;
								case 1:
									mEditFL.setVisibility(View.VISIBLE);
									break;
								default:
									break;
							}
							break;
						case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:
							switch (in_flag) {
								case 0:
									setIconVisibleStatus(true);
									break;
								case 1:
									setIconVisibleStatus(false);
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
				} else if (msg.what == R.id.show_or_dismiss_dialog) {
					// arg1 0 shows the dialog unless it is already showing, and 1 dismisses it.
					// This relies on init having created mLoadingDialog first.
					int in_index = msg.arg1;
					switch (in_index) {
						case 0:
							if (!mLoadingDialog.isShowing())
								mLoadingDialog.show();
							break;
						case 1:
							mLoadingDialog.dismiss();
							break;
					}
				} else if (msg.what == R.id.tip_finish) {

					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					// Reports SUCCESS through the bundle with RESULT_OK, the same result code the
					// cancel paths use, so a caller must read MATERIAL_RESULT_STATUS to tell
					// success from cancel.
					bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.SUCCESS);
					intent.putExtras(bundle);
					MaterialActivity.this.setResult(RESULT_OK, intent);
					MaterialActivity.this.finish();
				}

				super.handleMessage(msg);
			}
		};
		// The order matters: initClick and initActionbar attach listeners to views and to the
		// adapter that init looks up and creates.
		init();
		initClick();
		initActionbar();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because the flag is static, it would otherwise carry edit mode into the next instance of
		// this activity.
		mIsEdited = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();
		// onCreate reads this key back when the activity is recreated.
		savedInstanceState.putInt("Mode", mPreviewMode);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void init() {
		mPreferenceInfoManager = PreferenceInfoManager.getInstance(MaterialActivity.this);
		sharedPreferencesManager = new SharedPreferencesManager(this);

		// The null guard means a repeated init keeps the existing dialog instead of creating a
		// second one.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}
		mPictureTables = new ArrayList<PictureTable>();

		// Caches the display width in a shared Define field for other classes to read.
		Define.mWindowWidth = getWindowManager().getDefaultDisplay().getWidth();
		mIsMainViewPagerViewReady = false;
		// Data counts as ready immediately, so tab setup waits only for the pager's first
		// full-width layout.
		mIsMainViewPagerDataReady = true;
		mMainViewPager = (ViewPager) findViewById(R.id.viewPager_Main);
		mTitleTV = (TextView) findViewById(R.id.textView_Title);
		mBackFL = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
		mSortFL = (FrameLayout) findViewById(R.id.frameLayout_SortButton);
		mEditFL = (FrameLayout) findViewById(R.id.frameLayout_EditButton);
		mCheckAllFL = (FrameLayout) findViewById(R.id.frameLayout_checkall);
		mCheckAllIV = (ImageView) findViewById(R.id.imageview_checkall);
		mDrawer = (DrawerLayout) findViewById(R.id.drawerLayout_CardHolder);
		mDrawerFL = (FrameLayout) findViewById(R.id.frameLayout_LeftDrawer);
		mLeftFrame = (FrameLayout) findViewById(R.id.frameLayout_menuButton);

		mSearchIconFL = (FrameLayout) findViewById(R.id.frameLayout_search);
		mSearchBackFL = (FrameLayout) findViewById(R.id.framelayout_search_back);
		mSearchMainFL = (FrameLayout) findViewById(R.id.framelayout_search_frame);
		mSearchET = (EditText) findViewById(R.id.edittext_search);

		// Both drawers start unlocked; the drawer listener in initClick changes these locks as
		// drawers open and close.
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
		FragmentManager fragmentManager_left = getSupportFragmentManager();
		LeftDrawerFragment leftDrawer = new LeftDrawerFragment();
		Bundle bundle_left = new Bundle();
		String Nickname = sharedPreferencesManager.GetNickname();
		bundle_left.putString("nickname", Nickname);
		leftDrawer.setArguments(bundle_left);
		// replace clears any fragment already in the container, so after recreation only this new
		// drawer fragment, carrying the nickname argument, remains.
		fragmentManager_left.beginTransaction().replace(R.id.frameLayout_LeftDrawer, leftDrawer).commit();

		if (mGlobalLayoutListener == null) {
			// Fires on every layout pass, but the pager counts as laid out only once its width
			// equals the display width. The listener then removes itself, using the API 16+ method
			// or the older name on earlier versions, and nulls the field so the tab setup runs
			// once.
			mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mMainViewPager.getWidth() == getResources().getDisplayMetrics().widthPixels) {
						if (Build.VERSION.SDK_INT >= 16)
							mMainViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
						else
							mMainViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);

						mGlobalLayoutListener = null;
						mIsMainViewPagerViewReady = true;
						doAfterMainViewPagerReady();
					}
				}
			};
			mMainViewPager.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		}

		// The adapter uses the support fragment manager; pages are addressed by index, starting at
		// mAdapterPageIndex, which is 0 here.
		mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
		mMainViewPager.setAdapter(mMainFragmentPagerAdapter);
		mMainViewPager.setCurrentItem(mAdapterPageIndex);


		// Picking modes open directly in selection mode on the first page, with the browsing icons
		// swapped for the selection layout.
		if (mPreviewMode == Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE || mPreviewMode == Define.PREVIEW_MODE.MULTI_CHOOSE_FILE) {
			mIsEdited = true;
			mMainFragmentPagerAdapter.mainPressEdit(mAdapterPageIndex, mIsEdited);
			setIconVisibleStatus(false);
		}
	}

	/**
	 * Null means the listener is either not yet registered or has already removed itself after the
	 * first full-width layout.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = null;

	private void initClick() {
		mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping away while editing tells the old page to leave edit mode before the
				// index moves. For example, editing page 0 and then selecting 1 calls
				// mainPressEdit(0, false) and then sets the index to 1.
				if (mAdapterPageIndex != position) {
					if (mIsEdited) {
						mIsEdited = false;
						mMainFragmentPagerAdapter.mainPressEdit(mAdapterPageIndex, mIsEdited);
						setIconVisibleStatus(true);
					}
				}
				mAdapterPageIndex = position;
			}
		});
		// The toggle serves only as a DrawerListener here; no action-bar indicator is synced to
		// it.
		mDrawer.addDrawerListener(new ActionBarDrawerToggle(this, mDrawer,
				R.string.description_Drawer_Open, R.string.description_Drawer_Close) {

			@SuppressWarnings("deprecation")
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// While the start drawer is open, the end drawer is locked closed so a swipe
				// cannot open it on top. Opening the end drawer locks the start drawer instead.
				if (mDrawer.isDrawerOpen(Gravity.START)) {
					mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
				}
				if (mDrawer.isDrawerOpen(Gravity.END)) {
					mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
					mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
				}
			}

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// After any drawer closes, swipes open only the start drawer, because the end
				// drawer is locked closed; openDrawer calls still work while it is locked.
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
				mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
			}
		});

		mLeftFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the start drawer, using whether its container is currently shown as the
				// open state.
				if (mDrawerFL != null && mDrawerFL.isShown())
					mDrawer.closeDrawer(mDrawerFL);
				else
					mDrawer.openDrawer(mDrawerFL);
			}
		});
	}

	private void initActionbar() {
		// The sort button is hidden in every mode.
		mSortFL.setVisibility(View.GONE);

		Log.d("20181120kokij", "initActionbar a mPreviewMode: " + mPreviewMode);
		// Only the two management modes adjust the buttons here; the picking modes keep what
		// init's setIconVisibleStatus(false) call set.
		switch (mPreviewMode) {
			case Define.PREVIEW_MODE.MANAGE:
				mBackFL.setVisibility(View.GONE);
				mEditFL.setVisibility(View.VISIBLE);
				mLeftFrame.setVisibility(View.VISIBLE);

				break;
			case Define.PREVIEW_MODE.OFFLINE_MANAGE:
				mEditFL.setVisibility(View.VISIBLE);
				mBackFL.setVisibility(View.GONE);
				break;
		}

		mBackFL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar back button follows the same rules as the back key in onKeyDown,
				// except that in MANAGE without editing it simply finishes.
				switch (mPreviewMode) {
					case Define.PREVIEW_MODE.MANAGE:
						if (mIsEdited) {
							mTitleTV.setText(getResources().getString(R.string.material_activity_title));
							mIsEdited = false;
							mMainFragmentPagerAdapter.mainPressPrevious(mAdapterPageIndex, mIsEdited);
							setIconVisibleStatus(true);
						} else {
							finish();
						}
						break;
					// Single-choose always cancels, returning RESULT_OK with status CANCEL in the
					// bundle.
					case Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE: {
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.CANCEL);
						intent.putExtras(bundle);
						MaterialActivity.this.setResult(RESULT_OK, intent);
						MaterialActivity.this.finish();
						break;
					}
					case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:

						// init sets mIsEdited to true for this mode, so the button normally
						// cancels back to the caller.
						if (mIsEdited) {

							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.CANCEL);
							intent.putExtras(bundle);
							MaterialActivity.this.setResult(RESULT_OK, intent);
							MaterialActivity.this.finish();
						}
						break;
					case Define.PREVIEW_MODE.OFFLINE_MANAGE:
						// Offline management only leaves edit mode; when not editing, the button
						// does nothing.
						if (mIsEdited) {
							mBackFL.setVisibility(View.GONE);
							mTitleTV.setText(getResources().getString(R.string.material_activity_title));
							mIsEdited = false;
							mMainFragmentPagerAdapter.mainPressPrevious(mAdapterPageIndex, mIsEdited);
							setIconVisibleStatus(true);
						}
						break;
					default:
						break;
				}
			}
		});

		mEditFL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// An empty current page only shows a toast, so edit mode is never entered
						// with nothing to select.
						if (mMainFragmentPagerAdapter.mainGetItems(mAdapterPageIndex) == 0) {

							Toast.makeText(MaterialActivity.this, R.string.material_fragment_no_material, Toast.LENGTH_SHORT).show();

						} else {

							switch (mPreviewMode) {
								case Define.PREVIEW_MODE.MANAGE:
									mSortFL.setVisibility(View.GONE);
									// The title is cleared so that update_title messages can fill
									// it with the selection count.
									mTitleTV.setText("");
									mIsEdited = true;
									mMainFragmentPagerAdapter.mainPressEdit(mAdapterPageIndex, mIsEdited);
									setIconVisibleStatus(false);
									break;
								case Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE:
								case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:
									mIsEdited = true;
									mMainFragmentPagerAdapter.mainPressEdit(mAdapterPageIndex, mIsEdited);
									setIconVisibleStatus(false);
									break;
								case Define.PREVIEW_MODE.OFFLINE_MANAGE:
									mSortFL.setVisibility(View.GONE);
									mBackFL.setVisibility(View.VISIBLE);
									mTitleTV.setText("");
									mIsEdited = true;
									mMainFragmentPagerAdapter.mainPressEdit(mAdapterPageIndex, mIsEdited);
									setIconVisibleStatus(false);
									break;
							}
						}
					}
				}
		);

		mCheckAllFL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the state, forwards it to page 0 of the adapter and redraws the icon to
				// match.
				mIsCheckAll = !mIsCheckAll;
				mMainFragmentPagerAdapter.mainPressCheckAll(0, mIsCheckAll);
				setCheckAllStatus();
			}
		});

		mSearchIconFL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the title with the search field, focuses it and asks for the soft
				// keyboard.
				mSearchBackFL.setVisibility(View.VISIBLE);
				mSearchIconFL.setVisibility(View.GONE);
				mSearchMainFL.setVisibility(View.VISIBLE);
				mTitleTV.setVisibility(View.GONE);
				mSearchET.setVisibility(View.VISIBLE);
				mSearchET.requestFocus();
				((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(mSearchET, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		mSearchBackFL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The keyboard is hidden only when some view holds focus, since a window token
				// comes from that view.
				View view = getCurrentFocus();
				if (view != null) {            //鍵盤收起
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				mSearchIconFL.setVisibility(View.GONE);
				mTitleTV.setVisibility(View.VISIBLE);
				mSearchIconFL.setVisibility(View.VISIBLE);
				mSearchMainFL.setVisibility(View.GONE);
				mSearchBackFL.setVisibility(View.GONE);
				mSearchET.setText("");
				// Clears the query text and tells page 0 to leave search results.
				mMainFragmentPagerAdapter.mainPressSearchBack(0);

			}
		});

		mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed, so other editor actions get the default
				// handling. A non-empty query is trimmed and sent to page 0.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (!mSearchET.getText().toString().equals("")) {
						mMainFragmentPagerAdapter.mainPressSearch(0, mSearchET.getText().toString().trim());
					}

					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Request code for CustomCameraActivity, shared with Define.CAMERA_ACTIVITY and matched in
	 * onActivityResult.
	 */
	private static final int REQ_UPLOAD_IMAGE = Define.CAMERA_ACTIVITY;

	/**
	 * Request code matched in onActivityResult; an OK result for it restarts MainActivity in a new
	 * task.
	 */
	private static final int ARTirePreviewActivity_ScanRequest = 20;

	private void checkInstallARCore() {

		// A session is created only once: when requestInstall returns INSTALL_REQUESTED, the
		// method returns early and the flag stops a second prompt on the next call. When it
		// returns INSTALLED, Define.mSupportAR is set before the session is created.
		if (mSession == null) {
			Exception exception = null;
			String message = null;
			try {
				switch (ArCoreApk.getInstance().requestInstall(this, !installRequested)) {
					case INSTALL_REQUESTED:
						installRequested = true;
						return;
					case INSTALLED:
						Define.mSupportAR = true;
						break;
				}

				mSession = new Session(this);
			} catch (UnavailableArcoreNotInstalledException
					| UnavailableUserDeclinedInstallationException e) {
				message = "Please install ARCore";
				exception = e;
			} catch (UnavailableApkTooOldException e) {
				message = "Please update ARCore";
				exception = e;
			} catch (UnavailableSdkTooOldException e) {
				message = "Please update this app";
				exception = e;
			} catch (UnavailableDeviceNotCompatibleException e) {
				message = "This device does not support AR";
				exception = e;
			} catch (Exception e) {
				message = "Failed to create AR session";
				exception = e;
			}

			// message is set only when a catch branch ran; the method then logs it and returns,
			// leaving mSession null.
			if (message != null) {
				Log.d(TAG, message);
				Log.d(TAG, "Exception creating session", exception);
				return;
			}
		}

		// An existing or newly created session is resumed. If the camera is unavailable, the
		// session is dropped so the next call builds a fresh one.
		try {
			mSession.resume();
		} catch (CameraNotAvailableException e) {
			Log.d(TAG, "Camera not available. Please restart the app.");
			mSession = null;
			return;
		}
	}

	/**
	 * true selects the browsing toolbar and false the selection toolbar, per mode. Every call
	 * clears mIsCheckAll and ends by redrawing the check-all icon, so each switch resets the
	 * check-all display.
	 */
	private void setIconVisibleStatus(boolean in_IsShow) {
		Log.d("20181120kokij", "setIconVisibleStatus aVisible: " + in_IsShow);
		switch (mPreviewMode) {
			case Define.PREVIEW_MODE.MANAGE:
			case Define.PREVIEW_MODE.OFFLINE_MANAGE:
				if (in_IsShow) {
					mIsCheckAll = false;
					mEditFL.setVisibility(View.VISIBLE);
					mCheckAllFL.setVisibility(View.GONE);
					mLeftFrame.setVisibility(View.VISIBLE);
				} else {
					mIsCheckAll = false;
					mEditFL.setVisibility(View.GONE);
					mCheckAllFL.setVisibility(View.VISIBLE);
					// INVISIBLE keeps the menu button's layout space, unlike GONE.
					mLeftFrame.setVisibility(View.INVISIBLE);
				}
				break;
			case Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE:
				if (in_IsShow) {
					mIsCheckAll = false;
					mEditFL.setVisibility(View.VISIBLE);
					mCheckAllFL.setVisibility(View.GONE);
				} else {
					mIsCheckAll = false;
					mEditFL.setVisibility(View.INVISIBLE);
					mCheckAllFL.setVisibility(View.INVISIBLE);
					// The search icon is hidden when selection starts; this true branch does not
					// show it again.
					mSearchIconFL.setVisibility(View.GONE);
				}
				break;
			case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:
				if (in_IsShow) {
					mIsCheckAll = false;
					mCheckAllFL.setVisibility(View.GONE);
				} else {
					mIsCheckAll = false;
					mCheckAllFL.setVisibility(View.VISIBLE);
					mSearchIconFL.setVisibility(View.GONE);
				}
				break;

		}
		setCheckAllStatus();
	}

	private void setCheckAllStatus() {
		// Chooses the reversed drawable while everything is checked and the normal one otherwise.
		if (mIsCheckAll) {
			mCheckAllIV.setImageDrawable(getResources().getDrawable(R.drawable.selector_toolbar_reverse_ckeckall));
		} else {
			mCheckAllIV.setImageDrawable(getResources().getDrawable(R.drawable.selector_toolbar_ckeckall));
		}
	}

	private void doAfterMainViewPagerReady() {
		// Runs only once both readiness flags are true, and the null check makes any later call a
		// no-op.
		if (mIsMainViewPagerViewReady && mIsMainViewPagerDataReady) {
			if (mSlidingTabLayout == null) {
				mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTab_Main);
				mSlidingTabLayout.setCustomTabView(R.layout.item_main_tab, R.id.imageView_Tab);
				mSlidingTabLayout.setViewPager(mMainViewPager);
				mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.transparent));
				mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.dark_transparent2));
				mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
				mSlidingTabLayout.setOnPageChangeExtListener(new SlidingTabLayout.OnPageChangeExtListener() {
					@Override
					public void onPageScrolledExt(int position) {
						// Both positions reset the search UI; position 0 enables search and edit,
						// position 1 disables both, and other positions are left as they are.
						switch (position) {
							case 0:
								mSearchIconFL.setVisibility(View.GONE);
								mTitleTV.setVisibility(View.VISIBLE);
								mSearchIconFL.setVisibility(View.VISIBLE);
								mSearchMainFL.setVisibility(View.GONE);
								mSearchBackFL.setVisibility(View.GONE);
								mSearchET.setText("");
								mSearchIconFL.setEnabled(true);
								mEditFL.setEnabled(true);
								break;
							case 1:
								mSearchIconFL.setVisibility(View.GONE);
								mTitleTV.setVisibility(View.VISIBLE);
								mSearchIconFL.setVisibility(View.VISIBLE);
								mSearchMainFL.setVisibility(View.GONE);
								mSearchBackFL.setVisibility(View.GONE);
								mSearchET.setText("");
								mSearchIconFL.setEnabled(false);
								mEditFL.setEnabled(false);
								break;
						}
					}
				});


				// The picking modes hide the tab strip after it is wired to the pager.
				if (mPreviewMode == Define.PREVIEW_MODE.MULTI_CHOOSE_FILE || mPreviewMode == Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE) {
					mSlidingTabLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the loading dialog, then on the first run only copies six bundled asset images into
	 * internal storage and registers three sample panoramas with DataManager. Afterwards it
	 * dismisses the dialog and posts get_image_finish.
	 */
	class getImageAsyncTask extends AsyncTask<Void, Integer, String> {
		ArrayList<PanoramaItems> mPanoramaItems;

		@Override
		protected void onPreExecute() {
			if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}

		}

		@Override
		protected String doInBackground(Void... param) {
			boolean isFirstRun = mPreferenceInfoManager.getIsFirstRun();
			if (isFirstRun) {
				// The first-run flag is cleared before copying starts, so the samples are seeded
				// at most once, even when a copy fails.
				mPreferenceInfoManager.setIsFirstRun(false);

				// The three full images come first and their thumbnails follow in the same order,
				// so index i pairs with i + 3; for example, Hotel1.jpg pairs with
				// Hotel1_thumbnail.jpg.
				String[] JPGFiles = {"Hotel1.jpg", "Hotel2.jpg", "Hotel3.jpg", "Hotel1_thumbnail.jpg", "Hotel2_thumbnail.jpg", "Hotel3_thumbnail.jpg"};
				for (int i = 0; i < JPGFiles.length; i++) {
					File temp = new File(getFilesDir() + File.separator + JPGFiles[i]);
					try {
						InputStream is = MaterialActivity.this.getAssets().open(JPGFiles[i]);
						FileOutputStream fos = new FileOutputStream(temp);

						int length = -1;
						byte[] buffer = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// asset.
						while ((length = is.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
						}

						fos.flush();
						is.close();
						fos.close();
					} catch (IOException e) {
						// A failed file is logged and the loop continues with the next name.
						e.printStackTrace();
					}
				}

				// The three samples get times one second apart (now, now - 1, now - 2), which
				// gives them distinct times and makes the Living room sample the newest.
				String strTimeCurrent = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime(), "yyyyMMddHHmmss");
				String strTimePrevious = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime() - 1, "yyyyMMddHHmmss");
				String strTimePrevious2 = Utility.convertUnixTimeToString(Utility.getCurrentUnixTime() - 2, "yyyyMMddHHmmss");
				String strDateCurrent = "";
				String strDatePrevious = "";
				String strDatePrevious2 = "";

				try {
					// Each timestamp is parsed as UTC and rewritten as a yyyy-MM-dd date in the
					// device's default time zone.
					strDateCurrent = DateTimeUtil.changeDateFormat(strTimeCurrent, "yyyyMMddHHmmss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
					strDatePrevious = DateTimeUtil.changeDateFormat(strTimePrevious, "yyyyMMddHHmmss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
					strDatePrevious2 = DateTimeUtil.changeDateFormat(strTimePrevious2, "yyyyMMddHHmmss", TimeZone.getTimeZone("UTC"), "yyyy-MM-dd", TimeZone.getDefault());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				PanoramaItems Hotel1 = new PanoramaItems(
						Utility.getUUID(),
						"Living room",
						getFilesDir() + File.separator + JPGFiles[0],
						getFilesDir() + File.separator + JPGFiles[3],
						Utility.getCurrentUnixTime(),
						Utility.getCurrentUnixTime(),
						strDateCurrent);

				PanoramaItems Hotel2 = new PanoramaItems(
						Utility.getUUID(),
						"Aisle",
						getFilesDir() + File.separator + JPGFiles[1],
						getFilesDir() + File.separator + JPGFiles[4],
						Utility.getCurrentUnixTime() - 1,
						Utility.getCurrentUnixTime() - 1,
						strDatePrevious
				);

				PanoramaItems Hotel3 = new PanoramaItems(
						Utility.getUUID(),
						"Bathroom",
						getFilesDir() + File.separator + JPGFiles[2],
						getFilesDir() + File.separator + JPGFiles[5],
						Utility.getCurrentUnixTime() - 2,
						Utility.getCurrentUnixTime() - 2,
						strDatePrevious2
				);

				mPanoramaItems = new ArrayList<PanoramaItems>();
				mPanoramaItems.add(Hotel1);
				mPanoramaItems.add(Hotel2);
				mPanoramaItems.add(Hotel3);

				for (int i = 0; i < mPanoramaItems.size(); i++) {

					// Copies each sample into a PictureTable, whose argument order differs from
					// PanoramaItems: id, image, thumbnail, name, date, date-time, fix time.
					PictureTable pictureTable = new PictureTable(
							mPanoramaItems.get(i).getID(),
							mPanoramaItems.get(i).getImagePath(),
							mPanoramaItems.get(i).getThumbnailPath(),
							mPanoramaItems.get(i).getName(),
							mPanoramaItems.get(i).getDate(),
							mPanoramaItems.get(i).getDateTime(),
							mPanoramaItems.get(i).getFixTime());

					mDataManager.addPicture(pictureTable);
				}


			}
			// Always returns "ok", so onPostExecute always dismisses the dialog and posts the
			// message.
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				if (mLoadingDialog != null)
					mLoadingDialog.dismiss();
				mMaterialActivityHandler.sendEmptyMessage(R.id.get_image_finish);
			}

		}
	}

	/**
	 * Orders newest first. For example, date-times 200 and 100 return -1, so 200 sorts ahead.
	 */
	public class FileDateSortDesc implements Comparator<PanoramaItems> {

		@Override
		public int compare(PanoramaItems lhs, PanoramaItems rhs) {
			long lhsDateTime = !"".equals(lhs.getDateTime()) ? lhs.getDateTime() : 0;
			long rhsDateTime = !"".equals(rhs.getDateTime()) ? rhs.getDateTime() : 0;
			if (lhsDateTime > rhsDateTime)
				return -1;
			if (lhsDateTime < rhsDateTime)
				return 1;
			return 0;
		}

	}

	/**
	 * Orders oldest first. For example, date-times 100 and 200 return -1, so 100 sorts ahead.
	 */
	public class FileDateSort implements Comparator<PanoramaItems> {

		@Override
		public int compare(PanoramaItems lhs, PanoramaItems rhs) {
			long lhsDateTime = !"".equals(lhs.getDateTime()) ? lhs.getDateTime() : 0;
			long rhsDateTime = !"".equals(rhs.getDateTime()) ? rhs.getDateTime() : 0;
			if (lhsDateTime > rhsDateTime)
				return 1;
			if (lhsDateTime < rhsDateTime)
				return -1;
			return 0;
		}

	}

	/**
	 * Orders by name with String.compareTo, mapped to -1, 0 or 1; for example, "Aisle" sorts
	 * before "Bathroom".
	 */
	public class FileNameSort implements Comparator<PanoramaItems> {

		@Override
		public int compare(PanoramaItems lhs, PanoramaItems rhs) {
			if (lhs.getName().compareTo(rhs.getName()) < 0)
				return -1;
			else if (lhs.getName().compareTo(rhs.getName()) > 0)
				return 1;
			return 0;
		}

	}


	public int getPreviewMode() {
		return mPreviewMode;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK results are acted on; any other result code is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ARTirePreviewActivity_ScanRequest:
					Intent intentMainActivity = new Intent(MaterialActivity.this, MainActivity.class);
					// NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity
					// becomes its only activity.
					intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intentMainActivity);
					finish();
					break;
				case REQ_UPLOAD_IMAGE:
					if (intent != null) {
						Bundle bundle = intent.getExtras();
						// A camera result with status ADD_FILE reloads the pictures on page 0;
						// other statuses are ignored.
						switch (bundle.getInt("CAMERA_RESULT_STATUS")) {
							case Define.CAMERA_RESULT_STATUS.ADD_FILE:
								mMainFragmentPagerAdapter.updateAllPicture(0);
								break;
						}
					}
					break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the management modes, the back key while editing only leaves edit mode and returns
		// false. Every other path through the switch reaches the finish() and return true below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mPreviewMode) {
				case Define.PREVIEW_MODE.MANAGE:
					if (mIsEdited) {
						mTitleTV.setText(getResources().getString(R.string.material_activity_title));
						mIsEdited = false;
						mMainFragmentPagerAdapter.mainPressOnKeyDown(mAdapterPageIndex, mIsEdited);
						setIconVisibleStatus(true);
						return false;
					} else {

						// Launches the home screen before the fall-through finish(), so MANAGE
						// without editing sends the user to the launcher.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);
						//send to background
						break;
					}


				case Define.PREVIEW_MODE.OFFLINE_MANAGE:
					if (mIsEdited) {
						mBackFL.setVisibility(View.GONE);
						mTitleTV.setText(getResources().getString(R.string.material_activity_title));
						mIsEdited = false;
						mMainFragmentPagerAdapter.mainPressOnKeyDown(mAdapterPageIndex, mIsEdited);
						setIconVisibleStatus(true);
						return false;
					}
					break;

				case Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE:
					// Single-choose cancels with RESULT_OK and status CANCEL, matching the toolbar
					// back button.
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.CANCEL);
					intent.putExtras(bundle);
					MaterialActivity.this.setResult(RESULT_OK, intent);
					MaterialActivity.this.finish();
					break;

				case Define.PREVIEW_MODE.MULTI_CHOOSE_FILE:
					// Multi-choose sets the CANCEL result only while editing; either way, the
					// activity finishes below.
					if (mIsEdited) {
						bundle = new Bundle();
						intent = new Intent();
						bundle.putInt("MATERIAL_RESULT_STATUS", Define.MATERIAL_RESULT_STATUS.CANCEL);
						intent.putExtras(bundle);
						MaterialActivity.this.setResult(RESULT_OK, intent);

						MaterialActivity.this.finish();
					}
					break;
			}
			finish();
			return true;
		}

		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
