/*
 * Tests the saved-folder lists on the main screen's second page and on the saved stories screen.
 * Before each test five files with set ages go into the saved folder. Each list keeps only images
 * and videos and orders them newest first: y.png, z.mp4, x.jpg, old.jpg. Row indexes in the tests
 * follow that order. The tests cover status 5 filtering, a saved folder that cannot exist, refresh
 * timing, share and WhatsApp intents, delete mode on both screens, and the banner's tie to
 * connectivity.
 */
package com.garrilia.whatsapp;

import static com.garrilia.whatsapp.App.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.garrilia.whatsapp.fragment.PrimeFragmentSaved;
import com.garrilia.whatsapp.model.PrimeModelSaved;
import com.garrilia.whatsapp.qr.MainActivity;
import com.garrilia.whatsapp.statusdownloader.PrimeSavedStories;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SavedListTest {

    @Before
    public void savedFiles() throws Exception {
        // Ages give the order y.png (1 h), z.mp4 (2 h), x.jpg (3 h), old.jpg (48 h). old.jpg shows
        // the saved lists keep files of any age. t.txt is 1 h old but is never listed.
        App.file(App.savedDir(), "x.jpg", 3 * HOUR);
        App.file(App.savedDir(), "y.png", HOUR);
        App.file(App.savedDir(), "z.mp4", 2 * HOUR);
        App.file(App.savedDir(), "old.jpg", 48 * HOUR);
        App.file(App.savedDir(), "t.txt", HOUR);
    }

    private static RecyclerView savedPage(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pagerMain)).setCurrentItem(1);
        App.idle();
        // Fragment index 1 is the saved page, the second page the pager added.
        return main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerViewStatus);
    }

    private static PrimeSavedStories savedStories() throws Exception {
        MainActivity main = App.unlock().get();
        App.press(main, R.id.txtBtnSavedStories);
        return App.next(main, PrimeSavedStories.class).get();
    }

    private static String names(RecyclerView list) {
        ArrayList<String> names = new ArrayList<>();
        // The adapter's list field is read by reflection, so the order is checked from the data
        // rather than from bound row views.
        for (PrimeModelSaved saved : ReflectionHelpers.<ArrayList<PrimeModelSaved>>getField(list.getAdapter(), "list")) {
            names.add(saved.fileName);
        }
        return String.join(", ", names);
    }

    private static void click(RecyclerView list, int row, int id) {
        // Rows are picked by their position among laid-out children. This matches list order only
        // while every row fits on screen.
        list.getChildAt(row).findViewById(id).performClick();
        App.idle();
    }

    private static int deleteButtons(RecyclerView list) {
        int visible = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Counts the rows whose delete icon is visible, among laid-out rows only.
            visible += list.getChildAt(i).findViewById(R.id.imgDeleteSavedStatus).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    private static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through the system chooser, with the actual send intent inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void everyImageAndVideoNewestFirstOnBothScreens() throws Exception {
        // Both screens read the same folder and must agree, with t.txt left out.
        assertEquals("y.png, z.mp4, x.jpg, old.jpg", names(savedPage(App.unlock().get())));
        assertEquals("y.png, z.mp4, x.jpg, old.jpg", names((RecyclerView) savedStories().findViewById(R.id.recyclerViewStatus)));
    }

    @Test
    public void statusFiveListsTheRecentStatusesNotSavedYet() throws Exception {
        // y.png is also in the saved folder from setup, so new.jpg is the only status not yet
        // saved.
        App.file(App.statusDir(), "y.png", HOUR);
        App.file(App.statusDir(), "new.jpg", HOUR);
        // Calls getListFile directly with status 5 and an empty list. It must return only statuses
        // whose names are absent from the saved folder.
        ArrayList<PrimeModelSaved> statuses = PrimeFragmentSaved.getListFile(5, new ArrayList<PrimeModelSaved>());
        assertEquals(1, statuses.size());
        assertEquals("new.jpg", statuses.get(0).fileName);
    }

    @Test
    public void withoutASavedFolderBothScreensOpenEmpty() throws Exception {
        // Removes the Pictures folder with everything under it.
        FileUtils.deleteDirectory(App.savedDir().getParentFile());
        // App.file runs mkdirs on the storage root and writes a plain file named Pictures. That
        // file blocks the saved folder from being created or listed.
        App.file(App.savedDir().getParentFile().getParentFile(), "Pictures", 0);
        RecyclerView page = savedPage(App.unlock().get());
        assertEquals("", names(page));
        // The empty-state layout sits two levels above the list and must be shown.
        assertEquals(View.VISIBLE, ((View) page.getParent().getParent()).findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals("", names((RecyclerView) savedStories().findViewById(R.id.recyclerViewStatus)));
    }

    @Test
    public void refreshShowsTheNewListOnlyOnceItIsDone() throws Exception {
        PrimeSavedStories stories = savedStories();
        RecyclerView list = stories.findViewById(R.id.recyclerViewStatus);
        ArrayList<Runnable> background = new ArrayList<>();
        // From here on, AsyncTask bodies are collected instead of run, so the test decides when
        // the background work happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        SwipeRefreshLayout swipe = stories.findViewById(R.id.swipeToRefresh);
        // Calls the refresh listener directly, as a swipe gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Once only the background part has run, the adapter's list is empty. The new list appears
        // only after the main looper runs the step that posts it back.
        background.get(0).run();
        assertEquals("", names(list));
        App.idle();
        assertEquals("y.png, z.mp4, x.jpg, old.jpg", names(list));
    }

    @Test
    public void shareOffersTheFileWithItsTypeAndSendsItToWhatsApp() throws Exception {
        PrimeSavedStories stories = savedStories();
        RecyclerView list = stories.findViewById(R.id.recyclerViewStatus);
        click(list, 0, R.id.imgDownloadShare);
        Intent image = shared(stories);
        assertEquals("image/*", image.getType());
        assertEquals(Uri.fromFile(new File(App.savedDir(), "y.png")), image.getParcelableExtra(Intent.EXTRA_STREAM));
        click(list, 1, R.id.imgDownloadShare);
        assertEquals("video/*", shared(stories).getType());

        // Without WhatsApp installed, the tap only toasts and starts nothing.
        click(list, 1, R.id.imgShareSavedWhatsApp);
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stories).getNextStartedActivity());
        App.installWhatsApp();
        // After installing, the send intent goes straight to the com.whatsapp package, with no
        // chooser.
        click(list, 1, R.id.imgShareSavedWhatsApp);
        Intent whatsApp = shadowOf(stories).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("video/*", whatsApp.getType());
    }

    @Test
    public void deleteModeOnTheSavedPage() throws Exception {
        ActivityController<MainActivity> controller = App.unlock();
        MainActivity main = controller.get();
        RecyclerView list = savedPage(main);
        // The menu click turns delete mode on. The icon switches to the abort drawable and all
        // four rows show delete buttons.
        shadowOf(main).clickMenuItem(R.id.menuDelete);
        App.idle();
        // menuDelete is a static field of the fragment class, read by reflection.
        MenuItem menuDelete = ReflectionHelpers.getStaticField(PrimeFragmentSaved.class, "menuDelete");
        assertEquals(R.drawable.ic_menu_delete_abort, shadowOf(menuDelete.getIcon()).getCreatedFromResId());
        assertEquals(4, deleteButtons(list));

        // In delete mode, share and WhatsApp taps start nothing.
        click(list, 0, R.id.imgDownloadShare);
        click(list, 0, R.id.imgShareSavedWhatsApp);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Deleting row 0 removes y.png from disk and from the list, and toasts.
        click(list, 0, R.id.imgDeleteSavedStatus);
        assertFalse(new File(App.savedDir(), "y.png").exists());
        assertEquals("Status deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("z.mp4, x.jpg, old.jpg", names(list));

        // A second menu click turns delete mode off, hiding the buttons and restoring the icon.
        shadowOf(main).clickMenuItem(R.id.menuDelete);
        App.idle();
        assertEquals(0, deleteButtons(list));
        assertEquals(R.drawable.ic_menu_delete, shadowOf(menuDelete.getIcon()).getCreatedFromResId());

        shadowOf(main).clickMenuItem(R.id.menuDelete);
        App.idle();
        assertEquals(3, deleteButtons(list));
        ((ViewPager) main.findViewById(R.id.pagerMain)).setCurrentItem(0);
        App.idle();
        assertEquals(0, deleteButtons(list));

        list = savedPage(main);
        shadowOf(main).clickMenuItem(R.id.menuDelete);
        App.idle();
        assertEquals(3, deleteButtons(list));
        // Delete mode is on again, and a pause followed by a resume must end it.
        controller.pause().resume();
        App.idle();
        assertEquals(0, deleteButtons(list));
    }

    @Test
    public void deleteIconOnTheSavedStoriesScreen() throws Exception {
        PrimeSavedStories stories = savedStories();
        RecyclerView list = stories.findViewById(R.id.recyclerViewStatus);
        // On this screen an image view in the layout toggles delete mode instead of a menu item.
        ImageView icon = stories.findViewById(R.id.delete);
        App.press(stories, R.id.delete);
        assertEquals(R.drawable.ic_menu_delete_abort, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(4, deleteButtons(list));
        // Row 2 is x.jpg, which leaves y.png, z.mp4 and old.jpg.
        click(list, 2, R.id.imgDeleteSavedStatus);
        assertFalse(new File(App.savedDir(), "x.jpg").exists());
        assertEquals("y.png, z.mp4, old.jpg", names(list));
        App.press(stories, R.id.delete);
        assertEquals(R.drawable.ic_menu_delete, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0, deleteButtons(list));

        // The back view finishes the screen.
        App.press(stories, R.id.back);
        assertTrue(stories.isFinishing());
    }

    @Test
    public void bannerShowsOnlyWithANetwork() throws Exception {
        // Robolectric reports an active network by default, so the banner shows.
        assertEquals(View.VISIBLE, savedStories().findViewById(R.id.adView).getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, a freshly built screen hides the banner as GONE.
        assertEquals(View.GONE, Robolectric.buildActivity(PrimeSavedStories.class).setup().get().findViewById(R.id.adView).getVisibility());
    }
}
