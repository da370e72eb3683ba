/*
 * Robolectric tests that drive the project list page and the screens it opens against the stub
 * server from ServerTestBase. Each test first seeds accounts and projects by calling RestfulClient
 * directly, then logs in through the app and works the UI. It checks the rows on screen together
 * with what the server now holds. The helpers lay out the RecyclerView, open row menus, fake slow
 * drags, fire the pull-to-refresh listener, hand activity results back and call the editor's
 * JavaScript bridge. Static Global fields and MyAdapter.total outlive a single test in the same
 * process, so they are reset before each one.
 */
package com.zenvetia.asteroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.MainActivity;
import com.zenvetia.asteroom.activity.MainPageActivity;
import com.zenvetia.asteroom.activity.NewProjectActivity;
import com.zenvetia.asteroom.activity.SampleWebViewActivity;
import com.zenvetia.asteroom.activity.TipAddProjectActivity;
import com.zenvetia.asteroom.interfaces.MyAdapter;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.enums.MobileActionEnum;
import com.zenvetia.asteroom.retrofit.enums.PlatformTypeEnum;
import com.zenvetia.asteroom.retrofit.model.JwtModel;
import com.zenvetia.asteroom.retrofit.model.NewProjectModel;
import com.zenvetia.asteroom.retrofit.model.PanoModel;
import com.zenvetia.asteroom.retrofit.model.UpdateProjectModel;
import com.zenvetia.asteroom.retrofit.model.UserModel;
import com.zenvetia.asteroom.retrofit.result.AudioResult;
import com.zenvetia.asteroom.retrofit.result.GetProjectResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The project list, new/edit project, the web editor's bridge, the subscription prompt and the first-run tip. */
public class ProjectTest extends ServerTestBase {
    /**
     * Language code sent with every REST call made here, and expected at the end of the editor
     * URL.
     */
    private static final String LANG = "en-US";
    private static final String ANN = "ann@example.com";

    @Before
    public void resetStatics() {
        // ProjectIdNow is set by the app when a project is opened or saved; later asserts read it
        // back, so a value left over from an earlier test must not leak in.
        Global.SearchName = Global.ProjectIdNow = null;
        Global.WebViewURL = "";
        Global.ShowExit = true;
        Global.GetLocation = Global.Payment = false;
        // Reset so the list's paging in this test cannot start from a total left behind by an
        // earlier test.
        MyAdapter.total = 0;
        prefs.SetTip(true); // the first-run tip would cover the list; only tipShowsOverTheCreateButton wants it
    }

    /** Registers ANN and creates her projects (oldest first) before the app logs in; returns a token of hers. */
    private String seed(String... names) throws Exception {
        launch(); // applies the server setting to the app's client
        // Registers ANN through the same client the app uses, so the account exists on the stub
        // server before loggedIn.
        RestfulClient.GetUser().RegisterUser(LANG, new UserModel(ANN, "secret1", "Ann", "token", PlatformTypeEnum.Android)).execute();
        // The "password" grant returns a bare access token; the "Bearer " prefix gives it the same
        // form the app keeps in prefs.
        String token = "Bearer " + RestfulClient.GetJwt().Jwt(LANG, new JwtModel("password", null, ANN, "secret1", null, true))
                .execute().body().getData().getAccess_token();
        // Projects are created in argument order, so the last name is the newest; the list shows
        // newest first, so seed("p1", ..., "p7") appears as p7, p6, ...
        for (String name : names) create(token, name);
        return token;
    }

    private String create(String token, String name) throws Exception {
        // Only the name is set; every other field is null. Returns the server's id of the new
        // project.
        return RestfulClient.GetProject().NewProject(LANG, token, new NewProjectModel(name, null, false, null, null, null, null))
                .execute().body().getData().getId();
    }

    /** Gives the project a pano (so its row offers view and share), as the library's upload does. */
    private void addPano(String token, String projectId) throws Exception {
        RequestBody jpeg = RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Uploads the bytes as the multipart part "image" together with a file name part, and
        // keeps the file id the server returns.
        String image = RestfulClient.GetImage().image(LANG, token, MultipartBody.Part.createFormData("image", "p.jpg", jpeg),
                RequestBody.create(MediaType.parse("text/plain"), "p.jpg")).execute().body().getData().getFileId();
        // The same uploaded file id is passed for both image fields of the pano.
        RestfulClient.GetProject().Pano(LANG, projectId, token, new PanoModel("room", image, image)).execute();
    }

