/*
 * Each test logs an account in, drives the screens by clicking real view ids, and checks both what
 * is shown and what reached the PortalServer user record or the stored prefs. Background work is
 * awaited with waitFor on a visible result, such as a toast text or a started activity, rather
 * than on a timer. Drawer rows that act only after the drawer closes are run by advancing the main
 * looper clock instead. resetGlobals sets the static Global flags before each test, so every test
 * starts from the same values.
 */
package com.zenvetia.asteroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvetia.asteroom.activity.AboutActivity;
import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.MainActivity;
import com.zenvetia.asteroom.activity.MainPageActivity;
import com.zenvetia.asteroom.activity.SampleWebViewActivity;
import com.zenvetia.asteroom.activity.UserInfoActivity;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.enums.PlatformTypeEnum;
import com.zenvetia.asteroom.retrofit.model.UserModel;
import com.zenvetia.asteroom.util.DateTimeUtil;
import com.zenvetia.asteroom.util.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen, the main page's left drawer, About and the problem report. */
public class AccountTest extends ServerTestBase {
    @Before
    public void resetGlobals() {
        Global.PAY_WEBVIEW = false;
        Global.Payment = false;
        Global.ShowExit = true;
        Global.WebViewURL = "";
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the account screen from the drawer's account row and waits for its data. */
    private UserInfoActivity accountScreen(MainPageActivity page) throws Exception {
        page.findViewById(R.id.leftDrawer_linearLayout_AccountName).performClick();
        UserInfoActivity info = startNext(page, UserInfoActivity.class);
        // The account screen fills its fields from a background load; progressBar3 turning
        // INVISIBLE is taken as the sign that the load is done.
        waitFor(() -> info.findViewById(R.id.progressBar3).getVisibility() == View.INVISIBLE);
        return info;
    }

    /** Clicks a drawer row that acts 100 ms after closing the drawer. */
    private void clickDelayed(Activity a, int id) {
        a.findViewById(id).performClick();
        // Advances the paused main looper by exactly the 100 ms delay, so the delayed action runs
        // at once without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void accountScreenShowsTheServerDataAndSavesTheName() throws Exception {
        MainPageActivity page = loggedIn("ann@mail.example");
        PortalServer.User user = server.user("ann@mail.example");
        // 536870912 bytes used of 2147483648 is 512 MB of 2 GB, a quarter, which the screen shows
        // as "512.00MB/2.0GB (25.00%)".
        user.usedSize = 536870912L;
        user.packageSize = 2147483648L;
        // 1893553445000 ms since the epoch is this same UTC instant; the check below formats it
        // with the device's default zone, as the screen does.
        user.expiredTime = "2030-01-02T03:04:05";
        UserInfoActivity info = accountScreen(page);

        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("Ann", text(info, R.id.et_title));
        assertEquals(context.getString(R.string.Com_basic_member), text(info, R.id.tv_status));
        assertEquals("512.00MB/2.0GB (25.00%)", text(info, R.id.tv_used_space));
        assertEquals(local.format(new java.util.Date(1893553445000L)), text(info, R.id.tv_expire_time));

        ((TextView) info.findViewById(R.id.et_title)).setText("   ");
        // A name of only spaces is refused without a server call: the failure toast shows at once
        // and the server nickname stays "Ann".
        info.findViewById(R.id.bt_save).performClick();
        assertEquals(context.getString(R.string.Com_update_user_name_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", user.nickname);

        ((TextView) info.findViewById(R.id.et_title)).setText("Bea");
        info.findViewById(R.id.bt_save).performClick();
        // The save runs off the main thread, so the test waits for the success toast before it
        // reads the server record and the stored nickname.
        waitFor(() -> context.getString(R.string.Com_saved_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bea", user.nickname);
        assertEquals("Bea", prefs.GetNickname());

        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());
        // The account screen's result is handed to the page by hand; the page then shows the new
        // name in its drawer.
        shadowOf(page).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("Bea", text(page, R.id.leftDrawer_textView_AccountName));
    }

    @Test
    public void productCodeIsCheckedForLengthAndRefusedByTheServer() throws Exception {
        MainPageActivity page = loggedIn("ann@mail.example");
        UserInfoActivity info = accountScreen(page);
        TextView code = info.findViewById(R.id.tv_code);

        code.setText("ABCD-1234");
        // Nine characters including a dash are refused at once by the length check, so the toast
        // is read without waiting.
        info.findViewById(R.id.bt_start).performClick();
        assertEquals(context.getString(R.string.Com_code_length_not_enough), ShadowToast.getTextOfLatestToast());

        code.setText("ABCD1234EFGH5678");
        // Sixteen characters pass the length check and reach the server, whose refusal text is
        // toasted; the account keeps role "0", no active period and basic member status.
        info.findViewById(R.id.bt_start).performClick();
        waitFor(() -> "The product code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        PortalServer.User user = server.user("ann@mail.example");
        assertEquals("0", user.roleType);
        assertFalse(user.isPeriodActive);
        assertEquals(context.getString(R.string.Com_basic_member), text(info, R.id.tv_status));
    }

    @Test
    public void drawerShowsTheAccountAndOpensItsPages() throws Exception {
        MainPageActivity page = loggedIn("ann@mail.example");
        assertEquals("ann@mail.example", text(page, R.id.leftDrawer_textView_Email));
        assertEquals("Ann", text(page, R.id.leftDrawer_textView_AccountName));

        // Web rows open pages under the base URL plus the language code, for example Sample at
        // site followed by "/example".
        String site = Global.baseUrl + context.getString(R.string.lang_code);
        int[] rows = {R.id.leftDrawer_linearLayout_Sample, R.id.leftDrawer_linearLayout_Manual, R.id.leftDrawer_linearLayout_Homepage};
        String[] paths = {"/example", "/faq", "/"};
        // The three rows and paths are matched by index; each row must start
        // SampleWebViewActivity, whose WebView loads that path.
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            SampleWebViewActivity web = startNext(page, SampleWebViewActivity.class);
            assertEquals(site + paths[i], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }

        page.findViewById(R.id.leftDrawer_linearLayout_About).performClick();
        AboutActivity about = startNext(page, AboutActivity.class);
        assertEquals("1.0_" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date(1543976351492L)),
                text(about, R.id.tv_version));

        assertEquals(View.VISIBLE, page.findViewById(R.id.frame_subscribe).getVisibility());
        clickDelayed(page, R.id.leftDrawer_button_subscribe);
        Intent pricing = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pricing.getAction());
        // The stored token is cut after its "Bearer " prefix, so a stored "Bearer abc" opens the
        // pricing page with jwt_token=abc.
        assertEquals(site + "/MobilePricing?jwt_token=" + prefs.GetToken().substring("Bearer ".length()),
                pricing.getDataString());

        clickDelayed(page, R.id.leftDrawer_button_Logout);
        // Logout asks first; confirming must clear the stored token, finish the page and open the
        // launcher, which then shows its login form and starts nothing else.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.Com_whether_logout), ((TextView) confirm.findViewById(R.id.tv_info)).getText().toString());
        confirm.findViewById(R.id.frame_ok).performClick();
        assertEquals("", prefs.GetToken());
        assertTrue(page.isFinishing());
        MainActivity login = startNext(page, MainActivity.class);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
    }

    /** Logs in an account whose server record has the given role and paid period. */
    private MainPageActivity loggedInAs(String account, String role, boolean active) throws Exception {
        // Settling before launch lets that late profile write finish first, so it cannot land in
        // the prefs after this account has logged in.
        settle(); // the last account's page stores its own profile when its token refresh returns
        launch();
        // Registering through the REST client with the synchronous execute() makes the server
        // record exist before its role and period are set.
        RestfulClient.GetUser().RegisterUser("en-US",
                new UserModel(account, "secret1", "Ann", "token", PlatformTypeEnum.Android)).execute();
        server.user(account).roleType = role;
        server.user(account).isPeriodActive = active;
        prefs.SetToken(""); // logged out: the launcher shows its login form
        return loggedIn(account); // its own registration is refused: the account exists
    }

    @Test
    public void subscribeShowsOnlyWhileNoPeriodIsActiveForRolesZeroAndOne() throws Exception {
        assertEquals(View.VISIBLE, loggedInAs("a@mail.example", "1", false).findViewById(R.id.frame_subscribe).getVisibility());
        assertEquals(View.GONE, loggedInAs("b@mail.example", "1", true).findViewById(R.id.frame_subscribe).getVisibility());
        assertEquals(View.GONE, loggedInAs("c@mail.example", "2", false).findViewById(R.id.frame_subscribe).getVisibility());
    }

    @Test
    public void reportHandsTheFeedbackMailToAChooser() throws Exception {
        MainPageActivity page = loggedIn("ann@mail.example");
        page.findViewById(R.id.leftDrawer_linearLayout_Report).performClick();
        // The chooser starts only after the logs are collected in the background, so the test
        // waits for the started activity.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction()); // SENDTO drops the attachment
        // The selector resolves mail apps through a mailto SENDTO, while the outer SEND intent
        // carries the attachment.
        assertEquals(Intent.ACTION_SENDTO, mail.getSelector().getAction());
        assertEquals("mailto", mail.getSelector().getScheme());
        assertEquals("support@feedback.example", mail.getSelector().getData().getSchemeSpecificPart());
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(LogUtil.getFeedbackInfo(context, context.getString(R.string.Com_report)), body);
        assertTrue(body.contains(DateTimeUtil.getBuildVersion(context)) && body.contains(context.getString(R.string.Com_report)));
        // Only the prefix is fixed: "Asteroom_", the build version and a space; the rest of the
        // subject is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Asteroom_" + DateTimeUtil.getBuildVersion(context) + " "));
        // The log file is attached as my_app.log through a content URI.
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/my_app.log"));
        assertEquals("content", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme()); // other apps can read it

        // The drawer goes away (the screen is left) while the logs are collected: the mail still comes.
        page.findViewById(R.id.leftDrawer_linearLayout_Report).performClick();
        FragmentManager fragments = page.getSupportFragmentManager();
        // commitNow removes the drawer fragment at once, while the logs are still being collected,
        // so the check below proves the chooser does not need that fragment.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.frameLayout_LeftDrawer)).commitNow();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
    }
}
