/*
 * Drives the panorama library under Robolectric with the stub portal: seeded samples, renaming and
 * deleting from the preview, search, select-all and share with an XMP header, the gallery import's
 * aspect check, and uploads to a portal project in the editor's add and replace modes. It also
 * covers failures, screen recreation and an empty library. firstRun resets singletons and static
 * fields before each test. The helpers read the visible grid cells by their text, tap cells
 * through performItemClick, find DataManager rows by name and give a finished child's result back
 * to its parent. The editor tests create a project through RestfulClient, put its URL in
 * Global.WebViewURL, then read its size and default pano back through the API.
 */
package com.zenvetia.asteroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.MainPageActivity;
import com.zenvetia.asteroom.fileManage.activities.MaterialActivity;
import com.zenvetia.asteroom.fileManage.activities.PreviewActivity;
import com.zenvetia.asteroom.fileManage.database.DataBase;
import com.zenvetia.asteroom.fileManage.database.DataManager;
import com.zenvetia.asteroom.fileManage.interfaces.main.PanoramaFragment;
import com.zenvetia.asteroom.fileManage.objects.PictureTable;
import com.zenvetia.asteroom.fileManage.others.PreferenceInfoManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.model.NewProjectModel;
import com.zenvetia.asteroom.retrofit.result.ProjectResult;
import com.zenvetia.xmp.library.JpegGenerator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panorama library (MaterialActivity, PanoramaFragment, PreviewActivity). */
public class LibraryTest extends ServerTestBase {

    @Before
    public void firstRun() throws Exception {
        // Robolectric gives each test fresh files, databases and preferences, but the library's
        // singletons and static flags would still hold the previous test's.
        for (Class<?> c : new Class<?>[]{DataManager.class, DataBase.class, PreferenceInfoManager.class}) {
            reset(c, "mInstance", null);
        }
        reset(PanoramaFragment.class, "_oneSucc", false);
        MaterialActivity.mIsEdited = false;
        // Global.nowId is checked by the upload tests and Global.WebViewURL is built by
        // editorProject, so both start empty in each test.
        Global.nowId = null;
        Global.WebViewURL = "";
    }

    /**
     * Writes a static field by reflection; setAccessible allows non-public fields, the null target
     * is what reflection takes for a static field, and a boolean field takes the boxed false.
     */
    private static void reset(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The library as ProjectFragment's Material button opens it (mode 0), its grid loaded. */
    private MaterialActivity openLibrary() throws Exception {
        MainPageActivity main = loggedIn("ann@example.com");
        main.findViewById(R.id.FloatingActionButton_Material).performClick();
        return loaded(startNext(main, MaterialActivity.class));
    }

    /** The library as the web editor opens it to add (4) or replace (1) a pano of its project. */
    private MaterialActivity openForEditor(int mode) throws Exception {
        // Built directly with PREVIEW_MODE set, not opened from the main page; setup() takes the
        // activity through create, start and resume.
        Intent intent = new Intent(context, MaterialActivity.class).putExtra("PREVIEW_MODE", mode);
        return loaded(Robolectric.buildActivity(MaterialActivity.class, intent).setup().get());
    }

    /**
     * At least three titles means the three seeded samples are laid out; the empty-library test
     * waits on the no-file text instead.
     */
    private MaterialActivity loaded(MaterialActivity library) throws Exception {
        waitFor(() -> titles(library).size() >= 3);
        return library;
    }

    /** The visible text of view id in a view, null when it is not shown. */
    private static String text(View view, int id) {
        View v = view.findViewById(id);
        // An absent or hidden view gives null, so a cell without a counter reads as null rather
        // than as empty text; the cast assumes the id names a TextView.
        return v != null && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /**
     * Reads the screen's title bar, which also shows the "N selected" count in edit mode.
     */
    private static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.textView_Title);
    }