    private GetProjectResult onServer(String id) throws Exception {
        // Uses the token the app currently has stored, so the answer is what the logged-in session
        // sees.
        return RestfulClient.GetProject().GetProject(LANG, id, prefs.GetToken()).execute().body();
    }

    /** The project rows on screen, top to bottom (after a layout pass). */
    private static List<View> rowViews(Activity main) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // RecyclerView binds its child rows during layout; a measure and layout at its current
        // size make the children match the adapter before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding a tv_title count as project rows; other children, such as the
            // paging footer, are skipped.
            if (list.getChildAt(i).findViewById(R.id.tv_title) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> rows(Activity main) {
        return rowViews(main).stream().map(row -> ((TextView) row.findViewById(R.id.tv_title)).getText().toString()).collect(Collectors.toList());
    }

    private static boolean idle(Activity main) {
        // Idle means progressBar2 is not visible. Waits pair this with a row check so they do not
        // pass on a half-finished load.
        return main.findViewById(R.id.progressBar2).getVisibility() != View.VISIBLE;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Opens a row's popup menu and picks an item; returns the item (its title as shown). */
    private static MenuItem menu(Activity main, int row, int itemId) {
        // The row's view_information button opens its popup menu, which Robolectric keeps as the
        // latest popup.
        rowViews(main).get(row).findViewById(R.id.view_information).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        // The item must be visible in the menu; its click listener is then called directly, as a
        // tap on the item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        return item;
    }

    /** The name of the drawable the view shows as its background. */
    private static String icon(View view) {
        // Resolves the resource id the background drawable came from to its entry name, e.g.
        // "list_share_g" or "list_share_d" in the share test.
        return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
    }

    /** A finger dragging the list up by dy pixels, slowly (no fling). */
    private static void dragUp(Activity main, int dy) {
        View swipe = main.findViewById(R.id.layout_swipe_refresh);
        long t = SystemClock.uptimeMillis();
        // The gesture starts 20 px above the bottom of the swipe layout; with dy = 100 it ends 120
        // px above the bottom.
        float x = swipe.getWidth() / 2f, y = swipe.getHeight() - 20;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move arrives 1000 ms after the down, so 100 px takes a full second and the release
        // stays too slow to count as a fling.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    /**
     * Pull-to-refresh: SwipeRefreshLayout calls its listener at the end of a view animation that
     * runs only while drawn, which Robolectric does not do; so the listener the app set is called.
     */
    private static void pull(Activity main) throws Exception {
        SwipeRefreshLayout swipe = main.findViewById(R.id.layout_swipe_refresh);
        swipe.setRefreshing(true); // the spinner, as the layout shows it before it calls the listener
        // The layout's listener is read by reflection from its private field; if that field name
        // changes, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void search(Activity main, String query) {
        // Tapping the search button must give the text field focus, which the next line asserts.
        main.findViewById(R.id.frameLayout_SearchButton).performClick();
        EditText field = main.findViewById(R.id.et_search);
        assertTrue(field.isFocused());
        shadowOf(main).setCurrentFocus(field); // Robolectric's getCurrentFocus() reports only what is set here
        field.setText(query);
        // Sends the keyboard's search action, the same way pressing the IME search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Hands the finished activity's result back to the one that started it, as Android does. */
    private static void returnResult(Activity to, Activity from) {
        // Only a finishing activity has a result to return.
        assertTrue(from.isFinishing());
        // The intent that started the finished activity, its result code and its result data go
        // into the starter's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Calls the web editor's JS bridge object "Mobile" as the page does. */
    private static void mobileAction(SampleWebViewActivity editor, int action) throws Exception {
        // The web editor registers its bridge object under the name "Mobile"; this fetches it from
        // the shadow WebView.
        Object mobile = shadowOf((WebView) editor.findViewById(R.id.webview)).getJavascriptInterface("Mobile");
        Method method = mobile.getClass().getMethod("action", int.class);
        // action(int) is found by reflection, and setAccessible allows the call even if the bridge
        // class is not public.
        method.setAccessible(true);
        method.invoke(mobile, action);
    }

    /** The text a share sheet started from the activity carries. */
    private String sharedLink(Activity from) throws Exception {
        // The share sheet can start only after an asynchronous step, so this waits for it before
        // taking it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT; the link travels in that
        // intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void listPagesFiveNewestFirstAndPullReloadsPageZero() throws Exception {
        String token = seed("p1", "p2", "p3", "p4", "p5", "p6", "p7");
        MainPageActivity main = loggedIn(ANN);
        // Seven projects exist, but the first page shows five, newest first.
        waitFor(() -> rows(main).size() == 5);
        assertEquals(Arrays.asList("p7", "p6", "p5", "p4", "p3"), rows(main));
        // The big "new project" button is hidden once the account has projects.
        assertEquals(View.GONE, visibility(main, R.id.iv_new_project));
        dragUp(main, 100); // the footer is in view: the next page comes
        waitFor(() -> rows(main).size() == 7);
        assertEquals(Arrays.asList("p7", "p6", "p5", "p4", "p3", "p2", "p1"), rows(main));
        create(token, "p8");
        // The pull reloads page 0 only: p8 comes in on top and p3, p2 and p1 drop out, leaving
        // five rows.
        pull(main);
        waitFor(() -> idle(main) && rows(main).size() == 5);
        assertEquals(Arrays.asList("p8", "p7", "p6", "p5", "p4"), rows(main));
        // The total changed under the paging: the list starts again from page 0.
        create(token, "p9");
        // Two more are shown per page, but p9 has raised the server's total since page 0 was
        // loaded; the list warns and reloads from page 0.
        dragUp(main, 100);
        waitFor(() -> idle(main) && rows(main).size() == 5 && rows(main).get(0).equals("p9"));
        assertEquals(main.getString(R.string.Com_project_num_difference), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("p9", "p8", "p7", "p6", "p5"), rows(main));
    }

    /** A scrolled first page that gets an HTTP error, then a pull that gets the server's error code. */
    @Test
    public void failedLoadsStopTheSpinnerAndLeavePullToRefreshWorking() throws Exception {
        String token = seed();
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> visibility(main, R.id.iv_new_project) == View.VISIBLE); // no projects yet
        create(token, "Loft");
        String session = prefs.GetToken();
        // An invalid token makes the next load, started by scrolling, fail with an HTTP error
        // instead of returning data.
        prefs.SetToken("Bearer expired");
        dragUp(main, 100); // the first page, loaded by scrolling, gets an HTTP error
        waitFor(() -> idle(main));
        assertEquals(main.getString(R.string.Com_unauthorized), ShadowToast.getTextOfLatestToast());
        // The real session is put back, so the pull that follows succeeds and shows Loft.
        prefs.SetToken(session);
        pull(main);
        waitFor(() -> idle(main) && rows(main).equals(Arrays.asList("Loft")));
        // The stub then answers the search call with this error message; the list empties, shows
        // the message and the spinner must stop.
        server.searchError = "Try again later";
        pull(main);
        waitFor(() -> idle(main) && rows(main).isEmpty());
        assertEquals("Try again later", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.layout_swipe_refresh)).isRefreshing());
    }

    @Test
    public void searchShowsMatchesCancelRestoresNoMatchToasts() throws Exception {
        seed("Alpha house", "Beta flat", "Alpha barn");
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> rows(main).size() == 3);
        search(main, "alpha");
        // Matching is case-insensitive, since "alpha" finds both Alpha projects, and the matches
        // keep the newest-first order.
        waitFor(() -> idle(main) && rows(main).equals(Arrays.asList("Alpha barn", "Alpha house")));
        main.findViewById(R.id.iv_search_cancel).performClick();
        // Cancel brings back the full unfiltered list in its original order.
        waitFor(() -> idle(main) && rows(main).equals(Arrays.asList("Alpha barn", "Beta flat", "Alpha house")));
        search(main, "zzz");
        waitFor(() -> idle(main));
        assertEquals(main.getString(R.string.Com_no_search_result), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(main).isEmpty());
        // No search hits leaves the create button hidden, because the account still has projects.
        assertEquals(View.GONE, visibility(main, R.id.iv_new_project)); // an empty search is no empty account
    }

    /** Saves the form under the name; the editor opens on the new project; the user leaves it. */
    private void saveAndLeaveTheEditor(MainPageActivity main, NewProjectActivity form, String name) throws Exception {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        form.findViewById(R.id.bt_save).performClick();
        // The form closes only after the save is acknowledged; its result tells the list to open
        // the editor.
        waitFor(form::isFinishing);
        returnResult(main, form);
        SampleWebViewActivity editor = startNext(main, SampleWebViewActivity.class);
        assertEquals(name, onServer(Global.ProjectIdNow).getData().getName());
        // The editor URL carries the token without its 7-character "Bearer " prefix, e.g. "Bearer
        // abc" becomes "abc", followed by the language.
        assertEquals(Global.baseUrl + "editor/panoeditormobile.html?projectid=" + Global.ProjectIdNow + "&jwt_token="
                + prefs.GetToken().substring(7) + "&lang=" + LANG, shadowOf((WebView) editor.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back in the editor finishes it with a result that makes the list reload.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(main, editor);
    }

    @Test
    public void createOpensTheEditorOnTheNewProjectAndItsRowComesBack() throws Exception {
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> visibility(main, R.id.iv_new_project) == View.VISIBLE); // no projects yet
        main.findViewById(R.id.iv_new_project).performClick();
        NewProjectActivity form = startNext(main, NewProjectActivity.class);
        // An empty name is refused with a toast, and the form stays open.
        form.findViewById(R.id.bt_save).performClick();
        assertEquals(form.getString(R.string.Com_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        form.findViewById(R.id.bt_location).performClick(); // the map page, in location mode
        ActivityController<SampleWebViewActivity> map = Robolectric.buildActivity(SampleWebViewActivity.class,
                shadowOf(form).getNextStartedActivity()).setup();
        ((WebView) map.get().findViewById(R.id.webview)).loadUrl(Global.WebViewURL + "?lat=25.03&lng=121.56&address=Main%20St");
        map.get().findViewById(R.id.back).performClick(); // its OK button
        returnResult(form, map.get());
        // The map activity is destroyed by hand once its result has been handed back.
        map.destroy();
        assertEquals("Main St", ((TextView) form.findViewById(R.id.tv_location)).getText().toString());
        saveAndLeaveTheEditor(main, form, "Loft");
        waitFor(() -> idle(main) && rows(main).equals(Arrays.asList("Loft")));
        assertEquals(View.GONE, visibility(main, R.id.iv_new_project));
        // The project bar's create button: its form answers ProjectFragment, which opens the editor.
        main.findViewById(R.id.FloatingActionButton_CreateProject).performClick();
        saveAndLeaveTheEditor(main, startNext(main, NewProjectActivity.class), "Barn");
        // The second project is the newest, so Barn is listed above Loft.
        waitFor(() -> idle(main) && rows(main).equals(Arrays.asList("Barn", "Loft")));
    }

    @Test
    public void editShowsTheStoredFieldsAndSavesTheChange() throws Exception {
        String token = seed();
        // This project is created with a description, an address and coordinates given as strings,
        // so the edit form has stored fields to show.
        RestfulClient.GetProject().NewProject(LANG, token, new NewProjectModel("Loft", "Two rooms", false, null,
                "Main St", "25.03", "121.56")).execute();
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> rows(main).size() == 1);
        menu(main, 0, R.id.menu_edit);
        NewProjectActivity form = startNext(main, NewProjectActivity.class);
        EditText name = form.findViewById(R.id.et_name);
        // The form fills its fields from a server call, so the test waits for the name before
        // reading the others.
        waitFor(() -> name.getText().toString().equals("Loft"));
        assertEquals("Two rooms", ((EditText) form.findViewById(R.id.et_description)).getText().toString());
        assertEquals("Main St", ((TextView) form.findViewById(R.id.tv_location)).getText().toString());
        name.setText("Attic");
        form.findViewById(R.id.bt_save).performClick();
        waitFor(form::isFinishing);
        returnResult(main, form);
        waitFor(() -> idle(main) && rows(main).equals(Arrays.asList("Attic")));
        GetProjectResult saved = onServer(Global.ProjectIdNow);
        assertEquals("Attic", saved.getData().getName());
        assertEquals("Two rooms", saved.getData().getDescription());
        // The latitude sent as "25.03" is read back as a number and compared exactly (delta 0).
        assertEquals(25.03, saved.getData().getLatitude(), 0);
    }

    @Test
    public void rowMenuSharesOnAndOffAndDeletes() throws Exception {
        String token = seed("Barn");
        String loft = create(token, "Loft");
        // Only Loft gets a pano, which is what gives its row the view and share actions.
        addPano(token, loft);
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> rows(main).equals(Arrays.asList("Loft", "Barn")));
        View shareButton = rowViews(main).get(0).findViewById(R.id.iv_share);
        // The grey icon "list_share_g" stands for not shared; "list_share_d" is what sharing on
        // shows.
        assertEquals("list_share_g", icon(shareButton));
        // Before the click the menu item reads "enable share"; after the toggle the project status
        // on the server becomes "1".
        assertEquals(main.getString(R.string.Com_enable_share), menu(main, 0, R.id.menu_share).getTitle().toString());
        waitFor(() -> idle(main) && icon(shareButton).equals("list_share_d"));
        assertEquals("1", onServer(loft).getData().getStatus());
        shareButton.performClick();
        String link = sharedLink(main);
        assertTrue(link, link.startsWith(Global.baseUrl + "pviewer?token="));
        // The link's token (the text after "token=", 6 characters) maps to Loft in the stub
        // server's shares.
        assertEquals(loft, server.shares.get(link.substring(link.indexOf("token=") + 6)));
        assertEquals(main.getString(R.string.Com_disable_share), menu(main, 0, R.id.menu_share).getTitle().toString());
        waitFor(() -> idle(main) && icon(shareButton).equals("list_share_g"));
        // Turning sharing off sets the status back to "0" and the icon back to grey.
        assertEquals("0", onServer(loft).getData().getStatus());
        shareButton.performClick(); // not shared: nothing to send
        assertNull(shadowOf(main).getNextStartedActivity());
        menu(main, 0, R.id.menu_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first; frame_ok is its OK.
        confirm.findViewById(R.id.frame_ok).performClick();
        waitFor(() -> idle(main) && rows(main).equals(Arrays.asList("Barn")));
        assertFalse(confirm.isShowing());
        assertEquals("3", onServer(loft).getError_code()); // not found
        menu(main, 0, R.id.menu_delete); // the last one: the create button comes back
        ShadowDialog.getLatestDialog().findViewById(R.id.frame_ok).performClick();
        // Deleting the last project empties the list.
        waitFor(() -> idle(main) && rows(main).isEmpty());
        assertEquals(View.VISIBLE, visibility(main, R.id.iv_new_project));
    }

    @Test
    public void editorBridgeExitRefreshesDeletedRemovesShareSends() throws Exception {
        String token = seed("Loft");
        String barn = create(token, "Barn");
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> rows(main).size() == 2);
        // Row 0 is Barn because it was created after Loft.
        rowViews(main).get(0).findViewById(R.id.imageView).performClick(); // Barn, the newest
        SampleWebViewActivity editor = startNext(main, SampleWebViewActivity.class);
        // The editor's ShareProject action opens a share sheet for the project it is showing.
        mobileAction(editor, MobileActionEnum.ShareProject);
        String link = sharedLink(editor);
        assertEquals(barn, server.shares.get(link.substring(link.indexOf("token=") + 6)));
        // Renamed on the server behind the editor's back, so only a reload can show "Barn 2".
        RestfulClient.GetProject().UpdateProject(LANG, barn, token, new UpdateProjectModel("Barn 2", null, null, null, null, null, null, null)).execute();
        // Exit through the bridge finishes the editor with a result that makes the list reload.
        mobileAction(editor, MobileActionEnum.Exit);
        returnResult(main, editor);
        waitFor(() -> idle(main) && rows(main).equals(Arrays.asList("Barn 2", "Loft")));
        rowViews(main).get(1).findViewById(R.id.imageView).performClick();
        editor = startNext(main, SampleWebViewActivity.class);
        // ProjectDoesNotExist finishes the editor; the row is gone at once, asserted without
        // waiting for a load.
        mobileAction(editor, MobileActionEnum.ProjectDoesNotExist);
        returnResult(main, editor);
        assertEquals(Arrays.asList("Barn 2"), rows(main));
    }

    /** A main-frame or sub-resource request of the web editor's page, as WebView reports it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Implements only the request getters; the remaining request details are fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** The editor's page: a failed image, a failed page, a location request. */
    @Test
    public void editorKeepsItsPageOnAFailedImageAndAsksBeforeLocation() throws Exception {
        seed("Loft");
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> rows(main).size() == 1);
        rowViews(main).get(0).findViewById(R.id.imageView).performClick();
        SampleWebViewActivity editor = startNext(main, SampleWebViewActivity.class);
        WebView web = editor.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        WebResourceResponse error = new WebResourceResponse("text/plain", "UTF-8", 500, "Server Error", null, null);
        // A failed sub-resource such as an image leaves the loaded page as it is.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(Global.baseUrl + "missing.png", false), error);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // A failed main-frame request replaces the page with about:blank.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(page, true), error);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // The page asks for the location: nothing is granted until the app holds the permission.
        List<Boolean> granted = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://elsewhere.example",
                (origin, allow, retain) -> granted.add(allow));
        // The callback never ran, so nothing was either granted or refused.
        assertEquals(Arrays.asList(), granted);
    }

