package com.zenvetia.asteroom;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.android.gms.safetynet.SafetyNetClient;
import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.MainActivity;
import com.zenvetia.asteroom.activity.MainPageActivity;
import com.zenvetia.asteroom.activity.PdfViewer;
import com.zenvetia.asteroom.activity.RegisterActivity;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.enums.GrantTypeEnum;
import com.zenvetia.asteroom.retrofit.model.JwtModel;
import com.zenvetia.asteroom.retrofit.model.UserModel;
import com.zenvetia.asteroom.retrofit.result.UserDataResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in and register against the stub portal server. */
public class LoginTest extends ServerTestBase {

    @Before
    public void resetStatics() throws Exception {
        Global.SearchName = null; // the project list after login is unfiltered
    }

    /** Registers an account on the server through the app's client (as loggedIn does). */
    private void register(String account, String nickname) throws Exception {
        RestfulClient.GetUser().RegisterUser("en-US",
                new UserModel(account, "secret1", nickname, "token", "1")).execute();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Register: login form → register link → form → server account → back to MainActivity. */
    @Test
    public void registerFromTheLoginFormCreatesTheAccountAndReturnsToLogin() throws Exception {
        MainActivity main = launch().get();
        main.findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = startNext(main, RegisterActivity.class);

        // The terms link opens the PDF viewer (not launched: PdfRenderer does not run here).
        reg.findViewById(R.id.tv_pdf).performClick();
        Intent pdf = shadowOf(reg).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), pdf.getComponent().getClassName());

        type(reg, R.id.account, "ann@example.com");
        type(reg, R.id.password, "secret1");
        reg.findViewById(R.id.register).performClick();
        waitFor(() -> true);
        assertEquals(reg.getString(R.string.Com_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", server.user("ann@example.com"));
        assertNull(shadowOf(reg).getNextStartedActivity());

        type(reg, R.id.name, "Ann");
        reg.findViewById(R.id.register).performClick();
        waitFor(reg::isFinishing);
        assertEquals("Ann", server.user("ann@example.com").nickname);
        assertEquals("Registration complete, you can log in now", ShadowToast.getTextOfLatestToast());
        MainActivity back = startNext(reg, MainActivity.class);
        assertNotNull("login form shown", back.findViewById(R.id.login));
    }

    /** A verification dropped with its screen (e.g. rotated), then one that answers no token: register still works. */
    @Test
    public void registerWorksAgainAfterAVerificationThatWentNowhere() throws Exception {
        MainActivity main = launch().get();
        main.findViewById(R.id.tv_register).performClick();
        ActivityController<RegisterActivity> first = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        fill(first.get());
        first.get().findViewById(R.id.register).performClick();
        first.pause().stop().destroy(); // before the verification answers
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, first.getIntent()).setup().get();
        fill(reg);
        SafetyNetClient.nextToken = "";
        reg.findViewById(R.id.register).performClick();
        waitFor(() -> true);
        assertNull("nothing sent", server.user("fay@example.com"));
        reg.findViewById(R.id.register).performClick();
        waitFor(reg::isFinishing);
        assertEquals("Fay", server.user("fay@example.com").nickname);
    }

    private static void fill(RegisterActivity reg) {
        type(reg, R.id.account, "fay@example.com");
        type(reg, R.id.password, "secret1");
        type(reg, R.id.name, "Fay");
    }

    /** Log in: the stored session is the server's and names the account. */
    @Test
    public void loginStoresTheSessionAndOpensTheProjectList() throws Exception {
        MainPageActivity page = loggedIn("bob@example.com");
        assertFalse(page.isFinishing());
        assertTrue(prefs.GetToken().startsWith("Bearer "));
        assertEquals("Ann", prefs.GetNickname());
        assertEquals("bob@example.com", prefs.GetAccount());
        assertEquals("bob@example.com", prefs.GetUserAccount());
        assertEquals(server.user("bob@example.com").id, prefs.GetId());
        // The stored token (sent as is, "Bearer ...") is accepted by the server for this account.
        UserDataResult me = RestfulClient.GetUser().GetUserData("en-US", prefs.GetId(), prefs.GetToken())
                .execute().body();
        assertEquals("0", me.getError_code());
        assertEquals("bob@example.com", me.getData().getUserAccount());
    }

    /** Login refusals: empty password (nothing sent), wrong password (server's message); both stay on the form. */
    @Test
    public void refusedLoginStaysOnTheForm() throws Exception {
        MainActivity main = launch().get();
        register("cat@example.com", "Cat");

        type(main, R.id.account, "cat@example.com");
        main.findViewById(R.id.login).performClick();
        assertEquals(main.getString(R.string.Com_password_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        type(main, R.id.password, "wrong");
        main.findViewById(R.id.login).performClick();
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", prefs.GetToken());
    }

    /** Unconfirmed account (error_code "7") offers the confirmation mail; forgot-password asks the server. */
    @Test
    public void unconfirmedAccountAndForgotPasswordUseTheServersMails() throws Exception {
        MainActivity main = launch().get();
        register("dan@example.com", "Dan");
        server.user("dan@example.com").acctStatus = "0";

        type(main, R.id.account, "dan@example.com");
        main.findViewById(R.id.tv_forget).performClick();
        waitFor(() -> "A password reset mail has been sent".equals(ShadowToast.getTextOfLatestToast()));

        type(main, R.id.password, "secret1");
        main.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "A confirmation mail has been sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.GetToken());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Start: with a stored token the launcher goes straight on, and the list page renews that session. */
    @Test
    public void storedTokenGoesStraightToTheProjectList() throws Exception {
        launch(); // applies the server setting to the app's client
        register("eve@example.com", "Eve");
        String old = "Bearer " + RestfulClient.GetJwt().Jwt("en-US", new JwtModel(GrantTypeEnum.General, null,
                "eve@example.com", "secret1", null, true)).execute().body().getData().getAccess_token();
        prefs.SetToken(old);

        MainActivity main = launch().get();
        assertTrue(main.isFinishing());
        assertNull("no login form", main.findViewById(R.id.login));
        MainPageActivity page = startNext(main, MainPageActivity.class);
        // The page renews the session and loads the account's (empty) list: the "new project" button.
        waitFor(() -> page.findViewById(R.id.iv_new_project).getVisibility() == View.VISIBLE);
        assertFalse(page.isFinishing());
        assertNotEquals(old, prefs.GetToken());
        assertTrue(prefs.GetToken().startsWith("Bearer "));
    }
}
