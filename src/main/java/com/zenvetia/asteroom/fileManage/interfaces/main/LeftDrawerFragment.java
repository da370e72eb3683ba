/*
 * Builds the side drawer menu. Each entry either closes the host activity, opens a screen, or
 * sends feedback. The web pages open only when NetworkUtil reports a connection. onAttach stores
 * the host activity, and onCreateView inflates the layout. init then looks up the views and
 * initClick wires their listeners, so init must run first. Feedback collects logs on a background
 * thread with LogCollector. Back on the UI thread it tries a direct send of the log file, and if
 * that fails it falls back to an email chooser.
 */
package com.zenvetia.asteroom.fileManage.interfaces.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.activity.AboutActivity;
import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.PdfViewer;
import com.zenvetia.asteroom.activity.SampleWebViewActivity;
import com.zenvetia.asteroom.util.DateTimeUtil;
import com.zenvetia.asteroom.util.LogCollector;
import com.zenvetia.asteroom.util.LogUtil;
import com.zenvetia.asteroom.util.NetworkUtil;

import java.io.File;

public class LeftDrawerFragment extends Fragment
{
    /**
     * Captured in onAttach and used by every listener for context, strings and starting
     * activities, so it stays null until the fragment is attached.
     */
    private Activity mActivity = null;
    private Button mLoginBT = null;
    private LinearLayout mExampleLL = null;
    private LinearLayout mInstructionsLL = null;
    private LinearLayout mOfficialLL = null;
    private LinearLayout mFeedbackLL = null;
    private LinearLayout mAboutLL = null;

    /**
     * Kept public and empty because the framework re-creates fragments through the no-argument
     * constructor.
     */
    public LeftDrawerFragment()
    {

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_cardholder_leftdrawer, container, false);
        init(rootView);
        // initClick dereferences the views found by init, so swapping these calls would throw a
        // NullPointerException.
        initClick();

        return rootView;
    }

    private void init(final View rootView)
    {
        mLoginBT = (Button) rootView.findViewById(R.id.button_login);
        mExampleLL = (LinearLayout) rootView.findViewById(R.id.linearLayout_example);
        mInstructionsLL = (LinearLayout) rootView.findViewById(R.id.linearLayout_instructions);
        mOfficialLL = (LinearLayout) rootView.findViewById(R.id.linearLayout_official);
        mFeedbackLL = (LinearLayout) rootView.findViewById(R.id.linearLayout_feedback);
        mAboutLL = (LinearLayout) rootView.findViewById(R.id.linearLayout_about);
    }

    private void initClick()
    {
        mLoginBT.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Instead of opening a login screen, this finishes the host activity, which
                // returns the user to whatever is beneath it in the back stack.
                mActivity.finish();
            }
        });

        mExampleLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When offline the tap is ignored and no message is shown.
                if (NetworkUtil.isConnected(mActivity)) {
                    // The URL and exit flag go through static fields on Global rather than Intent
                    // extras, so they are assigned before the activity starts; for a lang_code of
                    // "en" this yields baseUrl + "en/example".
                    Global.WebViewURL = Global.baseUrl + mActivity.getString(R.string.lang_code) + "/example";
                    Global.ShowExit = true;
                    Intent intent = new Intent(mActivity, SampleWebViewActivity.class);
                    startActivity(intent);
                }
            }
        });

        mInstructionsLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivity, PdfViewer.class);
                startActivity(intent);
            }
        });

        mOfficialLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (NetworkUtil.isConnected(mActivity)) {
                    // Same pattern as the example entry, but pointing at the language root, for
                    // example baseUrl + "en/".
                    Global.WebViewURL = Global.baseUrl + mActivity.getString(R.string.lang_code) + "/";
                    Global.ShowExit = true;
                    Intent intent = new Intent(mActivity, SampleWebViewActivity.class);
                    startActivity(intent);
                }
            }
        });

        mFeedbackLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new task is created on every tap, so repeated taps run separate collections in
                // parallel on the thread pool executor.
                new AsyncTask<Void, Void, Boolean>()
                {
                    // Built when the task object is created on the UI thread, before
                    // doInBackground runs, and shared by the background and post-execute steps.
                    private LogCollector mLogCollector = new LogCollector(mActivity);

                    @Override
                    protected void onPreExecute()
                    {

                    }

                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        return mLogCollector.collect();
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        // This runs on the UI thread after collection, and the send below happens
                        // whatever collect() returned. Resources and the chooser go through
                        // mActivity, since the fragment may have been detached by then.
                        String title = mActivity.getResources().getString(R.string.app_name);
                        // Subject format is app name, an underscore, the build version, a space,
                        // then the current date info.
                        String subject = title + "_" + DateTimeUtil.getBuildVersion(mActivity) + " " + DateTimeUtil.getNowDateInfo();
                        String desc = LogUtil.getFeedbackInfo(mActivity, mActivity.getResources().getString(R.string.Com_report));
                        boolean esendOK = mLogCollector.sendLogFile("feedback@mailhost.example", subject, desc, "Preface\nPreface line 2", mActivity.getExternalFilesDir(null).getPath() + File.separator + "my_app.log");
                        // Fall back to the user's mail app when the direct send fails
                        if (!esendOK) {
                            // SEND carries the attachment; its SENDTO mailto selector offers only
                            // mail apps. The chooser lets the user pick one, with the log file
                            // attached through the app's file provider and the same subject and body.
                            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sendIntent.setSelector(new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mailhost.example", null)));
                            sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mailhost.example"});
                            // The authority must match the FileProvider declared in the manifest,
                            // otherwise getUriForFile throws IllegalArgumentException.
                            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(mActivity.getExternalFilesDir(null).getPath()+File.separator+"my_app.log")));
                            // Lets the chosen mail app read the content URI without any storage
                            // permission of its own.
                            sendIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
                            mActivity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        });

        mAboutLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the about screen with no network check, unlike the web entries.
                Intent intent = new Intent(mActivity, AboutActivity.class);
                startActivity(intent);
            }
        });
    }
}