    @Test
    public void subscriptionPromptInsteadOfTheForm() throws Exception {
        seed();
        // Account status "3" makes the list prompt for a subscription instead of opening the
        // project form.
        server.user(ANN).acctStatus = "3";
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> visibility(main, R.id.iv_new_project) == View.VISIBLE);
        Dialog shown = ShadowDialog.getLatestDialog(); // the list itself prompts once on load
        for (int button : new int[]{R.id.iv_new_project, R.id.FloatingActionButton_CreateProject}) {
            // Each round dismisses the dialog showing so far, then taps a create button; a new
            // prompt must appear and no activity may start.
            shown.findViewById(R.id.frame_cancel).performClick();
            main.findViewById(button).performClick();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertNotSame(shown, prompt);
            assertTrue(prompt.isShowing());
            // The prompt reuses the "unauthorized" string as its message.
            assertEquals(main.getString(R.string.Com_unauthorized), ((TextView) prompt.findViewById(R.id.tv_info)).getText().toString());
            assertNull(shadowOf(main).getNextStartedActivity());
            shown = prompt;
        }
    }

    @Test
    public void editorAfterTheSubscriptionPageClosesIntoTheList() throws Exception {
        seed();
        server.user(ANN).acctStatus = "3";
        MainPageActivity main = loggedIn(ANN);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // frame_ok on the subscription prompt starts the pricing page.
        ShadowDialog.getLatestDialog().findViewById(R.id.frame_ok).performClick(); // the prompt's Subscribe
        Intent pricing = shadowOf(main).getNextStartedActivity(); // a Custom Tab, request 20
        assertEquals(Intent.ACTION_VIEW, pricing.getAction());
        // The status is changed before the result arrives, so the restart that follows sees a paid
        // account.
        server.user(ANN).acctStatus = "1"; // paid on the portal's page
        // Returning from the pricing page makes the list restart through MainActivity, which,
        // holding a stored token, goes straight back to the list.
        shadowOf(main).receiveResult(pricing, Activity.RESULT_CANCELED, null);
        MainPageActivity again = startNext(startNext(main, MainActivity.class), MainPageActivity.class);
        waitFor(() -> visibility(again, R.id.iv_new_project) == View.VISIBLE);
        again.findViewById(R.id.iv_new_project).performClick();
        saveAndLeaveTheEditor(again, startNext(again, NewProjectActivity.class), "Loft");
        waitFor(() -> idle(again) && rows(again).equals(Arrays.asList("Loft")));
    }

    @Test
    public void tipShowsOverTheCreateButtonAndOpensTheForm() throws Exception {
        // false means the tip has not been seen yet, so it shows; resetStatics sets true to keep
        // it away in the other tests.
        prefs.SetTip(false);
        MainPageActivity main = loggedIn(ANN);
        // Runs main-looper tasks due within the next 100 ms; by then the tip overlay has been
        // added to the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        ViewGroup tip = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1); // the overlay, on top
        // The overlay's first child is its text, which ends with the step-one tip.
        assertTrue(((TextView) tip.getChildAt(0)).getText().toString().endsWith(main.getString(R.string.Tip_add_pano_step_one)));
        assertTrue(main.findViewById(R.id.FloatingActionButton_CreateProject).isShown());
        // Tapping the overlay opens the new-project form, which in turn starts
        // TipAddProjectActivity.
        tip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewProjectActivity form = startNext(main, NewProjectActivity.class);
        assertEquals(TipAddProjectActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** RestfulClient's Audio call uploads a file, which the server then serves. */
    @Test
    public void audioUploadIsServedBack() throws Exception {
        loggedIn("ann@example.com");
        byte[] sound = {1, 2, 3, 4};
        // Sends four bytes as the multipart part "audio" with a file name part, using the
        // logged-in session's token.
        AudioResult result = RestfulClient.GetAudio().audio("en-US", prefs.GetToken(),
                MultipartBody.Part.createFormData("audio", "a.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), sound)),
                RequestBody.create(MediaType.parse("text/plain"), "a.mp3")).execute().body();
        assertEquals("0", result.getError_code());
        // The file is fetched with a plain OkHttpClient from the stub's files path using the
        // returned file id, and must match the upload byte for byte.
        Request served = new Request.Builder().url(server.baseUrl() + "files/" + result.getData().getFileId()).build();
        assertArrayEquals(sound, new OkHttpClient().newCall(served).execute().body().bytes());
    }
}
