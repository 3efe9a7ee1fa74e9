/*
 * Lists the last day's WhatsApp statuses that have no same-named file in the saved folder, as
 * image and video rows in a RecyclerView. The first scan runs synchronously while the view is
 * created. A swipe-to-refresh rescans synchronously and rebuilds the adapter, then starts
 * RefreshTask. That task scans again into its own list off the UI thread, marks statuses found in
 * the saved folder, and copies the result into the shared list. Only status 5 produces any
 * entries.
 */
package com.garrilia.whatsapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garrilia.whatsapp.R;
import com.garrilia.whatsapp.adapter.PrimeCheckAdapter;
import com.garrilia.whatsapp.model.PrimeModelStatus;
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

public class PrimeFragmentStatus extends PrimeBaseFragment implements PrimeFragmentInterface {

    /**
     * Static; only status 5 assigns it, and RefreshTask's background scan writes it too.
     */
    static File fileDirectory;
    public static String EXTRA_STATUS = "status_a";
    /**
     * Filled in place by getListFile and RefreshTask, and passed to each adapter this fragment
     * creates.
     */
    ArrayList<PrimeModelStatus> list = new ArrayList<>();
    MenuItem menuDelete;
    private int status;
    private RecyclerView recyclerViewStatus;
    private PrimeCheckAdapter adapterStatus;
    private SwipeRefreshLayout swipeToRefresh;
    private View layoutEmpty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prime_status_fragment_stat, container, false);

        // Defaults to 5 when the argument is absent.
        status = getArguments().getInt(EXTRA_STATUS, 5);
        recyclerViewStatus = view.findViewById(R.id.recyclerViewStatus);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        // The first scan runs on the UI thread.
        adapterStatus = new PrimeCheckAdapter(getContext(), getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new PrimeMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterStatus);
        swipeToRefresh.setOnRefreshListener(new RefreshListener());

        view.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(PrimeUtility.getClickableBG(getActivity()));
        view.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new OpenWhatsAppListener());

        return view;
    }

    public static PrimeFragmentStatus newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_STATUS, status);
        PrimeFragmentStatus fragmentStatus = new PrimeFragmentStatus();
        fragmentStatus.setArguments(args);
        return fragmentStatus;
    }

    /**
     * Nothing refreshes when the page becomes visible; rescans happen only through
     * swipe-to-refresh.
     */
    @Override
    public void fragmentBecameVisible() {

    }

    private void getFileList() {
        // Rescans synchronously and installs a new adapter over the refilled list. The spinner is
        // turned off before RefreshTask starts its second, background scan, so the spinner is not
        // shown while that scan runs.
        swipeToRefresh.setRefreshing(true);
        adapterStatus = new PrimeCheckAdapter(getContext(), getListFile(status, list), status);
        recyclerViewStatus.setLayoutManager(new PrimeMyLinearLayoutManager(getActivity()));
        recyclerViewStatus.setAdapter(adapterStatus);
        adapterStatus.notifyDataSetChanged();
        swipeToRefresh.setRefreshing(false);
        new RefreshTask().execute();

    }

    public static ArrayList<PrimeModelStatus> getListFile(int status, ArrayList<PrimeModelStatus> list) {

        list.clear();
        // Any other status leaves fileDirectory as the last call set it and adds no files, so the
        // list comes back empty.
        if (status == 5) {
            try {
                fileDirectory = getWhatsappStatusDir();
            } catch (Exception e) {
                e.printStackTrace();
                // Callers then receive null instead of a list.
                return null;
            }
        }

        if (fileDirectory.exists() && fileDirectory.isDirectory()) {

            ArrayList<File> fileList = new ArrayList<>();

            if (status == 5) {
                ArrayList<File> recentFiles = new ArrayList<>(Arrays.asList(PrimeUtility.listFiles(fileDirectory, new RecentFileFilter(System.currentTimeMillis()))));
                // Statuses whose name matches a file in the saved folder are removed below; for
                // example, a.mp4 present in both folders drops the status a.mp4.
                File[] oldFiles = PrimeUtility.listFiles(getSavedDir(), null);

                ArrayList<File> toRemove = new ArrayList<>();
                for (File recentFile : recentFiles) {
                    for (File oldFile : oldFiles) {
                        if (recentFile.getName().equals(oldFile.getName()))
                            toRemove.add(recentFile);
                    }
                }

                recentFiles.removeAll(toRemove);
                fileList.addAll(recentFiles);
            }


            // Newest first; the loop below keeps only image and video names, as types 1 and 2.
            Collections.sort(fileList, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (File file : fileList) {
                if (isImageFile(file.getAbsolutePath())) {
                    list.add(new PrimeModelStatus(1, file.getAbsolutePath(), file.getName()));
                } else if (isVideoFile(file.getAbsolutePath())) {
                    list.add(new PrimeModelStatus(2, file.getAbsolutePath(), file.getName()));
                }
            }
        }

        return list;
    }

    public static boolean isImageFile(String path) {
        // Extension-based guess: photo.jpg yields image/jpeg, while an unknown extension yields
        // null and therefore false.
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
        // Creates the folder when missing, and returns null when mkdirs fails.
        if (!f.exists() && !f.isDirectory()) {
            if (!f.mkdirs()) {
                return null;
            }
        }
        return f;
    }


    public static File getWhatsappStatusDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");

    }

    // Accepts files modified within the last 24 hours
    static class RecentFileFilter implements FileFilter {

        private final long currentMillis;

        private RecentFileFilter(long currentMillis) {
            this.currentMillis = currentMillis;
        }


        @Override
        public boolean accept(File file) {
            // 86,400,000 ms, within int range; a file exactly 24 hours old still passes.
            return currentMillis - file.lastModified() <= 1000 * 60 * 60 * 24;
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            getFileList();
        }
    }

    class OpenWhatsAppListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PrimeUtility.openWhatsApp(getActivity());
        }
    }

    class RefreshTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<PrimeModelStatus> freshList = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Fills a list of its own off the UI thread; onPostExecute hands it to the
                // adapter's list. Exceptions are printed only, and onPostExecute still runs.
                getListFile(status, freshList);
                // Marks each status that PrimeUtility reports as present in the saved folder.
                if (status == 5) {
                    for (PrimeModelStatus model : freshList) {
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

            // Runs on the UI thread; swaps the background result into the list the current adapter
            // was built on.
            list.clear();
            list.addAll(freshList);
            adapterStatus.notifyDataSetChanged();
            swipeToRefresh.setRefreshing(false);


        }
    }


}
