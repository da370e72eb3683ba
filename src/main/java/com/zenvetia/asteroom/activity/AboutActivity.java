/*
 * Shows the build version text from DateTimeUtil.getBuildVersion in tv_version and closes itself
 * from the back view; it keeps no state of its own.
 */
package com.zenvetia.asteroom.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.util.DateTimeUtil;

/**
 * Shows the app's name and its build version (versionName_yyyyMMdd).
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.tv_version)).setText(DateTimeUtil.getBuildVersion(this));

        // The back view only finishes this activity, returning to whichever screen started it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
