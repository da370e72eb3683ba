/*
 * Builds the navigation drawer's content. onCreateView inflates the layout, fills the account
 * texts and sets the subscribe entry's visibility from SharedPreferencesManager, then wires a
 * click listener on each entry. Most entries either close the drawer or open another screen. Web
 * pages are opened by writing the URL and exit flag into static Global fields before starting
 * SampleWebViewActivity. Subscribe and logout first close the drawer and then act after a 100 ms
 * delay. The report entry collects logs on a background thread and, if the direct send fails,
 * falls back to a mail chooser with the log attached. The account screen is the only one started
 * for a result to this fragment, which then refreshes the account texts.
 */
package com.zenvetia.asteroom.interfaces.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.activity.AboutActivity;
import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.MainActivity;
import com.zenvetia.asteroom.activity.SampleWebViewActivity;
import com.zenvetia.asteroom.activity.UserInfoActivity;
import com.zenvetia.asteroom.def.IntentDef;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.util.CommonUtility;
import com.zenvetia.asteroom.util.DateTimeUtil;
import com.zenvetia.asteroom.util.LogCollector;
import com.zenvetia.asteroom.util.LogUtil;
import com.zenvetia.asteroom.util.NetworkUtil;

import java.io.File;

/**
 * Keeps no state beyond the attached activity, and rebuilds every listener each time its view is
 * inflated.
 */
public class LeftDrawerFragment extends Fragment
{

