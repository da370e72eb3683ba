/*
 * Runs one form for two jobs, fixed in onCreate by the "project" extra kept in mEdit: creating a
 * project, or editing the one in Global.ProjectIdNow. The location travels through the Global
 * fields Latitude, Longitude and Address rather than through intents. onCreate clears them, the
 * map screen or the loaded project fills them, showLocation prints them and save reads them. save
 * sends UpdateProject or NewProject through CallTask, and both replies meet in saved, which sets
 * the result and closes the screen. A value of -1 in both coordinates means no location is chosen.
 */
package com.zenvetia.asteroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.def.IntentDef;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.model.NewProjectModel;
import com.zenvetia.asteroom.retrofit.model.UpdateProjectModel;
import com.zenvetia.asteroom.retrofit.result.BaseResult;
import com.zenvetia.asteroom.retrofit.result.GetProjectResult;
import com.zenvetia.asteroom.retrofit.result.NewProjectResult;
import com.zenvetia.asteroom.retrofit.result.UpdateResult;
import com.zenvetia.asteroom.util.CallTask;
import com.zenvetia.asteroom.util.NetworkUtil;


/**
 * New-project form (name, description, location), or with extra "project" = true the same form
 * for Global.ProjectIdNow. The result always holds IntentDef.NewProject.ADD_PROJECT: true once the
 * project was saved. A created project is left in Global.WebViewURL (its editor) and
 * Global.ProjectIdNow. While the first-run tip is unseen, a new project goes through
 * TipAddProjectActivity instead, whose tour creates a sample project, and its answer is returned.
 */
