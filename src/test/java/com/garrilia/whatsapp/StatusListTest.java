/*
 * Robolectric tests of the status screen: the setup fills the status folder with files of set ages
 * and types, opens the main screen, and each test drives its list through downloading, refreshing
 * and opening WhatsApp. The list is expected to hold only images and videos under a day old that
 * are not yet in the saved folder, newest first. rows() reads the adapter's private list by
 * reflection and pairs it with the badge drawn in each visible row.
 */
package com.garrilia.whatsapp;

import static com.garrilia.whatsapp.App.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilia.whatsapp.custom.PrimeSpotsDialog;
import com.garrilia.whatsapp.model.PrimeModelStatus;
import com.garrilia.whatsapp.qr.MainActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StatusListTest {

    private MainActivity main;
    private View page;
    private RecyclerView list;

    @Before
    public void statusesAndTheMainScreen() throws Exception {
        // Of these seven files, only a.jpg, b.png and c.mp4 should be listed: old.jpg is 25 hours
        // old, note.txt is neither image nor video, and kept.jpg is already saved.
        App.file(App.statusDir(), "a.jpg", 3 * HOUR);
        File image = App.file(App.statusDir(), "b.png", HOUR);
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Writing the PNG bytes sets the file's modification time to now, so the one-hour age is
        // set again afterwards to keep b.png the newest.
        image.setLastModified(System.currentTimeMillis() - HOUR);
        App.file(App.statusDir(), "c.mp4", 2 * HOUR);
        App.file(App.statusDir(), "old.jpg", 25 * HOUR);
        App.file(App.statusDir(), "note.txt", HOUR);
        App.file(App.statusDir(), "kept.jpg", HOUR);
        App.file(App.savedDir(), "kept.jpg", HOUR);
        main = App.unlock().get();
        page = main.getSupportFragmentManager().getFragments().get(0).getView();
        list = page.findViewById(R.id.recyclerViewStatus);
    }

    /** Each row as its file's name and its badge. */
    private String rows() {
        ArrayList<PrimeModelStatus> statuses = ReflectionHelpers.getField(list.getAdapter(), "list");
        ArrayList<String> rows = new ArrayList<>();
        // Child i is matched with adapter item i, which holds only while the list is not scrolled.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView badge = list.getChildAt(i).findViewById(R.id.txtVideoImage);
            int type = shadowOf(badge.getDrawable()).getCreatedFromResId();
            rows.add(statuses.get(i).fileName + (type == R.drawable.video ? " video" : type == R.drawable.photo ? " photo" : ""));
        }
        return String.join(", ", rows);
    }

    @Test
    public void listsRecentImagesAndVideosNewestFirstWithThumbnails() throws Exception {
        assertEquals("b.png photo, c.mp4 video, a.jpg photo", rows());
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.imgStatus);
        // Thumbnails load off the main thread, so this polls up to 100 times at 20 ms, about two
        // seconds, before giving up.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            App.idle();
        }
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void downloadSavesTheStatusAndTheRowLeaves() {
        // Row 0 is b.png, the newest status.
        list.getChildAt(0).findViewById(R.id.imgDownloadShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrimeSpotsDialog);
        assertEquals("Downloading", ((TextView) dialog.findViewById(R.id.spotsMessage)).getText().toString());
        App.idle();

        assertTrue(new File(App.savedDir(), "b.png").exists());
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        assertEquals("c.mp4 video, a.jpg photo", rows());

        // b.png is now in the saved folder, so a fresh scan must leave it out, not just the
        // earlier row removal.
        refresh();
        App.idle();
        assertEquals("c.mp4 video, a.jpg photo", rows());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private void refresh() {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeToRefresh);
        // The listener is fetched by reflection and called directly, as a swipe gesture would do.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    @Test
    public void refreshShowsTheNewListOnlyOnceItIsDone() throws Exception {
        ArrayList<Runnable> background = new ArrayList<>();
        // Background work is held in this list rather than run, so the test decides when the scan
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        refresh();
        App.file(App.statusDir(), "d.jpg", 0);
        // The scan runs after d.jpg exists and finds four files, but the adapter keeps its three
        // rows until the result is delivered on the main looper.
        background.get(0).run();
        assertEquals(3, list.getAdapter().getItemCount());
        App.idle();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutASavedFolderEveryRecentStatusIsListed() throws Exception {
        FileUtils.deleteDirectory(App.savedDir().getParentFile());
        // A plain file named Pictures two levels above the saved folder means no directory of that
        // name can exist there, so nothing counts as saved and kept.jpg joins the three others.
        App.file(App.savedDir().getParentFile().getParentFile(), "Pictures", 0);
        refresh();
        App.idle();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void openWhatsAppStartsItOrSaysItIsMissing() throws Exception {
        App.press(main, R.id.txtBtnOpenWhatsApp);
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        App.installWhatsApp();
        App.press(main, R.id.txtBtnOpenWhatsApp);
        // The first press finds no WhatsApp package, so it only shows a toast; once installed, the
        // started activity's package is checked.
        assertEquals("com.whatsapp", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }
}
