/*
 * Shows status media files in a RecyclerView with per-row save, share, WhatsApp-share and delete
 * actions, and opens PrimeSavedDetails when a row is tapped. The status value passed in sets the
 * mode: 6 lists saved files, so the main button shares and the WhatsApp button shows, while any
 * other value makes the main button copy the file into the saved directory. copyTask and
 * deleteTask do the file work on a background thread, remove the item from the list on success and
 * call the Listener once the list is empty. deleteMode only blocks the two share actions.
 */
package com.garrilia.whatsapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garrilia.whatsapp.R;
import com.garrilia.whatsapp.custom.PrimeSpotsDialog;
import com.garrilia.whatsapp.model.PrimeModelStatus;
import com.garrilia.whatsapp.statusdownloader.PrimeSavedDetails;
import com.garrilia.whatsapp.utility.PrimeUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class PrimeCheckAdapter extends RecyclerView.Adapter<PrimeCheckAdapter.ViewHolder> {

    /**
     * The caller's list reference is stored, not copied, so removals made here are seen by the
     * caller too.
     */
    private ArrayList<PrimeModelStatus> list;
    private Context context;
    private int status;
    /**
     * Read by the share click handlers at click time.
     */
    private boolean deleteMode = false;

    public PrimeCheckAdapter(Context context, ArrayList<PrimeModelStatus> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.prime_status_list_item_saved, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        final PrimeModelStatus modelStatus = list.get(position);

        // fileType 2 gets the video icon; every other value gets the photo icon.
        if (modelStatus.fileType == 2) {

            holder.txtVideoImage.setImageResource(R.drawable.video);


        } else {
            holder.txtVideoImage.setImageResource(R.drawable.photo);

        }

        Glide.with(context).load(Uri.fromFile(new File(modelStatus.filePath))).into(holder.imgStatus);


        // status 6: list of already saved statuses
        if (status == 6) {
            holder.imgDownloadShare.setImageResource(R.drawable.share_select);
            holder.imgShareSavedWhatsApp.setVisibility(View.VISIBLE);

        } else {

            holder.imgShareSavedWhatsApp.setVisibility(View.GONE);
            if (modelStatus.isDownloaded) {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            } else {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            }
        }

        holder.imgDownloadShare.setBackgroundResource(PrimeUtility.getClickableBGBorderLessIfGreaterThan21(context));

        holder.imgDownloadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Outside mode 6 the button always tries to save, whatever deleteMode is; in mode
                // 6 sharing is skipped while deleteMode is on.
                if (status != 6) {
                    copyTask(modelStatus, holder.imgDownloadShare);
                } else {
                    if (!isDeleteMode())
                        PrimeUtility.shareVideoAndImage(context, modelStatus.filePath);
                }
            }
        });

        holder.imgDeleteSavedStatus.setBackgroundResource(PrimeUtility.getClickableBGBorderLessIfGreaterThan21(context));

        holder.imgDeleteSavedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Delete has no deleteMode check and runs in every mode.
                deleteTask(modelStatus);
            }
        });

        holder.imgShareSavedWhatsApp.setBackgroundResource(PrimeUtility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgShareSavedWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isDeleteMode())
                    PrimeUtility.shareFileOnWhatsApp(context, modelStatus);

            }
        });

        holder.main.setBackgroundResource(PrimeUtility.getClickableBG(context));
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent details = new Intent(context, PrimeSavedDetails.class);
                // ArrayList resolves to putExtra(String, Serializable), so every PrimeModelStatus
                // in the list must be serializable; position tells the details screen which entry
                // to show.
                details.putExtra(PrimeSavedDetails.EXTRA_LIST_MODEL_STATUS, list);
                details.putExtra(PrimeSavedDetails.EXTRA_POSITION, position);
                details.putExtra("status", status);
                context.startActivity(details);
            }
        });

    }

    /**
     * notifyDataSetChanged rebinds every row, though the click handlers read the flag only when
     * clicked.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Does nothing when a file of that name already exists in the saved directory, so a repeat tap
     * shows no dialog or toast.
     */
    private void copyTask(final PrimeModelStatus modelStatus, final ImageView imgDownloadShare) {

        Log.d("myFilName", modelStatus.toString());

        if (!PrimeUtility.isFileExistInSavedDir(modelStatus.fileName)) {

            new AsyncTask<Void, Void, Boolean>() {

                private AlertDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // The progress dialog cannot be cancelled and stays up while doInBackground
                    // copies the file off the main thread.
                    dialog = new PrimeSpotsDialog(context, "Downloading");
                    dialog.setCancelable(false);

                    dialog.show();

                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return PrimeUtility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    super.onPostExecute(isSuccess);

                    // The dialog closes 1000 ms later while the toast and list update below run at
                    // once; isShowing keeps a closed dialog from being dismissed again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 1000);

                    if (isSuccess) {
                        PrimeUtility.showToast(context, "Status saved");
                        imgDownloadShare.setImageResource(R.drawable.download_big_select);
                        modelStatus.isDownloaded = true;
                        // Removal matches the model by equals; notifyDataSetChanged then rebinds
                        // all rows so each captures its new position.
                        list.remove(modelStatus);
                        notifyDataSetChanged();
                    } else {
                        PrimeUtility.showToast(context, "Failed to save");
                    }

                    // A null listener just skips the empty-list callback.
                    if (list.isEmpty() && listener != null) {
                        listener.onListClearListener();
                    }

                }
            }.execute();
        }
    }

    /**
     * Same flow as copyTask but with no existence check first, and the dialog closes as soon as
     * the background delete returns.
     */
    private void deleteTask(final PrimeModelStatus modelStatus) {
        new AsyncTask<Void, Void, Boolean>() {

            private AlertDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = new PrimeSpotsDialog(context, "Downloading");
                dialog.setCancelable(false);

                dialog.show();

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return PrimeUtility.deleteFileInSavedDir(modelStatus.filePath);
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (isSuccess) {
                    PrimeUtility.showToast(context, "Status deleted");
                    list.remove(modelStatus);
                    notifyDataSetChanged();
                } else {
                    PrimeUtility.showToast(context, "Failed to delete");
                }

                if (list.isEmpty() && listener != null) {
                    listener.onListClearListener();
                }
            }
        }.execute();
    }

    /**
     * Looks up the row views once so binding does not search the layout again; every id must exist
     * in prime_status_list_item_saved.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout main;
        ImageView imgDeleteSavedStatus, imgDownloadShare, imgShareSavedWhatsApp, txtVideoImage;
        CircleImageView imgStatus;


        public ViewHolder(final View itemView) {
            super(itemView);

            main = itemView.findViewById(R.id.main);
            imgDeleteSavedStatus = itemView.findViewById(R.id.imgDeleteSavedStatus);
            imgDownloadShare = itemView.findViewById(R.id.imgDownloadShare);
            imgShareSavedWhatsApp = itemView.findViewById(R.id.imgShareSavedWhatsApp);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            txtVideoImage = itemView.findViewById(R.id.txtVideoImage);

        }

    }

    /**
     * Null until setListener is called; both tasks check for null before calling it.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onListClearListener();
    }

}