public class NewProjectActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText name;
    private EditText description;
    private TextView location;
    private boolean mEdit;
    private SharedPreferencesManager sharedPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferencesManager = new SharedPreferencesManager(this);
        // getExtras is null when the caller put no extras at all, and that counts as create mode.
        mEdit = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("project");
        // Back or the back button leave "not added".
        returnResult(false, false);
        // No location until one is chosen here (ProjectFragment's create button does not reset it).
        Global.Latitude = -1;
        Global.Longitude = -1;
        Global.Address = null;

        // GetTip returning false means the tip is still unseen, and edit mode never shows it. On
        // this path the layout is never inflated, so the views stay null and only onActivityResult
        // does any work.
        if (!mEdit && !sharedPreferencesManager.GetTip()) {
            startActivityForResult(new Intent(this, TipAddProjectActivity.class), IntentDef.TIP_TO_ADD_PROJECT);
            return;
        }

        setContentView(R.layout.activity_new_project);
        name = (EditText) findViewById(R.id.et_name);
        description = (EditText) findViewById(R.id.et_description);
        location = (TextView) findViewById(R.id.tv_location);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.bt_location).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);

        // Edit mode loads the current values only when connected. Otherwise the fields start
        // empty.
        if (mEdit && NetworkUtil.isConnected(this)) {
            new CallTask<GetProjectResult>(this, RestfulClient.GetProject().GetProject(getString(R.string.lang_code),
                    Global.ProjectIdNow, sharedPreferencesManager.GetToken())) {
                @Override
                protected void onResult(GetProjectResult body) {
                    // The project requests report success as the string "0", not through
                    // ErrorCodesEnum.
                    if (body.getError_code().equals("0")) {
                        // The stored fields, kept for UpdateProject unless changed here.
                        name.setText(body.getData().getName());
                        description.setText(body.getData().getDescription());
                        Global.Address = body.getData().getAddress();
                        // A project without coordinates has a null latitude. The -1 markers from
                        // onCreate then stay, so showLocation falls back to the address or to
                        // empty text.
                        if (body.getData().getLatitude() != null) {
                            Global.Latitude = body.getData().getLatitude();
                            Global.Longitude = body.getData().getLongitude();
                        }
                        showLocation();
                    } else {
                        Toast.makeText(NewProjectActivity.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * The result is always RESULT_OK; only the ADD_PROJECT flag tells the caller whether a project
     * was saved. finish is false only for the default answer set in onCreate, and later calls
     * overwrite it.
     */
    private void returnResult(boolean added, boolean finish) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IntentDef.NewProject.ADD_PROJECT, added);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        if (finish) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_location:
                // SampleWebViewActivity's location mode: its OK button leaves the page's lat, lng and
                // address query values in Global.Latitude/Longitude/Address, its cancel -1/null.
                Global.GetLocation = true;
                Global.ShowExit = true;
                Global.WebViewURL = Global.baseUrl + getString(R.string.lang_code) + "/map";
                startActivityForResult(new Intent(this, SampleWebViewActivity.class), IntentDef.GOOGLE_MAP);
                break;
            case R.id.bt_save:
                // Name is the only required field; description and location may stay empty.
                if (name.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.Com_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (NetworkUtil.isConnected(this)) {
                    save();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, because the map screen's answer is already in the Global
        // fields, so only the label is redrawn.
        if (requestCode == IntentDef.GOOGLE_MAP) {
            showLocation();
        } else if (requestCode == IntentDef.TIP_TO_ADD_PROJECT) {
            returnResult(data != null && data.getExtras() != null
                    && data.getExtras().getBoolean(IntentDef.NewProject.ADD_PROJECT), true);
        }
    }

    /**
     * The address takes priority over coordinates. Coordinates show when either differs from -1;
     * for example, 1.5 and 2.25 give "1.5, 2.25". Otherwise any older text is cleared.
     */
    private void showLocation() {
        if (Global.Address != null) {
            location.setText(Global.Address);
        } else if (Global.Latitude != -1 || Global.Longitude != -1) {
            location.setText(Global.Latitude + ", " + Global.Longitude);
        } else {
            location.setText("");
        }
    }

    private void save() {
        // Empty or unchosen values go as null, which the server leaves unchanged.
        String text = description.getText().toString().equals("") ? null : description.getText().toString();
        // located holds when either coordinate differs from -1, and then both are sent as strings.
        boolean located = Global.Latitude != -1 || Global.Longitude != -1;
        String latitude = located ? String.valueOf(Global.Latitude) : null;
        String longitude = located ? String.valueOf(Global.Longitude) : null;
        String lang = getString(R.string.lang_code);
        String token = sharedPreferencesManager.GetToken();
        // The three nulls after the description are model fields this form has no input for.
        if (mEdit) {
            new CallTask<UpdateResult>(this, RestfulClient.GetProject().UpdateProject(lang, Global.ProjectIdNow, token,
                    new UpdateProjectModel(name.getText().toString(), text, null, null, null, Global.Address, latitude, longitude))) {
                @Override
                protected void onResult(UpdateResult body) {
                    saved(body);
                }
            }.execute();
        } else {
            new CallTask<NewProjectResult>(this, RestfulClient.GetProject().NewProject(lang, token,
                    new NewProjectModel(name.getText().toString(), text, false, null, Global.Address, latitude, longitude))) {
                @Override
                protected void onResult(NewProjectResult body) {
                    saved(body);
                }
            }.execute();
        }
    }

    /**
     * Both requests use this through the shared BaseResult type. On an error it shows the message
     * and leaves the form open for another try. The cast to NewProjectResult is reached only in
     * create mode, where the body came from NewProject.
     */
    private void saved(BaseResult<?> body) {
        if (!body.getError_code().equals("0")) {
            Toast.makeText(this, body.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mEdit) {
            // The same editor URL MainPageActivity builds as a row's editUrl.
            Global.ProjectIdNow = ((NewProjectResult) body).getData().getId();
            // substring(7) drops the "Bearer " prefix that MainActivity stores, so the page gets
            // the bare token; for example, "Bearer abc" becomes "abc".
            Global.WebViewURL = Global.baseUrl + "editor/panoeditormobile.html?" + "projectid=" + Global.ProjectIdNow + "&jwt_token=" + sharedPreferencesManager.GetToken().substring(7) + "&lang=" + getString(R.string.lang_code);
            Global.ShowExit = false;
        }
        returnResult(true, true);
    }
}
