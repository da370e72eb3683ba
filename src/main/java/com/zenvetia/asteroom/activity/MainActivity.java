/*
 * Decides at launch between the main page and a login form, and runs the account requests the form
 * offers. onCreate first loads the stored base URL into Global.baseUrl and RestfulClient, so every
 * later request goes to that server. With no stored token it shows the form. The login button
 * posts a JwtModel, and on an OK error code login writes the session into SharedPreferencesManager
 * before moving on. An unconfirmed account leads to offerResend's dialog, and the forget link
 * sends ForgetPassword for the typed email; each request runs through CallTask, whose onResult
 * gets the parsed body.
 */
package com.zenvetia.asteroom.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.enums.ErrorCodesEnum;
import com.zenvetia.asteroom.retrofit.enums.GrantTypeEnum;
import com.zenvetia.asteroom.retrofit.model.JwtModel;
import com.zenvetia.asteroom.retrofit.result.ForgetPasswordResult;
import com.zenvetia.asteroom.retrofit.result.JwtResult;
import com.zenvetia.asteroom.retrofit.result.ResendConfirmEmailResult;
import com.zenvetia.asteroom.util.CallTask;
import com.zenvetia.asteroom.util.NetworkUtil;


/**
 * Launcher: applies the stored server address, goes on to MainPageActivity when a token is
 * stored, else shows the login form.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferencesManager sharedPreferencesManager;
    private EditText account;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesManager = new SharedPreferencesManager(this);
        // This must run before any RestfulClient call below, so the Jwt and account requests use
        // the stored server address.
        Global.baseUrl = sharedPreferencesManager.GetBaseUrl();
        RestfulClient.SetBaseUrl(Global.baseUrl);

        // A non-empty stored token counts as logged in. The form is then never inflated, so
        // account and password stay null and no click listener is set.
        if (!sharedPreferencesManager.GetToken().isEmpty()) {
            startActivity(new Intent(this, MainPageActivity.class));
            // Finishing removes this launcher, so back from MainPageActivity does not come back to
            // it.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final String user = account.getText().toString();
        switch (view.getId()) {
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.tv_forget:
                if (user.equals("")) {
                    Toast.makeText(this, R.string.Com_email_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else if (NetworkUtil.isConnected(this)) {
                    new CallTask<ForgetPasswordResult>(this, RestfulClient.GetAccount().ForgetPassword(getString(R.string.lang_code), user)) {
                        @Override
                        protected void onResult(ForgetPasswordResult body) {
                            Toast.makeText(MainActivity.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }.execute();
                }
                break;
            case R.id.login:
                if (user.equals("")) {
                    Toast.makeText(this, R.string.Com_email_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.Com_password_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetworkUtil.isConnected(this)) {
                    return;
                }
                new CallTask<JwtResult>(this, RestfulClient.GetJwt().Jwt(getString(R.string.lang_code),
                        new JwtModel(GrantTypeEnum.General, null, user, password.getText().toString(), null, true))) {
                    @Override
                    protected void onResult(JwtResult body) {
                        // Error codes are compared with ErrorCodesEnum constants. Any code other
                        // than OK or AccountUnConfirm only shows the server's message and leaves
                        // the typed values in place.
                        if (body.getError_code().equals(ErrorCodesEnum.OK)) {
                            login(user, body.getData());
                        } else if (body.getError_code().equals(ErrorCodesEnum.AccountUnConfirm)) {
                            offerResend(user, body.getMessage());
                        } else {
                            Toast.makeText(MainActivity.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
                break;
        }
    }

    /**
     * Stores what MainPageActivity's RefreshToken stores, plus RoleType and Account.
     */
    private void login(String user, JwtResult.DataBean data) {
        JwtResult.DataBean.UserProfileBean profile = data.getUserProfile();
        sharedPreferencesManager.SetHadLogin(true);
        sharedPreferencesManager.SetUserStatus(profile.getAcctStatus());
        // The token is stored with its "Bearer " prefix and passed on as is to RestfulClient
        // calls. Code that needs the bare token strips those 7 characters, as NewProjectActivity
        // does.
        sharedPreferencesManager.SetToken("Bearer " + data.getAccess_token());
        sharedPreferencesManager.SetId(data.getUserId());
        sharedPreferencesManager.SetNickname(profile.getNickname());
        sharedPreferencesManager.SetJwtExpiresIn(data.getExpires_in());
        sharedPreferencesManager.SetExpiredTime(profile.getExpiredTime());
        sharedPreferencesManager.SetUserAccount(profile.getUserAccount());
        sharedPreferencesManager.SetIsActive(profile.isIsPeriodActive());
        sharedPreferencesManager.SetRoleType(profile.getRoleType());
        // This is the account as the user typed it, apart from the server's UserAccount stored
        // above.
        sharedPreferencesManager.SetAccount(user);
        // This runs only after every value is written, since the stored token is what onCreate
        // checks on the next launch.
        startActivity(new Intent(this, MainPageActivity.class));
        finish();
    }

    /**
     * The server's message becomes the dialog text and cancel just closes it. The positive button
     * sends ResendConfirmEmail for the same email, and only when connected.
     */
    private void offerResend(final String user, String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(R.string.Com_cancel, null)
                .setPositiveButton(R.string.login_resend_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkUtil.isConnected(MainActivity.this)) {
                            new CallTask<ResendConfirmEmailResult>(MainActivity.this, RestfulClient.GetAccount().ResendConfirmEmail(getString(R.string.lang_code), user)) {
                                @Override
                                protected void onResult(ResendConfirmEmailResult body) {
                                    Toast.makeText(MainActivity.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }.execute();
                        }
                    }
                })
                .show();
    }
}
