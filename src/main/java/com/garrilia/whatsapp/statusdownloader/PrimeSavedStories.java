/*
 * Lists the image and video files in the app's saved folder under external Pictures, newest first,
 * in a RecyclerView with PrimeSaveAdapter. The static getListFile builds the entries. onCreate
 * calls it on the UI thread, and swipe-to-refresh reruns it inside RefreshTask off the UI thread.
 * The adapter is given the list field, and a refresh clears and refills that same object in place,
 * then notifies. The delete button toggles the adapter's delete mode, and banner and interstitial
 * handling match the detail screen.
 */
package com.garrilia.whatsapp.statusdownloader;

import android.app.Activity;
import android.content.Context;
import android.location.GpsStatus;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garrilia.whatsapp.R;
import com.garrilia.whatsapp.adapter.PrimeSaveAdapter;
import com.garrilia.whatsapp.model.PrimeModelSaved;
import com.garrilia.whatsapp.utility.PrimeMyLinearLayoutManager;
import com.garrilia.whatsapp.utility.PrimeUtility;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PrimeSavedStories extends Activity {
    /**
     * Reassigned by every getListFile call to the saved folder, or to null when it cannot be
     * created.
     */
    static File fileDirectory;
    public static String EXTRA_STATUS = "status_a";
    ArrayList<PrimeModelSaved> list = new ArrayList<>();
    private RecyclerView recyclerViewStatus;
    private LinearLayout layoutEmpty;
    private SwipeRefreshLayout swipeToRefresh;
    private PrimeSaveAdapter adapterSaved;
    MenuItem menuDelete;
    Context con;
    ImageView delete,back;
    InterstitialAd mInterstitialAd;
    AdView mAdView;

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void showBannerAd() {
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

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
    /**
     * Passed both to getListFile and to the adapter; 6 selects the branch that lists the whole
     * saved folder instead of only the last day's files.
     */
    private int status = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prime_status_saved_stories);
        con = this;
        back = findViewById(R.id.back);
        back.setOnClickListener(new BackClickListener());
        delete = findViewById(R.id.delete);
        mAdView = findViewById(R.id.adView);
        if (isOnline()){showBannerAd();}else {mAdView.setVisibility(View.GONE);}
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getApplicationContext().getString(R.string.interstitialAd));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        delete.setOnClickListener(new ToggleDeleteClickListener());
        recyclerViewStatus = findViewById(R.id.recyclerViewStatus);
        layoutEmpty = findViewById(R.id.layoutEmpty);
        swipeToRefresh = findViewById(R.id.swipeToRefresh);
        // getListFile runs synchronously here, so the list is already filled when the adapter is
        // attached.
        adapterSaved = new PrimeSaveAdapter(PrimeSavedStories.this, PrimeSavedStories.getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new PrimeMyLinearLayoutManager(PrimeSavedStories.this));
        recyclerViewStatus.setAdapter(adapterSaved);

        swipeToRefresh.setOnRefreshListener(new PrimeSavedStories.RefreshListener());
        findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(PrimeUtility.getClickableBG(con));

        findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new OpenWhatsAppListener());

    }

    /**
     * Clears the given list first, so the result holds only this run's entries, and it stays empty
     * when the saved folder is unavailable. Status 5 keeps files modified within a day, minus any
     * whose name matches an entry in a listing of the saved folder. Any other status takes
     * everything PrimeUtility.listFiles returns.
     */
    public static ArrayList<PrimeModelSaved> getListFile(int status, ArrayList<PrimeModelSaved> list) {

        list.clear();
        fileDirectory = getSavedDir();

        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {

            ArrayList<File> fileList = new ArrayList<>();

            if (status == 5) {

                ArrayList<File> recentFiles = new ArrayList<>(Arrays.asList(fileDirectory.listFiles(new RecentFileFilter(System.currentTimeMillis()))));


                File[] savedFiles = getSavedDir().listFiles();
                ArrayList<File> toRemove = new ArrayList<>();

                for (File recentFile : recentFiles) {
                    for (File savedFile : savedFiles) {
                        if (recentFile.getName().equals(savedFile.getName())) {
                            toRemove.add(recentFile);
                        }
                    }
                }

                recentFiles.removeAll(toRemove);

                fileList.addAll(recentFiles);
            } else {
                fileList.addAll(Arrays.asList(PrimeUtility.listFiles(fileDirectory, null)));
            }


            // Newest first: files with lastModified 300, 100 and 200 come out as 300, 200, 100.
            Collections.sort(fileList, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // 1 = image, 2 = video
            for (File file : fileList) {
                // Typing uses only the name. For example, "a.jpg" guesses image/jpeg and becomes
                // 1, "b.mp4" becomes 2 if the platform's map knows mp4, and "c.txt" gives
                // text/plain and is skipped.
                if (isImageFile(file.getAbsolutePath()))
                    list.add(new PrimeModelSaved(1, file.getAbsolutePath(), file.getName()));
                else if (isVideoFile(file.getAbsolutePath()))
                    list.add(new PrimeModelSaved(2, file.getAbsolutePath(), file.getName()));
            }

        }

        return list;
    }


    /**
     * Swaps the icon to match the mode the adapter was just set to; the delete null check skips
     * everything before onCreate has found the view.
     */
    private void toggleDeleteMode() {
        if (delete != null) {
            if (adapterSaved.isDeleteMode()) {
                adapterSaved.setDeleteMode(false);
                delete.setImageResource(R.drawable.ic_menu_delete);
            } else {
                adapterSaved.setDeleteMode(true);
                delete.setImageResource(R.drawable.ic_menu_delete_abort);
            }
        }
    }

    /**
     * An unknown extension gives a null guess, which counts as neither image nor video.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Nullable
    public static File getSavedDir() throws NullPointerException {
        // Resolves to external storage/Pictures/Status Downloader/. An existing path is returned
        // as is, otherwise mkdirs is tried and null is returned if it fails.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Status Downloader" + File.separator);
        return file.exists() || file.isDirectory() || file.mkdirs() ? file : null;

    }

    public static File getWhatsappStatusDir() {
        // Only builds the hidden .Statuses media path under external storage; nothing is created
        // or checked here.
        return new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
    }

    private class ToggleDeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            toggleDeleteMode();
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PrimeSavedStories.this.onBackPressed();
            showAdsFull();
        }
    }

    /**
     * Clearing and notifying before the task starts removes stale rows at once. The empty view
     * stays hidden until onPostExecute decides whether anything was found.
     */
    private void getFileList() {
        layoutEmpty.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(true);
        list.clear();
        adapterSaved.notifyDataSetChanged();
        new PrimeSavedStories.RefreshTask().execute();
    }

    class OpenWhatsAppListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            PrimeUtility.openWhatsApp(con);
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            getFileList();
        }
    }

    class DeleteListener implements GpsStatus.Listener {

        /**
         * Does nothing while menuDelete is null; otherwise it resets the menu item's icon.
         */
        public void onListClearListener() {
            if (menuDelete != null) {
                menuDelete.setIcon(R.drawable.ic_menu_delete);

            }

        }

        @Override
        public void onGpsStatusChanged(int event) {

        }
    }

    class RefreshTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<PrimeModelSaved> freshList = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            // An exception while listing leaves freshList partly filled or empty, and
            // onPostExecute still runs and shows whatever was collected.
            try {
                // Fills a list of its own off the UI thread; onPostExecute hands it to the
                // adapter's list.
                getListFile(status, freshList);

                // Marks the entries whose file name already exists in the saved folder, for status
                // 5 only.
                if (status == 5) {

                    for (PrimeModelSaved childModel : freshList) {

                        if (PrimeUtility.isFileExistInSavedDir(new File(childModel.filePath).getName())) {

                            childModel.isDownloaded = true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            list.clear();
            list.addAll(freshList);
            adapterSaved.notifyDataSetChanged();
            // The empty view is shown only when the refresh produced no entries.
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            swipeToRefresh.setRefreshing(false);
        }
    }

    static class RecentFileFilter implements FileFilter {
        private final long currentMillis;

        RecentFileFilter(long currentMillis) {
            this.currentMillis = currentMillis;
        }

        @Override
        public boolean accept(File file) {

            // Keeps files modified no more than one day before currentMillis. With currentMillis
            // 100,000,000, a file at 13,600,000 (exactly 86,400,000 earlier) passes and one at
            // 13,599,999 fails. lastModified is 0 for an unreadable file, so such a file is
            // rejected.
            return (currentMillis - file.lastModified() <= DateUtils.DAY_IN_MILLIS);

        }
    }
}
