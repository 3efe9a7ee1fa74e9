/*
 * Lists image and video files in a RecyclerView. When status is 5 it shows WhatsApp statuses from
 * the last day that are not yet saved; otherwise it shows everything in the saved folder. The
 * first load runs synchronously while the view is created. Later loads, from onResume,
 * fragmentBecameVisible and swipe-to-refresh, clear the shared list, show the spinner and run
 * RefreshTask. That task rebuilds a separate list off the UI thread and copies it back before
 * notifying the adapter. The delete menu item toggles the adapter's delete mode and swaps its
 * icon, and pausing or tearing down the menu turns delete mode off.
 */
package com.garrilia.whatsapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garrilia.whatsapp.R;
import com.garrilia.whatsapp.adapter.PrimeSaveAdapter;
import com.garrilia.whatsapp.model.PrimeModelSaved;
import com.garrilia.whatsapp.utility.PrimeFragmentInterface;
import com.garrilia.whatsapp.utility.PrimeMyLinearLayoutManager;
import com.garrilia.whatsapp.utility.PrimeUtility;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PrimeFragmentSaved extends PrimeBaseFragment implements PrimeFragmentInterface {

    /**
     * Static, so every instance shares the item from the most recently created menu; it stays null
     * until onCreateOptionsMenu runs, which is why each use checks it first.
     */
    static MenuItem menuDelete;
    /**
     * Static and overwritten by each getListFile call, including the calls RefreshTask makes on
     * its background thread.
     */
    static File fileDirectory;
    public static String EXTRA_STATUS = "status_a";
    /**
     * The same instance is handed to the adapter's constructor; refreshes clear and refill it in
     * place rather than replacing it.
     */
    ArrayList<PrimeModelSaved> list = new ArrayList<>();
    private int status;
    private PrimeSaveAdapter adapterSaved;
    private RecyclerView recyclerViewStatus;
    private SwipeRefreshLayout swipeToRefresh;
    private View layoutEmpty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prime_status_fragment_status, container, false);

        // Defaults to 5, the WhatsApp status view, when the argument is absent; getArguments() is
        // null unless arguments were set, as newInstance does.
        status = getArguments().getInt(EXTRA_STATUS, 5);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        // Runs the first scan synchronously on the UI thread; onResume then starts an asynchronous
        // rescan.
        adapterSaved = new PrimeSaveAdapter(getContext(), getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new PrimeMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterSaved);


        swipeToRefresh.setOnRefreshListener(new RefreshListener());

        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(PrimeUtility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new OpenWhatsAppListener());

        // Restores the plain delete icon when the adapter reports its list cleared.
        adapterSaved.setListener(new DeleteListener());
        return view;
    }

    /**
     * Clears the given list and refills it in place, newest first. Status 5 keeps only the WhatsApp
     * statuses modified in the last 24 hours and not saved yet. Any other status keeps every file
     * in the saved directory.
     */
    public static ArrayList<PrimeModelSaved> getListFile(int status, ArrayList<PrimeModelSaved> list) {

        list.clear();

        // getSavedDir returns null when it cannot create the folder, and the null check below then
        // leaves the list empty.
        fileDirectory = status == 5 ? getWhatsappStatusDir() : getSavedDir();

        if (fileDirectory != null && fileDirectory.exists() && fileDirectory.isDirectory()) {

            ArrayList<File> fileList = new ArrayList<>();

            if (status == 5) {
                // The clock is read once so every file is compared against the same instant.
                ArrayList<File> recentFiles = new ArrayList<>(Arrays.asList(PrimeUtility.listFiles(fileDirectory, new RecentFileFilter(System.currentTimeMillis()))));
                File[] oldFiles = PrimeUtility.listFiles(getSavedDir(), null);

                ArrayList<File> toRemove = new ArrayList<>();
                for (File recentFile : recentFiles) {
                    for (File oldFile : oldFiles) {
                        // Matched by name only: a status named photo.jpg is dropped when the saved
                        // folder holds any file named photo.jpg.
                        if (recentFile.getName().equals(oldFile.getName()))
                            toRemove.add(recentFile);
                    }
                }

                recentFiles.removeAll(toRemove);
                fileList.addAll(recentFiles);
            } else {
                fileList.addAll(Arrays.asList(PrimeUtility.listFiles(fileDirectory, null)));
            }

            // Newest modification time first.
            Collections.sort(fileList, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // Files whose name maps to neither an image nor a video type are skipped; type 1 marks
            // images, 2 videos.
            for (File file : fileList) {
                if (isImageFile(file.getAbsolutePath())) {
                    list.add(new PrimeModelSaved(1, file.getAbsolutePath(), file.getName()));
                } else if (isVideoFile(file.getAbsolutePath())) {
                    list.add(new PrimeModelSaved(2, file.getAbsolutePath(), file.getName()));
                }
            }
        }

        return list;
    }

    public static boolean isImageFile(String path) {
        // The guess uses only the file name's extension, so photo.jpg gives image/jpeg, while an
        // unknown or missing extension gives null and therefore false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    @Nullable
    public static File getSavedDir() throws NullPointerException {
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Status Downloader" + File.separator);
        // Creates the folder on first use and returns null when mkdirs fails.
        if (!f.exists() && !f.isDirectory()) {
            if (!f.mkdirs()) {
                return null;
            }
        }
        return f;
    }


    /**
     * Builds the path without checking that it exists; getListFile does that check.
     */
    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");

    }

    public static PrimeFragmentSaved newInstance(int status) {
        // Status goes into the arguments bundle, which the framework restores when it recreates
        // the fragment.
        Bundle args = new Bundle();
        args.putInt(EXTRA_STATUS, status);
        PrimeFragmentSaved fragmentStatus = new PrimeFragmentSaved();
        fragmentStatus.setArguments(args);
        return fragmentStatus;
    }

    @Override
    public void fragmentBecameVisible() {
        // Both this and onResume start a rescan; each task fills its own list, so when two
        // overlap, the one finishing last decides what is shown.
        getFileList();
    }

    @Override
    public void onResume() {
        super.onResume();
        getFileList();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {

            inflater.inflate(R.menu.menu_delete, menu);
            // Kept for toggleDeleteMode and onPause, which swap its icon.
            menuDelete = menu.findItem(R.id.menuDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {

        super.onDestroyOptionsMenu();
        // Leaves delete mode whenever the menu goes away, so the adapter is not left deleting
        // without its toggle.
        adapterSaved.setDeleteMode(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuDelete) {
            toggleDeleteMode();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until the menu exists; the abort icon is shown while delete mode is on.
     */
    private void toggleDeleteMode() {
        if (menuDelete != null) {
            if (adapterSaved.isDeleteMode()) {
                adapterSaved.setDeleteMode(false);
                menuDelete.setIcon(R.drawable.ic_menu_delete);
            } else {
                adapterSaved.setDeleteMode(true);
                menuDelete.setIcon(R.drawable.ic_menu_delete_abort);
            }
        }
    }

    @Override
    public void onPause() {
        // Returning to the fragment always starts out of delete mode with the plain icon.
        if (adapterSaved != null)
            adapterSaved.setDeleteMode(false);
        if (menuDelete != null)
            menuDelete.setIcon(R.drawable.ic_menu_delete);
        super.onPause();
    }

    private void getFileList() {
        // Hides the empty view and clears the rows before the scan so stale items are not shown
        // while loading; this must run on the UI thread because it touches views and starts an
        // AsyncTask.
        layoutEmpty.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(true);
        list.clear();
        adapterSaved.notifyDataSetChanged();
        new RefreshTask().execute();

    }

    class OpenWhatsAppListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PrimeUtility.openWhatsApp(getActivity());
        }
    }

    // Accepts files modified within the last 24 hours
    static class RecentFileFilter implements FileFilter {

        private final long currentMillis;

        private RecentFileFilter(long currentMillis) {

            this.currentMillis = currentMillis;
        }


        @Override
        public boolean accept(File file) {
            // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int; a file modified exactly
            // 24 hours ago is still accepted.
            return currentMillis - file.lastModified() <= 1000 * 60 * 60 * 24;
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getFileList();
        }
    }

    class RefreshTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<PrimeModelSaved> freshList = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Fills a list of its own off the UI thread; onPostExecute hands it to the
                // adapter's list. Exceptions are printed only, so onPostExecute still notifies the
                // adapter and stops the spinner.
                getListFile(status, freshList);
                // Flags each status whose name PrimeUtility finds in the saved folder as
                // downloaded.
                if (status == 5) {
                    for (PrimeModelSaved model : freshList) {
                        if (PrimeUtility.isFileExistInSavedDir(new File(model.filePath).getName())) {
                            model.isDownloaded = true;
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

            // Runs on the UI thread after doInBackground; the empty view appears only when the
            // scan found nothing.
            list.clear();
            list.addAll(freshList);
            adapterSaved.notifyDataSetChanged();
            layoutEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            swipeToRefresh.setRefreshing(false);


        }
    }

    public class DeleteListener implements PrimeSaveAdapter.Listener {

        DeleteListener() {
        }

        @Override
        public void onListClearListener() {
            if (menuDelete != null)
                menuDelete.setIcon(R.drawable.ic_menu_delete);
        }
    }

}
