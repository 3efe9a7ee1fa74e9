/*
 * Tests the details pager reached by tapping a list row. On the status page the pager opens at the
 * tapped row and plays a video once it is prepared. Its download button saves only once, right and
 * left tap zones move between pages, and the page survives recreation. On the saved stories screen
 * the same button shares the item shown, and back finishes the screen. Each test writes dated
 * files first, which fixes the list order and so which file each row and page holds.
 */
package com.garrilia.whatsapp;

import static com.garrilia.whatsapp.App.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.garrilia.whatsapp.qr.MainActivity;
import com.garrilia.whatsapp.statusdownloader.PrimeSavedDetails;
import com.garrilia.whatsapp.statusdownloader.PrimeSavedStories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Taps the row's main view and builds the details activity from the intent that tap started.
     */
    private static ActivityController<PrimeSavedDetails> open(android.app.Activity list, int row) {
        RecyclerView rows = list.findViewById(R.id.recyclerViewStatus);
        rows.getChildAt(row).findViewById(R.id.main).performClick();
        return App.next(list, PrimeSavedDetails.class);
    }

    private static View page(PrimeSavedDetails details, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>.
        // The tag finds an already created page without asking the adapter.
        return details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerStatus + ":" + position).getView();
    }

    @Test
    public void statusPagerStartsAtTheTappedItemPlaysVideosPagesAndDownloads() throws Exception {
        // Ages of 3 h, 1 h and 2 h give the newest-first order b.png, c.mp4, a.jpg. Row 1, and so
        // page 1, is therefore the video.
        App.file(App.statusDir(), "a.jpg", 3 * HOUR);
        App.file(App.statusDir(), "b.png", HOUR);
        App.file(App.statusDir(), "c.mp4", 2 * HOUR);
        ActivityController<PrimeSavedDetails> controller = open(App.unlock().get(), 1);
        PrimeSavedDetails details = controller.get();
        ViewPager pager = details.findViewById(R.id.pagerStatus);
        assertEquals(1, pager.getCurrentItem());
        // The pager offers no getter for its page transformer, so the field is read by reflection.
        assertNotNull(ReflectionHelpers.getField(pager, "mPageTransformer"));

        ShadowVideoView video = shadowOf((VideoView) page(details, 1).findViewById(R.id.video_view));
        assertEquals(Uri.fromFile(new File(App.statusDir(), "c.mp4")).toString(), video.getVideoURIString());
        // The test fires the prepared listener itself, and once prepared the page must be playing.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        App.press(details, R.id.fabDownloadStatus);
        assertTrue(new File(App.savedDir(), "c.mp4").exists());
        assertEquals("Status saved", ShadowToast.getTextOfLatestToast());
        // c.mp4 now exists in the saved folder, so the same tap only toasts.
        App.press(details, R.id.fabDownloadStatus);
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());

        // Right on page 1 moves to page 2. Right again on page 2, the last page, must leave the
        // pager there.
        page(details, 1).findViewById(R.id.clickRight).performClick();
        page(details, 2).findViewById(R.id.clickRight).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(details, 2).findViewById(R.id.imgStatus).getVisibility());

        // recreate rebuilds the activity, and the pager must come back on page 2.
        details = controller.recreate().get();
        pager = details.findViewById(R.id.pagerStatus);
        assertEquals(2, pager.getCurrentItem());
        page(details, 2).findViewById(R.id.clickLeft).performClick();
        page(details, 1).findViewById(R.id.clickLeft).performClick();
        // Left taps from page 2 reach page 0. This third tap, made on page 0, must keep the pager
        // there.
        page(details, 0).findViewById(R.id.clickLeft).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void savedPagerSharesTheItemOnScreen() throws Exception {
        // y.png is newer, so row 1 is x.jpg, the file the share intent must carry.
        App.file(App.savedDir(), "x.jpg", 2 * HOUR);
        App.file(App.savedDir(), "y.png", HOUR);
        MainActivity main = App.unlock().get();
        App.press(main, R.id.txtBtnSavedStories);
        PrimeSavedDetails details = open(App.next(main, PrimeSavedStories.class).get(), 1).get();
        App.press(details, R.id.fabDownloadStatus);
        // The started activity is the system chooser. The send intent it wraps holds the file
        // stream.
        Intent shared = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(App.savedDir(), "x.jpg")), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        details.onBackPressed();
        assertTrue(details.isFinishing());
    }
}
