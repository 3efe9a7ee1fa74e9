/*
 * Main screen with a two-page pager: page 0 is a status fragment built with 5, and page 1 is a
 * saved fragment built with 6. A button opens the saved stories screen. On each page change the
 * pager asks the adapter for that page's fragment and tells it it became visible.
 */
package com.garrilia.whatsapp.qr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrilia.whatsapp.R;
import com.garrilia.whatsapp.fragment.PrimeFragmentSaved;
import com.garrilia.whatsapp.fragment.PrimeFragmentStatus;
import com.garrilia.whatsapp.statusdownloader.PrimeSavedStories;
import com.garrilia.whatsapp.utility.PrimeFragmentInterface;

/**
 * The main screen behind the PIN: a page of recent statuses (status 5) and a page of saved ones
 * (status 6, share mode).
 */
public class MainActivity extends AppCompatActivity {

    private ViewPager pagerMain;
    private MyPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pagerMain = findViewById(R.id.pagerMain);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerMain.setAdapter(pagerAdapter);
        // FragmentPagerAdapter.instantiateItem returns the fragment it already holds for the
        // position rather than a new one. The cast requires every page fragment to implement
        // PrimeFragmentInterface, or page selection throws ClassCastException.
        pagerMain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((PrimeFragmentInterface) pagerAdapter.instantiateItem(pagerMain, position)).fragmentBecameVisible();
            }
        });
        findViewById(R.id.txtBtnSavedStories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PrimeSavedStories.class));
            }
        });
    }

    private static class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the saved page. getCount limits positions to 0 and
            // 1.
            return position == 0 ? PrimeFragmentStatus.newInstance(5) : PrimeFragmentSaved.newInstance(6);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
