/*
 * Shows a single tip over the view R.id.tip_add and, from that tip, opens a file picker. On the
 * first onResume it posts a task 50 ms later that builds a TipsManager with one TipsWindow and
 * plays it. The manager's Handler reacts to click_tips by opening MaterialActivity in multi-choose
 * mode for a result. onActivityResult passes ADD_PROJECT true or false back to the caller with
 * RESULT_OK, updates Global.WebViewURL with Global.nowId on success, and closes this screen.
 */
package com.zenvetia.asteroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.def.IntentDef;
import com.zenvetia.asteroom.fileManage.activities.MaterialActivity;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

public class TipAddProjectActivity extends Activity {
    /**
     * Makes onResume build the tip only once per instance. Returning from MaterialActivity resumes
     * this activity again, and without the flag the tip would be shown a second time.
     */
    private boolean isFirstTip = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status));

        setContentView(R.layout.activity_add_project_tip);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstTip) {
            isFirstTip = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Messages whose what equals R.id.click_tips open the file picker; any other
                    // what value is ignored.
                    TipsManager mTipsManager = new TipsManager(new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case R.id.click_tips:
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("PREVIEW_MODE", Define.PREVIEW_MODE.MULTI_CHOOSE_FILE);

                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(TipAddProjectActivity.this, MaterialActivity.class);
                                    // onActivityResult accepts the reply only when it comes back
                                    // with this request code.
                                    startActivityForResult(intent, Define.MATERIAL_ACTIVITY);
                                    break;
                                default:
                                    break;
                            }

                            super.handleMessage(msg);
                        }
                    });

                    // Parallel arrays: entry i of each one describes tip i. The loop runs over
                    // tipTitle.length, so all four arrays must have the same length.
                    String[] tipTitle = {""};
                    String[] tipBody = {getResources().getString(R.string.Tip_add_pano_step_four)};
                    FocusRegionType[] tipFocusRegionType = {FocusRegionType.CIRCLE};
                    int[] tipTargetId = {R.id.tip_add};

                    for (int i = 0; i < tipTitle.length; i++) {
                        TipsWindow window = new TipsWindow(TipAddProjectActivity.this);
                        window.setTitle(tipTitle[i]);
                        window.setDescription(tipBody[i]);
                        window.setMainTarget(new ViewTarget(tipTargetId[i], TipAddProjectActivity.this));
                        window.setMainTargetVisible(true);
                        window.setButtonDismiss(true);
                        window.setDrawType(tipFocusRegionType[i]);
                        mTipsManager.add(window);
                    }
                    mTipsManager.play();
                }
            }, 50);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data or no extras, nothing happens and this screen stays open.
        if (requestCode == Define.MATERIAL_ACTIVITY
                && data != null && data.getExtras() != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // getInt returns 0 when the key is missing, and any status other than SUCCESS reports
            // ADD_PROJECT false.
            int resultStatus = data.getExtras().getInt("MATERIAL_RESULT_STATUS");

            if (resultStatus == Define.MATERIAL_RESULT_STATUS.SUCCESS) {
                bundle.putBoolean(IntentDef.NewProject.ADD_PROJECT, true);
                // Appends looksceneid if the URL has none, else replaces its value and keeps the
                // rest: "...?looksceneid=7&a=1" with nowId "9" becomes "...?looksceneid=9&a=1".
                if (Uri.parse(Global.WebViewURL).getQueryParameter("looksceneid") == null && Global.nowId != null)
                    Global.WebViewURL += "&looksceneid=" + Global.nowId;
                else if (Global.nowId != null)
                    Global.WebViewURL = Global.WebViewURL.replaceFirst("looksceneid=[^&]*", "looksceneid=" + Global.nowId);
                // Cleared after every success, whether or not it was applied, so a later success
                // without a new id leaves the URL unchanged.
                Global.nowId = null;
            } else
                bundle.putBoolean(IntentDef.NewProject.ADD_PROJECT, false);

            intent.putExtras(bundle);
            // RESULT_OK is set in both cases; the caller tells success from failure by the
            // ADD_PROJECT flag.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
