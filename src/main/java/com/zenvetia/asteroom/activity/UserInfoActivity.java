/*
 * Shows and edits the signed-in user's account screen: it loads profile data from the server,
 * caches it in SharedPreferencesManager, and fills the nickname, membership, storage, expiry and
 * subscription views. GetUserData fetches and renders the profile. SetUserData sends either a
 * nickname change or a 16-character activation code, and after a successful activation it starts a
 * GetUserData refresh. Both tasks run on AsyncTask.SERIAL_EXECUTOR, so queued requests run one
 * after another, and each shows and hides the shared progressBar. The subscribe button sets
 * intoPay, so onResume reloads the profile once the user comes back from the pricing page.
 */
package com.zenvetia.asteroom.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.model.SetUserDataModel;
import com.zenvetia.asteroom.retrofit.result.SetUserDataResult;
import com.zenvetia.asteroom.retrofit.result.UserDataResult;
import com.zenvetia.asteroom.util.NetworkUtil;
import com.zenvetia.asteroom.util.TimeConverterUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class UserInfoActivity extends AppCompatActivity
{
    /**
     * Set only when the pricing page is opened; onResume clears it and refetches once, so ordinary
     * resumes do not trigger a network call.
     */
    private boolean intoPay = false;
    private ProgressBar progressBar;

    private SharedPreferencesManager sharedPreferencesManager;

    private EditText name;
    private TextView status;
    private EditText code;
    private TextView usedSpace;
    private TextView expireTime;
    private TextView sub;

    private Button start;
    private Button subscribe;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing the translucent flag and asking the window to draw system bar backgrounds is
        // needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status));
        setContentView(R.layout.activity_user_info);

        progressBar = this.findViewById(R.id.progressBar3);

        name = this.findViewById(R.id.et_title);
        status = this.findViewById(R.id.tv_status);
        code = this.findViewById(R.id.tv_code);
        usedSpace = this.findViewById(R.id.tv_used_space);
        expireTime = this.findViewById(R.id.tv_expire_time);
        sub = this.findViewById(R.id.tv_sub);

        start = this.findViewById(R.id.bt_start);
        subscribe = this.findViewById(R.id.bt_subscribe);

        sharedPreferencesManager = new SharedPreferencesManager(this);

        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Without a connection there is nothing to show, so the screen closes right away instead
        // of staying empty.
        if(NetworkUtil.isConnected(UserInfoActivity.this))
        {
            new GetUserData(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        else
        {
            progressBar.setVisibility(View.INVISIBLE);
            finish();
        }

        this.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A blank or whitespace-only nickname is rejected; for example "   " trims to ""
                // and only shows the failure toast.
                if(name.getText().toString().trim().equals(""))
                {
                    Toast.makeText(UserInfoActivity.this, R.string.Com_update_user_name_fail, Toast.LENGTH_SHORT).show();
                }

                else if(!name.getText().toString().equals(sharedPreferencesManager.GetNickname()) && NetworkUtil.isConnected(UserInfoActivity.this))
                {
                    // Runs only when the text differs from the cached nickname and the device is
                    // online, so saving an unchanged name sends nothing. The empty-string argument
                    // tells SetUserData this is a nickname update rather than an activation.
                    new SetUserData(UserInfoActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
                }
            }
        });

        start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A code of exactly 16 characters is sent for activation when online; a shorter
                // code gets the length toast instead.
                if(code.getText().toString().length() == 16 && NetworkUtil.isConnected(UserInfoActivity.this))
                {
                    new SetUserData(UserInfoActivity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, code.getText().toString());
                }

                else if(code.getText().toString().length() < 16)
                {
                    Toast.makeText(UserInfoActivity.this, R.string.Com_code_length_not_enough, Toast.LENGTH_SHORT).show();
                }
            }
        });

        subscribe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(NetworkUtil.isConnected(UserInfoActivity.this))
                {
                    // Set before leaving the screen so that onResume reloads the profile, picking
                    // up any subscription change made on the pricing page.
                    intoPay = true;

                    // Global.PAY_WEBVIEW chooses between the in-app SampleWebViewActivity,
                    // configured through the shared Global fields, and a Chrome Custom Tab.
                    if(Global.PAY_WEBVIEW)
                    {
                        Global.Payment = true;
                        // The URL carries the stored token with its first seven characters
                        // dropped, while the API calls send the token whole. A stored token
                        // shorter than seven characters makes substring throw
                        // StringIndexOutOfBoundsException.
                        Global.WebViewURL = Global.baseUrl + getResources().getString(R.string.lang_code) + "/MobilePricing?jwt_token=" +
                                sharedPreferencesManager.GetToken().substring(7);

                        Global.ShowExit = true;

                        Intent intent = new Intent(UserInfoActivity.this, SampleWebViewActivity.class);
                        startActivity(intent);
                    }

                    else
                    {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        CustomTabsIntent customTabsIntent = builder.build();

                        builder.setToolbarColor(getResources().getColor(R.color.status));
                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_back_n));
                        customTabsIntent.launchUrl(UserInfoActivity.this, Uri.parse(Global.baseUrl + getResources().getString(R.string.lang_code) + "/MobilePricing?jwt_token=" +
                                sharedPreferencesManager.GetToken().substring(7)));
                    }
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only the return from the pricing page triggers a reload; the flag is reset first so
        // later resumes skip it.
        if(intoPay)
        {
            intoPay = false;

            if(NetworkUtil.isConnected(UserInfoActivity.this))
            {
                new GetUserData(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }

            else
            {
                // Offline on return, the screen closes rather than showing stale membership data.
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity and consumes the event; other keys go to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the user's profile in the background and applies it to the views and preferences. It
     * returns -1 on an IOException and 0 otherwise. onPostExecute reads the activity through the
     * weak reference and does nothing if it is gone or finishing.
     */
    private class GetUserData extends AsyncTask<String, Void, Integer>
    {
        private final WeakReference<UserInfoActivity> weakActivity;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * result visible on the UI thread.
         */
        private Response<UserDataResult> resultResponse;

        GetUserData(UserInfoActivity activity)
        {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // Uses the cached user id and token, so the stored login data must already be present
            // when the screen opens.
            Call<UserDataResult> getUserData = RestfulClient.GetUser().GetUserData(weakActivity.get().getString(R.string.lang_code), sharedPreferencesManager.GetId(), sharedPreferencesManager.GetToken());

            try
            {
                resultResponse = getUserData.execute();
            }

            catch (IOException e)
            {
                // Only transport failures land here. An HTTP error status still returns 0, because
                // execute returns a Response for any status.
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            final UserInfoActivity activity = weakActivity.get();

            // Guards all UI work below against a destroyed or closing activity.
            if(activity == null || activity.isFinishing())
            {
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);

            switch(result)
            {
                case -1:
                    Toast.makeText(activity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();

                    activity.finish();

                    break;

                case 0:
                    // isSuccessful covers 2xx statuses; the body's error_code of "0" then marks
                    // success at the application level.
                    if(resultResponse.isSuccessful())
                    {
                        switch(resultResponse.body().getError_code())
                        {
                            case "0":
                                // Caches every profile field, including the nickname that the save
                                // button compares against to decide whether anything changed.
                                sharedPreferencesManager.SetUserStatus(resultResponse.body().getData().getAcctStatus());
                                sharedPreferencesManager.SetNickname(resultResponse.body().getData().getNickname());
                                sharedPreferencesManager.SetRoleType(resultResponse.body().getData().getRoleType());
                                sharedPreferencesManager.SetExpiredTime(resultResponse.body().getData().getExpiredTime());
                                sharedPreferencesManager.SetUserAccount(resultResponse.body().getData().getUserAccount());
                                sharedPreferencesManager.SetIsActive(resultResponse.body().getData().isIsPeriodActive());

                                // Clears the code field, so after a successful activation the used
                                // code is no longer shown.
                                code.setText("");
                                name.setText(resultResponse.body().getData().getNickname());

                                // Maps role codes to a label; a role outside "0", "1", "2" and "9"
                                // leaves the previous status text.
                                switch(resultResponse.body().getData().getRoleType())
                                {
                                    case "0":
                                        status.setText(activity.getResources().getString(R.string.Com_basic_member));
                                        break;

                                    case "1":
                                        status.setText(activity.getResources().getString(R.string.Com_paid_member));
                                        break;

                                    case "2":
                                        status.setText(activity.getResources().getString(R.string.Com_enterprise_member));
                                        break;

                                    case "9":
                                        status.setText(activity.getResources().getString(R.string.Com_admin));
                                        break;
                                }

                                // Roles "0" and "1" get the activation code, start and subscribe
                                // controls. Roles "2" and "9" have these hidden along with the
                                // subscription rows. Any other role leaves visibility unchanged.
                                switch(resultResponse.body().getData().getRoleType())
                                {
                                    case "0":
                                    case "1":
                                        start.setVisibility(View.VISIBLE);
                                        code.setVisibility(View.VISIBLE);
                                        subscribe.setVisibility(View.VISIBLE);

                                        activity.findViewById(R.id.view6).setVisibility(View.VISIBLE);
                                        activity.findViewById(R.id.textView9).setVisibility(View.VISIBLE);

                                        break;

                                    case "2":
                                    case "9":
                                        start.setVisibility(View.GONE);
                                        code.setVisibility(View.GONE);
                                        subscribe.setVisibility(View.GONE);

                                        activity.findViewById(R.id.view6).setVisibility(View.GONE);
                                        activity.findViewById(R.id.textView9).setVisibility(View.GONE);
                                        sub.setVisibility(View.GONE);
                                        activity.findViewById(R.id.view7).setVisibility(View.GONE);
                                        activity.findViewById(R.id.textView10).setVisibility(View.GONE);
                                        break;
                                }

                                // Sizes are in bytes, and 1073741824 is 1024³. The package size
                                // picks GB or MB for the total, and the used size picks the unit
                                // for the used part. Example: package 5368709120 and used
                                // 536870912 give "512.00MB/5.0GB (10.00%)"; package 524288000 and
                                // used 104857600 give "100.00MB/500MB (20.00%)". The trailing "%)"
                                // is appended after String.format, so no %% escape is needed.
                                int usedSize = resultResponse.body().getData().getUsedSize();
                                long packageSize = resultResponse.body().getData().getPackageSize();

                                if(packageSize >= 1073741824L)// GB
                                {
                                    if(usedSize >= 1073741824)// GB
                                    {
                                        usedSpace.setText(String.format("%.2fGB/%.1fGB (%.2f", (float) usedSize / 1024.0 / 1024.0 / 1024.0, (float) packageSize / 1024.0 / 1024.0 / 1024.0,
                                                ((float) usedSize / (float) packageSize) * 100.0) + "%)");
                                    }

                                    else// MB
                                    {
                                        usedSpace.setText(String.format("%.2fMB/%.1fGB (%.2f", usedSize / 1024.0 / 1024.0, (float) packageSize / 1024.0 / 1024.0 / 1024.0,
                                                (usedSize / (float) packageSize) * 100.0) + "%)");
                                    }
                                }

                                else// MB
                                {
                                    usedSpace.setText(String.format("%.2fMB/%dMB (%.2f", usedSize / 1024.0 / 1024.0, packageSize / 1024L / 1024L,
                                            ((float) usedSize / packageSize) * 100.0) + "%)");
                                }

                                // The server's UTC expiry string is converted to local time in a
                                // pattern without seconds.
                                expireTime.setText(TimeConverterUtil.utc2Local(resultResponse.body().getData().getExpiredTime(), TimeConverterUtil.UTCPattern, TimeConverterUtil.localPatternNoSec));

                                // Runs after the role switch, so an active period hides the
                                // subscribe button even for roles "0" and "1".
                                if(resultResponse.body().getData().isIsPeriodActive())
                                {
                                    sub.setText(activity.getResources().getString(R.string.Com_subscribed));

                                    subscribe.setVisibility(View.GONE);
                                }

                                else
                                {
                                    sub.setText(activity.getResources().getString(R.string.Com_unsubscribe));
                                }

                                break;

                            // A non-zero error_code shows the server's message and closes the
                            // screen.
                            default:
                                Toast.makeText(activity, resultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();

                                activity.finish();

                                break;
                        }
                    }

                    else
                    {
                        // HTTP error statuses are passed to NetworkUtil with their code, then the
                        // screen closes.
                        NetworkUtil.checkNetworkError(activity, resultResponse.code(), true);

                        activity.finish();
                    }

                    break;
            }
        }
    }

    /**
     * Sends either a nickname change (empty argument) or an activation code to the server. It
     * reports success or the server's message, and refreshes the profile after an activation.
     * Unlike GetUserData, no failure here closes the screen.
     */
    private class SetUserData extends AsyncTask<String, Void, Integer>
    {
        private final WeakReference<UserInfoActivity> weakActivity;
        private Response<SetUserDataResult> resultResponse;
        /**
         * Kept so that onPostExecute can tell an activation from a nickname save.
         */
        private String code;

        SetUserData(UserInfoActivity activity)
        {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(weakActivity.get());
            code = params[0];
            Call<SetUserDataResult> getUserData;

            // An empty code means a nickname update; otherwise the code is sent for activation
            if(params[0].equals(""))
            {
                // Nickname update: the code slot of the model is null and the field's current text
                // is sent.
                getUserData = RestfulClient.GetUser().SetUserData(weakActivity.get().getString(R.string.lang_code), preferencesManager.GetId(), preferencesManager.GetToken(),
                        new SetUserDataModel(null, name.getText().toString()));
            }

            else
            {
                // Activation: only the code is sent and the nickname slot is null.
                getUserData = RestfulClient.GetUser().SetUserData(weakActivity.get().getString(R.string.lang_code), preferencesManager.GetId(), preferencesManager.GetToken(),
                        new SetUserDataModel(params[0], null));
            }

            try
            {
                resultResponse = getUserData.execute();
            }

            catch (IOException e)
            {
                // Transport failure; onPostExecute turns this into a toast and keeps the screen
                // open.
                return -1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            final UserInfoActivity activity = weakActivity.get();

            if(activity == null || activity.isFinishing())
            {
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);

            switch(result)
            {
                case -1:
                    Toast.makeText(activity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();

                    break;

                case 0:
                    if(resultResponse.isSuccessful())
                    {
                        switch(resultResponse.body().getError_code())
                        {
                            case "0":
                                // Every successful response stores the field's text as the
                                // nickname. During an activation the field still holds the loaded
                                // nickname unless the user edited it.
                                sharedPreferencesManager.SetNickname(name.getText().toString());

                                if(!code.equals(""))
                                {
                                    Toast.makeText(activity, R.string.Com_activated_successfully, Toast.LENGTH_SHORT).show();

                                    // Reloads the profile so the new role, expiry and storage
                                    // show. The serial executor runs it after this task has
                                    // finished.
                                    new GetUserData(activity).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                }

                                else
                                {
                                    Toast.makeText(activity, R.string.Com_saved_successfully, Toast.LENGTH_SHORT).show();
                                }

                                break;

                            default:
                                // A server-side rejection, such as an invalid code, only shows the
                                // server's message; the entered text stays for correction.
                                Toast.makeText(activity, resultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();

                                break;
                        }
                    }

                    else
                    {
                        // HTTP error statuses are reported through NetworkUtil, but the screen
                        // stays open, unlike in GetUserData.
                        NetworkUtil.checkNetworkError(activity, resultResponse.code(), true);
                    }

                    break;
            }
        }
    }
}
