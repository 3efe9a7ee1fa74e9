/*
 * Shows a full-screen, swipeable pager with one PrimeFragmentSavedDetails page for each
 * PrimeModelSaved, starting at a given index. The list, index and mode come from the intent, or
 * from saved state after recreation. One button acts on the current page: when status is 5 it
 * copies the file into the saved folder, otherwise it shares the file path. The position field is
 * the shared cursor that onPageSelected updates and the button, onSaveInstanceState and the tab
 * helpers read. Page changes tell the selected fragment it became visible and its neighbours they
 * became hidden through PrimeFragmentInterfaceDetails. A banner loads only when online, and an
 * interstitial is preloaded and shown on back.
 */
package com.garrilia.whatsapp.statusdownloader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.daimajia.slider.library.Transformers.RotateDownTransformer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garrilia.whatsapp.R;
import com.garrilia.whatsapp.custom.PrimeSpotsDialog;
import com.garrilia.whatsapp.fragment.PrimeFragmentSavedDetails;
import com.garrilia.whatsapp.model.PrimeModelSaved;
import com.garrilia.whatsapp.utility.PrimeFragmentInterfaceDetails;
import com.garrilia.whatsapp.utility.PrimeUtility;

import java.util.ArrayList;

public class PrimeSavedDetails extends PrimeBaseActivity {

    /**
     * Key for the model list, used both as an intent extra and in the saved-state bundle;
     * EXTRA_POSITION is used the same two ways.
     */
    public static final String EXTRA_LIST_MODEL_STATUS = "model_saved";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_STATUS = "saved";
    AlertDialog dialog;
    private ViewPager pagerStatus;
    private Toolbar toolbar;
    /**
     * Starts true and is cleared in onCreate when the opening item's fileType is not 2 (video in
     * the list builder's 1/2 coding), so only a video first page gets an initial
     * fragmentBecameVisible call.
     */
    boolean isPlayingStart = true;
    private ImageView fabDownloadStatus;
    /**
     * Index of the page on screen; it must stay within listModels for get(position) to succeed.
     */
    private int position = 0;
    private ArrayList<PrimeModelSaved> listModels;
    /**
     * 5 makes the button download, and any other value makes it share; both read paths default to
     * 5 when the value is absent.
     */
    private int status;
    InterstitialAd mInterstitialAd;
    AdView mAdView;

    /**
     * A null active network (nothing connected) yields false rather than throwing.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void showBannerAd() {
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The current interstitial is shown only if it has finished loading; either way it is then
     * replaced by a new one that starts loading, so a later call has one ready. An ad still
     * loading is dropped without being shown.
     */
    public void showAdsFull(){
        if (mInterstitialAd.isLoaded()){mInterstitialAd.show();}
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getApplicationContext().getString(R.string.interstitialAd));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showAdsFull();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing force-not-fullscreen and then setting fullscreen before setContentView lets the
        // layout start without the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.prime_status_details);
        mAdView = findViewById(R.id.adView);
        if (isOnline()){showBannerAd();}else {mAdView.setVisibility(View.GONE);}
        // Preloaded here so that showAdsFull on back has an ad that may already be loaded.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getApplicationContext().getString(R.string.interstitialAd));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Saved state takes priority so that, after recreation, the user returns to the page they
        // had swiped to rather than the one first opened.
        if (savedInstanceState != null) {
            listModels = (ArrayList<PrimeModelSaved>) savedInstanceState.getSerializable(EXTRA_LIST_MODEL_STATUS);
            position = savedInstanceState.getInt(EXTRA_POSITION, 0);
            status = savedInstanceState.getInt("status", 5);
        } else {
            listModels = (ArrayList<PrimeModelSaved>) getIntent().getSerializableExtra(EXTRA_LIST_MODEL_STATUS);
            position = getIntent().getIntExtra(EXTRA_POSITION, 0);
            status = getIntent().getIntExtra("status", 5);
        }

        pagerStatus = findViewById(R.id.pagerStatus);
        fabDownloadStatus = findViewById(R.id.fabDownloadStatus);

        if (status == 5) {

            fabDownloadStatus.setImageResource(R.drawable.download_big_select);
        } else {
            fabDownloadStatus.setImageResource(R.drawable.share_big_select);
        }