    /**
     * Host activity captured in onAttach. The listeners use it for intents, resources, preferences
     * and the drawer lookup, so they rely on the fragment being attached before any click arrives.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Read once per view creation. The role and active flag shown here are not refreshed until
        // the view is inflated again; the account and nickname also when the account screen returns.
        final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mActivity);

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_holder_leftdrawer, container, false);

        LinearLayout linearLayout_AccountName = (LinearLayout) view.findViewById(R.id.leftDrawer_linearLayout_AccountName);
        // Opens the account screen through the fragment's own startActivityForResult. The result
        // therefore comes back to onActivityResult below with request code IntentDef.Update_Name.
        linearLayout_AccountName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When offline, the tap only closes the drawer and no message is shown; the
                // sample, manual and homepage entries follow the same rule.
                if (NetworkUtil.isConnected(mActivity))
                {
                    Intent intent = new Intent(mActivity, UserInfoActivity.class);
                    startActivityForResult(intent, IntentDef.Update_Name);
                }
                else
                {
                    DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerLayout_CardHolder);
                    drawerLayout.closeDrawers();
                }
            }
        });

        // Worked cases: role "1" with isActive true hides the entry; role "2" hides it whatever
        // isActive is; role "0" with isActive false leaves it shown.
        String RoleType = sharedPreferencesManager.GetRoleType();
        boolean isActive = sharedPreferencesManager.GetIsActive();

        // The subscribe entry stays visible only for inactive users with role "0" or "1".
        if (RoleType.equals("0") || RoleType.equals("1"))
        {
            if (isActive)
            {
                view.findViewById(R.id.frame_subscribe).setVisibility(View.GONE);
            }
        }
        else
        {
            view.findViewById(R.id.frame_subscribe).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.leftDrawer_textView_Email)).setText(sharedPreferencesManager.GetUserAccount());
        ((TextView) view.findViewById(R.id.leftDrawer_textView_AccountName)).setText(sharedPreferencesManager.GetNickname());

        // Closes the drawer first and posts the launch 100 ms later. The Handler is built on the
        // click, which arrives on the main thread, so the runnable also runs there, after the
        // drawer's close has begun.
        FrameLayout frameLayout_Subscribe = (FrameLayout) view.findViewById(R.id.leftDrawer_button_subscribe);
        frameLayout_Subscribe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerLayout_CardHolder);
                drawerLayout.closeDrawers();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A fresh manager is built inside the delayed task, so the token is read
                        // when the task runs rather than when the view was inflated.
                        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mActivity);

                        // Global.PAY_WEBVIEW picks the page host: true loads the pricing URL in
                        // SampleWebViewActivity, and false opens the same URL in a Custom Tab.
                        // Both build it as baseUrl, then the lang_code string, then the pricing
                        // path, with the stored token minus its first seven characters as the
                        // jwt_token value.
                        if (Global.PAY_WEBVIEW)
                        {
                            // On this path the URL and flags reach SampleWebViewActivity only
                            // through these statics, not intent extras, so they are assigned
                            // before the activity starts. Payment is set only on this branch.
                            Global.Payment = true;
                            Global.WebViewURL = Global.baseUrl + mActivity.getResources().getString(R.string.lang_code) +
                                    "/MobilePricing?jwt_token=" + sharedPreferencesManager.GetToken().substring(7);
                            Global.ShowExit = true;

                            Intent intent = new Intent(mActivity, SampleWebViewActivity.class);
                            // Started on the activity, not the fragment. The result for request 20
                            // therefore goes to the activity's onActivityResult and never reaches
                            // this fragment.
                            mActivity.startActivityForResult(intent, 20);
                        }
                        else
                        {
                            final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                            // The toolbar takes R.color.status and the close button uses the
                            // decoded ic_back_n bitmap; build() fixes both into customTabsIntent.
                            intentBuilder.setToolbarColor(mActivity.getResources().getColor(R.color.status));
                            Bitmap icon = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_back_n);
                            intentBuilder.setCloseButtonIcon(icon);
                            final CustomTabsIntent customTabsIntent = intentBuilder.build();
                            // The URL is set on the underlying intent and launched with
                            // startActivityForResult rather than CustomTabsIntent.launchUrl, which
                            // takes no request code. As above, the request-20 result goes to the
                            // host activity.
                            customTabsIntent.intent.setData(Uri.parse(Global.baseUrl + mActivity.getResources().getString(R.string.lang_code) +
                                    "/MobilePricing?jwt_token=" + sharedPreferencesManager.GetToken().substring(7)));
                            mActivity.startActivityForResult(customTabsIntent.intent, 20);
                        }
                    }
                }, 100);
            }
        });

        FrameLayout frameLayout_Logout = (FrameLayout) view.findViewById(R.id.leftDrawer_button_Logout);
        // Uses the same close-then-delay pattern as subscribe, here before the confirm dialog is
        // shown.
        frameLayout_Logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerLayout_CardHolder);
                drawerLayout.closeDrawers();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The first listener belongs to the Com_logout button and the second to
                        // Com_cancel. Both dismiss the dialog through CommonUtility's static
                        // dismiss before doing anything else.
                        CommonUtility.showAlertDialog(mActivity, getString(R.string.Com_whether_logout), getString(R.string.Com_logout), getString(R.string.Com_cancel),

                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        CommonUtility.dismiss();

                                        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mActivity);
                                        // The stored token is overwritten before MainActivity
                                        // starts. The current activity is then finished, so Back
                                        // does not return to the signed-in screen.
                                        sharedPreferencesManager.SetToken("");

                                        Intent intent = new Intent(mActivity, MainActivity.class);
                                        startActivity(intent);
                                        mActivity.finish();
                                    }
                                },

                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        CommonUtility.dismiss();
                                    }
                                });
                    }
                }, 100);


            }
        });

        // The sample, manual and homepage entries differ only in the path appended after
        // lang_code: "/example", "/faq" or "/". Each uses the static Global URL handoff and a
        // plain startActivity, so no result comes back.
        LinearLayout linearLayout_Sample = (LinearLayout) view.findViewById(R.id.leftDrawer_linearLayout_Sample);
        linearLayout_Sample.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (NetworkUtil.isConnected(mActivity))
                {

                    Global.WebViewURL = Global.baseUrl + mActivity.getString(R.string.lang_code) + "/example";
                    Global.ShowExit = true;

                    Intent intent = new Intent(mActivity, SampleWebViewActivity.class);
                    startActivity(intent);
                }
                else
                {
                    DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerLayout_CardHolder);
                    drawerLayout.closeDrawers();
                }
            }
        });

        LinearLayout linearLayout_Manual = (LinearLayout) view.findViewById(R.id.leftDrawer_linearLayout_Manual);
        linearLayout_Manual.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (NetworkUtil.isConnected(mActivity))
                {
                    // If lang_code were "en", the URL would be Global.baseUrl followed by
                    // "en/faq".
                    Global.WebViewURL = Global.baseUrl + mActivity.getString(R.string.lang_code) + "/faq";
                    Global.ShowExit = true;

                    Intent intent = new Intent(mActivity, SampleWebViewActivity.class);
                    startActivity(intent);
                }
                else
                {
                    DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerLayout_CardHolder);
                    drawerLayout.closeDrawers();
                }
            }
        });

        LinearLayout linearLayout_Homepage = (LinearLayout) view.findViewById(R.id.leftDrawer_linearLayout_Homepage);
        linearLayout_Homepage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (NetworkUtil.isConnected(mActivity))
                {
                    Global.WebViewURL = Global.baseUrl + mActivity.getString(R.string.lang_code) + "/";
                    Global.ShowExit = true;

                    Intent intent = new Intent(mActivity, SampleWebViewActivity.class);
                    startActivity(intent);
                }
                else
                {
                    DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawerLayout_CardHolder);
                    drawerLayout.closeDrawers();
                }
            }
        });

        LinearLayout linearLayout_Report = (LinearLayout) view.findViewById(R.id.leftDrawer_linearLayout_Report);
        // Collects logs off the main thread. THREAD_POOL_EXECUTOR lets the task run alongside
        // other AsyncTasks instead of queuing behind them on the default serial executor.
        linearLayout_Report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AsyncTask<Void, Void, Boolean>()
                {
                    // Created together with the task object on the click, so collect and
                    // sendLogFile use the same collector instance.
                    private LogCollector mLogCollector = new LogCollector(mActivity);

                    @Override
                    protected void onPreExecute()
                    {
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids)
                    {
                        // Runs on a worker thread; the returned Boolean is passed to
                        // onPostExecute.
                        return mLogCollector.collect();
                    }


                    // Runs on the main thread once collection ends, so it may build intents and
                    // start activities.
                    @Override
                    protected void onPostExecute(Boolean aBoolean)
                    {
                        // The subject is the app name, "_", the build version, a space, then the
                        // current date info. Resources and the chooser go through mActivity, since
                        // the fragment may have been detached while the logs were collected.
                        String subject = mActivity.getResources().getString(R.string.app_name) + "_" + DateTimeUtil.getBuildVersion(mActivity) + " " + DateTimeUtil.getNowDateInfo();
                        String optionText = mActivity.getResources().getString(R.string.Com_report);
                        String body = LogUtil.getFeedbackInfo(mActivity, optionText);
                        // The log path is my_app.log in the app's external files directory, and
                        // the fallback reuses that same path. The chooser opens only when
                        // sendLogFile returns false.
                        if (false == mLogCollector.sendLogFile("support@feedback.example", subject, body, "Preface\nPreface line 2", mActivity.getExternalFilesDir(null).getPath() + File.separator + "my_app.log"))
                        {
                            // Fall back to a mail chooser when the log could not be sent directly.
                            // SEND carries the attachment; its SENDTO mailto selector keeps the
                            // choice to mail apps.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", "support@feedback.example", null)));
                            // EXTRA_EMAIL pre-fills the recipient, while the selector only limits
                            // which apps the chooser offers.
                            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                            // The fallback mail uses the same subject and body as the direct send,
                            // with the log file attached through the app's file provider.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider",
                                    new File(mActivity.getExternalFilesDir(null).getPath() + File.separator + "my_app.log")));
                            // Without this flag, the chosen mail app could not open the content
                            // URI returned by FileProvider.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                            // createChooser shows the app picker every time, even if a default
                            // mail app has been set.
                            mActivity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        LinearLayout linearLayout_About = (LinearLayout) view.findViewById(R.id.leftDrawer_linearLayout_About);
        linearLayout_About.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the web entries, this one has no network check and no drawer close.
                Intent intent = new Intent(mActivity, AboutActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // UserInfoActivity (request 18) may have stored a new nickname; it sets no result, so any
        // result code refreshes the two texts.
        if (requestCode == IntentDef.Update_Name)
        {
            // Both texts are re-read from preferences; the data intent and resultCode are not
            // consulted.
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mActivity);
            ((TextView) getView().findViewById(R.id.leftDrawer_textView_Email)).setText(sharedPreferencesManager.GetUserAccount());
            ((TextView) getView().findViewById(R.id.leftDrawer_textView_AccountName)).setText(sharedPreferencesManager.GetNickname());
        }
    }
}
