/*
 * Runs the registration screen. A tap on register checks the account, password and name fields and
 * the network, then asks SafetyNet for a reCAPTCHA token. A non-empty token is stored in the
 * static recap before RegisterTask starts, so the task always finds it set. RegisterTask sends the
 * three field values, the token and "1" through the Retrofit call on a worker thread. Back on the
 * main thread, it turns the reply's error_code into a toast or, for "0", a move to MainActivity.
 * The back button and the hardware back key both open MainActivity and close this screen.
 */
package com.zenvetia.asteroom.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.def.AppDef;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.model.UserModel;
import com.zenvetia.asteroom.retrofit.result.UserResult;
import com.zenvetia.asteroom.util.NetworkUtil;

import java.io.IOException;

import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = AppDef.LOG_TAG + "/Register";

    private EditText account;
    private EditText password;
    private EditText name;
    /**
     * Whether the password is shown in clear text. It starts false to match the masked input type
     * that onCreate sets, and each tap on iv_view flips it together with the icon and the input
     * type.
     */
    private boolean viewPassword = false;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Static, so the token is shared by all instances; recap is set in onSuccess and then read by
     * RegisterTask on its worker thread.
     */
    private static String recap;
    /**
     * True while a reCAPTCHA request is pending, so further taps on register do not start a second
     * verification. Per instance: a new instance of the screen never waits on listeners that were
     * dropped with an old one.
     */
    private boolean verifying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
        // needed for setStatusBarColor below to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status));

        setContentView(R.layout.activity_register);

        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
        name = (EditText) findViewById(R.id.name);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.tv_pdf).setOnClickListener(this);

        findViewById(R.id.iv_view).setOnClickListener(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Sends one registration request. An AsyncTask can run only once, so each successful
     * verification creates a new instance.
     */
    private class RegisterTask extends AsyncTask<String, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes these writes
         * visible to the main thread. gotResponse stays false when the call throws.
         */
        boolean gotResponse = false;
        Response<UserResult> response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... param) {
            try {
                // The field texts are read here, on the worker thread when the task runs, not at
                // the tap, so edits made while verification was pending are what gets sent.
                // execute() blocks until the server answers or an IOException is thrown.
                response = RestfulClient.GetUser().RegisterUser(
                        getString(R.string.lang_code),
                        new UserModel(
                                account.getText().toString(),
                                password.getText().toString(),
                                name.getText().toString(),recap,"1"
                        )
                ).execute();

                gotResponse = true;
            } catch (IOException e) {
                gotResponse = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void s) {

            // gotResponse is tested first so response is never touched after the call threw.
            if (gotResponse && response.isSuccessful()) {
                // error_code is compared as a string. A code not listed here, such as "8", matches
                // no case, so no message is shown.
                switch (response.body().getError_code()) {
                    // Only "0" leaves the screen: it shows the server message, opens MainActivity
                    // and finishes this activity.
                    case "0":
                        Toast.makeText(RegisterActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                        break;

                    // These codes, and "7" below, only show the server's message and keep the form
                    // filled so the user can try again.
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                    case "6":
                    case "9999":
                        Toast.makeText(RegisterActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case "7":
                        Toast.makeText(RegisterActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        break;

                }
            } else {
                // Reached both when the call threw (gotResponse false) and when the HTTP status
                // was not successful; in either case the body is not read.
                Toast.makeText(RegisterActivity.this, R.string.Com_connect_error, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_view:
                // Each branch sets the icon and the input type, then flips viewPassword, so the
                // three stay in step.
                if (viewPassword){
                    findViewById(R.id.iv_view).setBackground(getResources().getDrawable(R.drawable.selector_view_password_off));
                    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    viewPassword = !viewPassword;
                }else {
                    findViewById(R.id.iv_view).setBackground(getResources().getDrawable(R.drawable.selector_view_password_on));
                    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    viewPassword = !viewPassword;
                }
                break;
            case R.id.tv_pdf:
                Intent pdfIntent = new Intent(RegisterActivity.this, PdfViewer.class);
                startActivity(pdfIntent);
                break;
            case R.id.back:
                Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
                break;
            case R.id.register:
                // The checks run in order (account, then password, then name) and stop at the
                // first failure, so only one toast shows per tap.
                if (account.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, R.string.Com_email_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, R.string.Com_password_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, R.string.Com_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A name of only spaces, like "   ", passes the empty check above but trims to "",
                // so it gets its own message.
                if (name.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, R.string.Com_update_user_name_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no connection the tap does nothing and verifying stays false.
                if (!verifying) {
                    if (NetworkUtil.isConnected(this)) {
                        verifying = true;
                        // Listeners passed together with this activity are removed when it stops,
                        // so a reply that arrives after that reaches neither of them.
                        SafetyNet.getClient(this).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                                .addOnSuccessListener(this,
                                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                            @Override
                                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                                // An empty token starts no task, but verifying is
                                                // still reset below so the user can tap again.
                                                if (!response.getTokenResult().isEmpty()) {
                                                    recap = response.getTokenResult();
                                                    // SERIAL_EXECUTOR runs tasks one after another, so
                                                    // requests from separate taps never run at the same
                                                    // time.
                                                    new RegisterTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                                }
                                                verifying = false;
                                            }
                                        })
                                .addOnFailureListener(this, new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Failures only log the status code or the message and
                                        // show no toast. Resetting verifying below lets another
                                        // tap retry.
                                        if (e instanceof ApiException) {
                                            // An error occurred when communicating with the
                                            // reCAPTCHA service. Refer to the status code to
                                            // handle the error appropriately.
                                            ApiException apiException = (ApiException) e;
                                            int statusCode = apiException.getStatusCode();
                                            Log.d(TAG, "Error message: " +
                                                    CommonStatusCodes.getStatusCodeString(statusCode));
                                        } else {
                                            // A different, unknown type of error occurred.
                                            Log.d(TAG, "Unknown type of error: " + e.getMessage());
                                        }
                                        verifying = false;
                                    }
                                });
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by the default finish: it opens MainActivity first, and
        // returning true keeps the system from handling the key as well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