        try {
            // Reading the opening item first means a bad position fails before any adapter or
            // listener is installed.
            final PrimeModelSaved model = listModels.get(position);

            if (model.fileType != 2) {
                isPlayingStart = false;
            }

            MyPagerAdapterStatus pagerAdapter = new MyPagerAdapterStatus(getSupportFragmentManager());
            pagerStatus.setAdapter(pagerAdapter);
            pagerStatus.setCurrentItem(position);

            // Posted so it runs after the pager has attached the fragment for position. The
            // page-change listener is only added further down, so it never sees this first
            // selection. For an attached page, instantiateItem returns the existing fragment
            // instead of building a new one.
            pagerStatus.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayingStart) {
                        PrimeFragmentInterfaceDetails playableItem = (PrimeFragmentInterfaceDetails) pagerAdapter.instantiateItem(pagerStatus, position);
                        if (playableItem != null) {
                            playableItem.fragmentBecameVisible();
                        }
                    }
                }
            });

            try {
                // TransformerItem's class is instantiated by reflection, and its transformPage
                // becomes the transformer, with reversed drawing order. A reflection failure is
                // only logged, leaving the default slide.
                pagerStatus.setPageTransformer(true, new TransformerItem(RotateDownTransformer.class).clazz.newInstance()::transformPage);

            } catch (Exception e) {
                e.printStackTrace();
            }


            fabDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the live position field so the action applies to the page now shown,
                    // not the one first opened.
                    PrimeModelSaved modelStatus = listModels.get(position);
                    if (status == 5) {
                        copyTask(modelStatus);
                    } else {
                        PrimeUtility.shareVideoAndImage(PrimeSavedDetails.this,modelStatus.filePath);
                    }
                }
            });

            pagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int selectedPosition) {
                    // Writes the activity field; this parameter has a different name, so it does
                    // not shadow the field.
                    position = selectedPosition;
                    PrimeFragmentInterfaceDetails playableItems = (PrimeFragmentInterfaceDetails) pagerAdapter.instantiateItem(pagerStatus, selectedPosition);
                    if (playableItems != null) {
                        playableItems.fragmentBecameVisible();
                    }

                    // Only neighbours that exist are told to hide. For example, with 3 items and
                    // page 2 selected, the next-page check fails (2 < 2 is false) and only page 1
                    // is hidden.
                    if (pagerStatus.getCurrentItem() < (listModels.size() - 1)) {

                        PrimeFragmentInterfaceDetails playableItem = (PrimeFragmentInterfaceDetails) pagerAdapter.instantiateItem(pagerStatus, (selectedPosition + 1));
                        if (playableItem != null) {
                            playableItem.fragmentBecameHide();
                        }
                    }

                    if (pagerStatus.getCurrentItem() > 0) {

                        PrimeFragmentInterfaceDetails playableItem = (PrimeFragmentInterfaceDetails) pagerAdapter.instantiateItem(pagerStatus, (selectedPosition - 1));
                        if (playableItem != null) {
                            playableItem.fragmentBecameHide();
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            showToast("Something went wrong try again");
            finish();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets PrimeUtility's shared interstitial counter whenever this screen is destroyed.
        PrimeUtility.interstitialAdsCounter =0;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Written before super so onCreate's savedInstanceState branch can rebuild the same list,
        // page and mode.
        savedInstanceState.putSerializable(EXTRA_LIST_MODEL_STATUS, listModels);
        savedInstanceState.putInt(EXTRA_POSITION, position);
        savedInstanceState.putInt("status", status);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * pagerStatus is null until onCreate assigns it, so earlier calls do nothing; on the last page
     * the call also does nothing.
     */
    public void changeNextTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() < (listModels.size() - 1)) {
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() + 1);
            }


        }
    }

    public void changePreviousTabIfAvailable() {
        if (pagerStatus != null) {
            if (pagerStatus.getCurrentItem() >= 1) {
                pagerStatus.setCurrentItem(pagerStatus.getCurrentItem() - 1);
            }
        }
    }

    /**
     * A FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so the
     * instantiateItem calls above get those same fragments back.
     */
    private class MyPagerAdapterStatus extends FragmentPagerAdapter {
        MyPagerAdapterStatus(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PrimeFragmentSavedDetails.newInstance(listModels.get(position));
        }

        @Override
        public int getCount() {
            return listModels.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Routes the toolbar home button through onBackPressed so it also triggers the
        // interstitial, then still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private void copyTask(final PrimeModelSaved modelStatus) {
        Log.d("myFilName",modelStatus.toString());
        // A file with the same name already in the saved folder blocks the copy, so repeated taps
        // never make a duplicate.
        if (PrimeUtility.isFileExistInSavedDir(modelStatus.fileName)) {

            PrimeUtility.showToast(getApplicationContext(), "Already downloaded");

        }
        else {

            // The copy runs off the UI thread behind a dialog that cannot be cancelled. The dialog
            // lives in the activity field so the delayed runnable can reach it.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new PrimeSpotsDialog(PrimeSavedDetails.this, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {

                    return PrimeUtility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean isCopied) {
                    super.onPostExecute(isCopied);

                    // The result toast appears immediately, while the dialog stays up for one more
                    // second before dismissal.
                    new Handler().postDelayed(new DismissDialogRunnable(), 1000);
                    if (isCopied) {
                        PrimeUtility.showToast(getApplicationContext(), "Status saved");
                    } else {
                        PrimeUtility.showToast(getApplicationContext(), "Failed to save");
                    }
                }

                class DismissDialogRunnable implements Runnable {
                    @Override
                    public void run() {
                        // The isShowing check avoids dismissing a dialog that is already gone.
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                }
            }.execute();

        }
    }

    /**
     * Pairs the transformer class with its simple name for toString; onCreate only uses clazz to
     * create an instance.
     */
    private static final class TransformerItem {
        final Class<RotateDownTransformer> clazz;
        final String title;

        public TransformerItem(Class<RotateDownTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }
    }

}