    /** The texts the grid's cells show under view id: item titles, or the date headers. */
    private static List<String> shown(Activity library, int id) {
        GridView grid = library.findViewById(R.id.gridview_panorama);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            String text = text(grid.getChildAt(i), id);
            if (text != null) texts.add(text);
        }
        return texts;
    }

    private static List<String> titles(Activity library) {
        return shown(library, R.id.textview_title);
    }

    /**
     * Fails with the visible titles in the message when no laid-out cell shows that title.
     */
    private static View cell(Activity library, String title) {
        GridView grid = library.findViewById(R.id.gridview_panorama);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(text(grid.getChildAt(i), R.id.textview_title))) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell " + title + " in " + titles(library));
    }

    private static void tap(Activity library, String title) {
        GridView grid = library.findViewById(R.id.gridview_panorama);
        View cell = cell(library, title);
        // getPositionForView turns the cell into its adapter position. performItemClick then takes
        // the same path as a touch, and idling the looper runs what the click posted.
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loads every row ordered by CreateTime and returns the first one with that name, or null when
     * no row has it.
     */
    private PictureTable row(String name) {
        ArrayList<PictureTable> rows = new ArrayList<>();
        DataManager.getInstance(context).getAllPicture(rows, "CreateTime");
        for (PictureTable row : rows) if (row.mPictureName.equals(name)) return row;
        return null;
    }

    /** Hands the finished child's result back to the activity that started it, as Android does. */
    private static void handBack(Activity parent, Activity child) {
        // The child's own intent acts as the request intent, with the child's result code and
        // data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /**
     * The three samples appear in this order under one header, today's date in yyyy-MM-dd in the
     * default zone, and each row's picture and thumbnail files exist.
     */
    @Test
    public void firstRunSeedsSamplesUnderTodaysHeader() throws Exception {
        MaterialActivity library = openLibrary();
        assertEquals(Arrays.asList("Living room", "Aisle", "Bathroom"), titles(library));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(Arrays.asList(today), shown(library, android.R.id.text1));
        for (String name : titles(library)) {
            PictureTable row = row(name);
            assertTrue(new File(row.mPicturePath).isFile() && new File(row.mThumbnailPicturePath).isFile());
        }
    }

    @Test
    public void previewRenamesAndDeletes() throws Exception {
        MaterialActivity library = openLibrary();
        tap(library, "Aisle");
        PreviewActivity preview = startNext(library, PreviewActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aisle", title(preview));

        // The name typed with spaces around it is stored trimmed, as "Hall", and the row under the
        // old name is gone.
        preview.findViewById(R.id.frameLayout_update_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText_edit)).setText(" Hall ");
        rename.findViewById(R.id.textview_update).performClick();
        assertEquals("Hall", title(preview));
        PictureTable hall = row("Hall");
        assertNull(row("Aisle"));

        // Confirming the delete finishes the preview with PREVIEW_RESULT_STATUS 2 and removes the
        // row, the picture file and the thumbnail file. Once the result is handed back, the grid
        // reloads without the deleted item.
        preview.findViewById(R.id.frameLayout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frame_ok).performClick();
        waitFor(preview::isFinishing);
        assertEquals(2, shadowOf(preview).getResultIntent().getIntExtra("PREVIEW_RESULT_STATUS", -1));
        assertNull(row("Hall"));
        assertFalse(new File(hall.mPicturePath).exists() || new File(hall.mThumbnailPicturePath).exists());

        handBack(library, preview);
        waitFor(() -> titles(library).equals(Arrays.asList("Living room", "Bathroom")));
    }

    @Test
    public void searchesSelectsAllAndSharesWithXmp() throws Exception {
        prefs.SetTip(true); // no first-use tip preselecting an item
        MaterialActivity library = openLibrary();
        library.findViewById(R.id.frameLayout_search).performClick();
        EditText search = library.findViewById(R.id.edittext_search);
        search.setText("room");
        shadowOf(library).setCurrentFocus(search); // the focus a tap on the field gives
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(library).equals(Arrays.asList("Living room", "Bathroom")));
        library.findViewById(R.id.framelayout_search_back).performClick();
        waitFor(() -> titles(library).size() == 3);

        library.findViewById(R.id.frameLayout_EditButton).performClick();
        library.findViewById(R.id.frameLayout_share).performClick();
        // Sharing with nothing selected only shows a toast.
        assertEquals(context.getString(R.string.Com_please_select_file), ShadowToast.getTextOfLatestToast());
        // Select-all marks all three items; tapping a selected item in edit mode unselects it,
        // giving 3 then 2.
        library.findViewById(R.id.frameLayout_checkall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 selected", title(library));
        tap(library, "Aisle");
        assertEquals("2 selected", title(library));

        library.findViewById(R.id.frameLayout_share).performClick();
        waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
        // The activity started is a wrapper whose EXTRA_INTENT holds the real ACTION_SEND_MULTIPLE
        // intent, as a chooser carries it.
        Intent send = shadowOf(library).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // Both shared URIs use the provider_google authority and end in Hotel1.jpg or
            // Hotel3.jpg, the files of Living room and Bathroom. Only those two files gain an XMP
            // header; Aisle's stays without one.
            assertEquals(context.getString(R.string.provider_google), uri.getAuthority());
            assertTrue(uri.getPath(), uri.getPath().matches(".*/Hotel[13]\\.jpg"));
        }
        assertTrue(JpegGenerator.hasXMPHeader(row("Living room").mPicturePath));
        assertTrue(JpegGenerator.hasXMPHeader(row("Bathroom").mPicturePath));
        assertFalse(JpegGenerator.hasXMPHeader(row("Aisle").mPicturePath));
    }

    @Test
    public void searchWithoutMatchShowsNoMaterialOutOfTouchMode() throws Exception {
        prefs.SetTip(true);
        MaterialActivity library = openLibrary();
        // The decor view must not be in touch mode, the state this search runs in.
        assertFalse(library.getWindow().getDecorView().isInTouchMode());
        library.findViewById(R.id.frameLayout_search).performClick();
        EditText search = library.findViewById(R.id.edittext_search);
        search.setText("zebra");
        shadowOf(library).setCurrentFocus(search);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(library).isEmpty());
        // A search with no match empties the grid and shows the no-file text.
        assertEquals(View.VISIBLE, library.findViewById(R.id.textview_no_file).getVisibility());
    }

    /** Picks a JPEG of the given size in the gallery that the import button opens. */
    private void importImage(MaterialActivity library, int width, int height) throws Exception {
        // The image is written into the cache dir under a name such as 64x32.jpg; a new
        // BufferedImage is all black.
        File file = new File(context.getCacheDir(), width + "x" + height + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        library.findViewById(R.id.import_imageview).performClick();
        // The import button must start ACTION_PICK; the reply hands the file back as a file URI,
        // as a gallery would.
        Intent pick = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(library).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void galleryImportTakesOnlyTwoToOneImages() throws Exception {
        MaterialActivity library = openLibrary();
        // 128x32 is 4:1, so it is refused with the Com_error_format toast and nothing starts.
        // 64x32 is exactly 2:1 and opens the preview in MODE 3.
        importImage(library, 128, 32);
        String refused = context.getString(R.string.Com_error_format);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(library).getNextStartedActivity());

        importImage(library, 64, 32);
        waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
        PreviewActivity preview = startNext(library, PreviewActivity.class);
        assertEquals(3, preview.getIntent().getIntExtra("MODE", -1));
        String name = preview.getIntent().getStringExtra("Name");
        File thumbnail = new File(preview.getIntent().getStringExtra("ThumbnailSavePath"));
        // The preview writes the thumbnail to ThumbnailSavePath while its loading view shows; once
        // that view is GONE, the file must exist.
        waitFor(() -> preview.findViewById(R.id.inearLayout_loading).getVisibility() == View.GONE);
        assertTrue(thumbnail.isFile());

        // Adding gives PREVIEW_RESULT_STATUS 0 and a row pointing at files/<name>.jpg. After the
        // hand-back, the grid shows the imported item as a fourth cell.
        preview.findViewById(R.id.frameLayout_import_add).performClick();
        assertEquals(0, shadowOf(preview).getResultIntent().getIntExtra("PREVIEW_RESULT_STATUS", -1));
        assertEquals(new File(context.getFilesDir(), name + ".jpg").getPath(), row(name).mPicturePath);
        handBack(library, preview);
        waitFor(() -> titles(library).contains(name) && titles(library).size() == 4);
    }

    /** A new project of the logged-in user, open in the web editor (Global.WebViewURL). */
    private String editorProject() throws Exception {
        // Creates the project as the logged-in user and builds the editor URL with its id in
        // projectid, the token without its first seven characters in jwt_token, and lang=en-US.
        String token = prefs.GetToken();
        String id = RestfulClient.GetProject().NewProject("en-US", token, new NewProjectModel("Flat",
                null, false, null, null, null, null)).execute().body().getData().getId();
        Global.WebViewURL = Global.baseUrl + "editor/panoeditormobile.html?projectid=" + id
                + "&jwt_token=" + token.substring(7) + "&lang=en-US";
        return id;
    }

    /**
     * Reads the project as the portal holds it now, after the uploads.
     */
    private ProjectResult.DataBean.RecordsBean project(String id) throws Exception {
        return RestfulClient.GetProject().GetProject("en-US", id, prefs.GetToken()).execute().body().getData();
    }

    /** The bytes of the given samples and their thumbnails. */
    private long sizes(String... samples) {
        long size = 0;
        for (String f : samples) {
            size += new File(context.getFilesDir(), f + ".jpg").length()
                    + new File(context.getFilesDir(), f + "_thumbnail.jpg").length();
        }
        return size;
    }

    /**
     * The bottom upload bar must finish the library with MATERIAL_RESULT_STATUS 0.
     */
    private void upload(MaterialActivity library) throws Exception {
        library.findViewById(R.id.linearlayout_tool_bottom2).performClick();
        waitFor(library::isFinishing);
        assertEquals(0, shadowOf(library).getResultIntent().getIntExtra("MATERIAL_RESULT_STATUS", -1));
    }

    @Test
    public void uploadsChosenPanoramasInOrderAndReplacesOne() throws Exception {
        loggedIn("ann@example.com");
        prefs.SetTip(true); // the first-use tour is done
        String id = editorProject();
        MaterialActivity library = openForEditor(4);
        // Tapping numbers the picks in order: Bathroom 1, Living room 2. Aisle's second tap undoes
        // its first, so it has no counter and is not uploaded.
        tap(library, "Bathroom");
        tap(library, "Living room");
        tap(library, "Aisle");
        tap(library, "Aisle");
        assertEquals("1", text(cell(library, "Bathroom"), R.id.textview_counter));
        assertEquals("2", text(cell(library, "Living room"), R.id.textview_counter));
        assertNull(text(cell(library, "Aisle"), R.id.textview_counter));
        upload(library);

        // The first chosen is the first pano, the project's default; both panos count in its size.
        ProjectResult.DataBean.RecordsBean project = project(id);
        // The default pano's preview bytes equal Hotel3's thumbnail, so Bathroom, picked first,
        // became the default. The project size equals Hotel1 plus Hotel3, both uploaded panos.
        String preview = project.getDefaultPano().getPreviewImage().getPath();
        assertArrayEquals(Files.readAllBytes(new File(context.getFilesDir(), "Hotel3_thumbnail.jpg").toPath()),
                new OkHttpClient().newCall(new Request.Builder().url(preview).build()).execute().body().bytes());
        assertEquals(sizes("Hotel1", "Hotel3"), project.getProjectSize());
        // After the upload, Global.nowId holds a scene id; the test uses it as the Living room
        // scene for the replacement.
        String livingRoom = Global.nowId;
        assertTrue(livingRoom != null);

        // Mode 1: the editor's "update pano" on the Living room scene, replaced by Aisle.
        Global.WebViewURL = Global.WebViewURL.replace("&jwt", "&updatesceneid=" + livingRoom + "&jwt");
        MaterialActivity replace = openForEditor(1);
        tap(replace, "Aisle");
        upload(replace);
        // Replacing keeps the same scene id. The size turns from Hotel1 plus Hotel3 into Hotel2
        // plus Hotel3, since Aisle's Hotel2 took Living room's Hotel1.
        assertEquals(livingRoom, Global.nowId);
        assertEquals(sizes("Hotel2", "Hotel3"), project(id).getProjectSize());
    }

    @Test
    public void uploadRefusesEmptyChoiceAndReportsAFailedPano() throws Exception {
        loggedIn("ann@example.com");
        prefs.SetTip(true);
        // The project is deleted on the portal (say, from another device) while the editor is open.
        RestfulClient.GetProject().DeleteProject("en-US", editorProject(), prefs.GetToken()).execute();
        MaterialActivity library = openForEditor(4);
        // Uploading with nothing chosen shows the select-file toast and leaves the screen open.
        library.findViewById(R.id.linearlayout_tool_bottom2).performClick();
        assertEquals(context.getString(R.string.Com_please_select_file), ShadowToast.getTextOfLatestToast());

        tap(library, "Aisle");
        library.findViewById(R.id.linearlayout_tool_bottom2).performClick();
        // The portal's error message reaches the user as a toast, and a Com_add_pano_fail dialog
        // follows. Its OK finishes with MATERIAL_RESULT_STATUS 1, and Global.nowId stays null.
        waitFor(() -> "Project not found".equals(ShadowToast.getTextOfLatestToast()));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.Com_add_pano_fail), text(failed.getWindow().getDecorView(), R.id.tv_info));
        failed.findViewById(R.id.frame_ok).performClick();
        assertTrue(library.isFinishing());
        assertEquals(1, shadowOf(library).getResultIntent().getIntExtra("MATERIAL_RESULT_STATUS", -1));
        assertNull(Global.nowId);
    }

    @Test
    public void libraryKeepsItsPageAndToolsWhenRecreated() throws Exception {
        prefs.SetTip(true);
        MainPageActivity main = loggedIn("ann@example.com");
        main.findViewById(R.id.FloatingActionButton_Material).performClick();
        // Built through an ActivityController so the same screen can be recreated; page 1 is
        // chosen before the recreation.
        ActivityController<MaterialActivity> controller = Robolectric.buildActivity(MaterialActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        loaded(controller.get());
        ((ViewPager) controller.get().findViewById(R.id.viewPager_Main)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        MaterialActivity library = loaded(controller.recreate().get()); // as a rotation does
        ViewPager pager = library.findViewById(R.id.viewPager_Main);
        // The recreated screen still shows page 1. Back on page 0, edit mode and select-all still
        // reach all three items.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        library.findViewById(R.id.frameLayout_EditButton).performClick();
        library.findViewById(R.id.frameLayout_checkall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 selected", title(library));
    }

    @Test
    public void emptyLibraryBeforeTheTipShowsNoMaterial() throws Exception {
        PreferenceInfoManager.getInstance(context).setIsFirstRun(false); // the samples were removed
        MainPageActivity main = loggedIn("ann@example.com");
        main.findViewById(R.id.FloatingActionButton_Material).performClick();
        MaterialActivity library = startNext(main, MaterialActivity.class);
        waitFor(() -> library.findViewById(R.id.textview_no_file).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tip's delay
        // Even after the tip's delay, the grid has no cells.
        assertTrue(titles(library).isEmpty());
    }

    @Test
    public void uploadAfterAReloadOrAFailedPanoCallIsReported() throws Exception {
        loggedIn("ann@example.com");
        prefs.SetTip(true);
        editorProject();
        MaterialActivity library = openForEditor(4);
        tap(library, "Aisle");
        library.findViewById(R.id.frameLayout_search).performClick();
        library.findViewById(R.id.framelayout_search_back).performClick(); // the reload drops the choice
        // The reload from closing the search clears Aisle's counter, so the next upload finds
        // nothing chosen.
        waitFor(() -> titles(library).size() == 3 && shown(library, R.id.textview_counter).isEmpty());
        library.findViewById(R.id.linearlayout_tool_bottom2).performClick();
        assertEquals(context.getString(R.string.Com_please_select_file), ShadowToast.getTextOfLatestToast());

        // server.failing makes the stub answer every matching pano POST with status 500. The
        // dialog text is then Com_error, a space and the status code.
        server.failing.put("POST Project/*/pano", 500);
        tap(library, "Aisle");
        library.findViewById(R.id.linearlayout_tool_bottom2).performClick();
        String failed = context.getString(R.string.Com_error) + " 500";
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && failed.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_info)));
    }
}
