/*
 * Checks the unlocked main screen. It opens on the status page with the action bar showing. Its
 * second page lists a file written after unlock and offers exactly one Delete menu entry. The
 * saved stories button opens a screen whose back press finishes only that screen.
 */
package com.garrilia.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrilia.whatsapp.fragment.PrimeFragmentSaved;
import com.garrilia.whatsapp.fragment.PrimeFragmentStatus;
import com.garrilia.whatsapp.qr.MainActivity;
import com.garrilia.whatsapp.statusdownloader.PrimeSavedStories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void pagesOfRecentAndSavedStatusesAndTheSavedStoriesScreen() throws Exception {
        MainActivity main = App.unlock().get();
        ViewPager pager = main.findViewById(R.id.pagerMain);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof PrimeFragmentStatus);
        assertTrue(main.getSupportActionBar().isShowing());

        // The file is written after unlock, so the count of 1 below shows the saved page reads the
        // folder by the time it is selected.
        App.file(App.savedDir(), "new.jpg", 0);
        pager.setCurrentItem(1);
        App.idle();
        PrimeFragmentSaved saved = (PrimeFragmentSaved) main.getSupportFragmentManager().getFragments().get(1);
        assertEquals(1, ((RecyclerView) saved.getView().findViewById(R.id.recyclerViewStatus)).getAdapter().getItemCount());
        ArrayList<View> menu = new ArrayList<>();
        // Menu entries are matched by content description. Exactly one match means Delete appears
        // once.
        main.getWindow().getDecorView().findViewsWithText(menu, "Delete", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, menu.size());

        App.press(main, R.id.txtBtnSavedStories);
        PrimeSavedStories stories = App.next(main, PrimeSavedStories.class).get();
        stories.onBackPressed();
        assertTrue(stories.isFinishing());
        assertFalse(main.isFinishing());
    }
}
