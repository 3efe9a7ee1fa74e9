/*
 * Binds saved status files to RecyclerView rows, each with a Glide thumbnail, a video or photo
 * badge, and action icons chosen by the status mode given at construction. Tapping a row opens
 * PrimeSavedDetails with the whole list and the tapped position. The icons share, copy into the
 * saved directory, or delete, each through PrimeUtility. Copy and delete run in AsyncTasks that
 * show a PrimeSpotsDialog; on success they remove the item from the shared list and redraw every
 * row. When a removal leaves the list empty, the registered Listener is told, and one delete-mode
 * flag controls the delete icon on all rows.
 */
package com.garrilia.whatsapp.adapter;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrilia.whatsapp.R;
import com.garrilia.whatsapp.custom.PrimeSpotsDialog;
import com.garrilia.whatsapp.model.PrimeModelSaved;
import com.garrilia.whatsapp.statusdownloader.PrimeSavedDetails;
import com.garrilia.whatsapp.utility.PrimeUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class PrimeSaveAdapter extends RecyclerView.Adapter<PrimeSaveAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so removals made by copy and delete also change the caller's list, and
     * this same object is sent to the detail screen.
     */
    private ArrayList<PrimeModelSaved> list;
    /**
     * Compared only against 6: 6 shows share icons, and any other value shows download or delete
     * icons and lets the main icon start a copy.
     */
    private int status;
    private boolean deleteMode = false;
    /**
     * Holds the progress dialog of the most recent copy task; the delayed dismiss reads this field
     * when it runs, not when it was posted.
     */
    private AlertDialog dialog;
    /**
     * Optional; every use checks it for null first.
     */
    private Listener listener;

    private PrimeModelSaved modelStatus_ad;
    private String modelStatus_filePath;
    private ImageView imgDownloadShare_ad;

    private LayoutInflater inflater;


    public PrimeSaveAdapter(Context context, ArrayList<PrimeModelSaved> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    @Override
    public PrimeSaveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new PrimeSaveAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.prime_status_list_item_saved, parent, false));
    }

    @Override
    public void onBindViewHolder(PrimeSaveAdapter.ViewHolder holder, final int position) {
        final PrimeModelSaved modelStatus = list.get(position);

        // Any fileType other than 2 gets the photo badge.
        if (modelStatus.fileType == 2) {//if file is video
            holder.txtVideoImage.setImageResource(R.drawable.video);
        } else {
            holder.txtVideoImage.setImageResource(R.drawable.photo);

        }

        Glide.with(context).load(Uri.fromFile(new File(modelStatus.filePath))).into(holder.imgStatus);


        if (status == 6) {
            holder.imgDownloadShare.setImageResource(R.drawable.share_select);
            holder.imgShareSavedWhatsApp.setVisibility(View.VISIBLE);

        } else {
            holder.imgShareSavedWhatsApp.setVisibility(View.GONE);

            // With isDownloaded true the icon is the download image, and with false it is the
            // delete image.
            if (modelStatus.isDownloaded) {
                holder.imgDownloadShare.setImageResource(R.drawable.download_big_select);
            } else {
                holder.imgDownloadShare.setImageResource(R.drawable.delete_select);
            }

        }


        // Read on every bind, so setDeleteMode must redraw all rows for the change to show.
        if (isDeleteMode()) {
            holder.imgDeleteSavedStatus.setVisibility(View.VISIBLE);
        } else {
            holder.imgDeleteSavedStatus.setVisibility(View.GONE);
        }

        holder.imgDownloadShare.setBackgroundResource(PrimeUtility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgDownloadShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelStatus_filePath = modelStatus.filePath;
                imgDownloadShare_ad = holder.imgDownloadShare;
                modelStatus_ad = modelStatus;

                // Outside mode 6 the icon starts a copy; in mode 6 it shares, but only while
                // delete mode is off.
                if (status != 6) {
                    copyTask(modelStatus, holder.imgDownloadShare);
                } else {
                    if (!isDeleteMode()) {
                        PrimeUtility.shareVideoAndImage(context, modelStatus.filePath);
                    }
                }
            }
        });

        holder.imgDeleteSavedStatus.setBackgroundResource(PrimeUtility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgDeleteSavedStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTask(modelStatus);
            }
        });

        holder.imgShareSavedWhatsApp.setBackgroundResource(PrimeUtility.getClickableBGBorderLessIfGreaterThan21(context));
        holder.imgShareSavedWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDeleteMode()) {
                    PrimeUtility.shareFileOnWhatsApp(context, modelStatus);
                }
            }
        });


        holder.main.setBackgroundResource(PrimeUtility.getClickableBG(context));
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrimeSavedDetails.class);
                // The ArrayList goes through the Serializable extra, so its elements travel with
                // it; position is the value captured when this row was bound.
                intent.putExtra(PrimeSavedDetails.EXTRA_LIST_MODEL_STATUS, list);
                intent.putExtra(PrimeSavedDetails.EXTRA_POSITION, position);
                intent.putExtra("status", status);

                context.startActivity(intent);
            }
        });

    }

    /**
     * Redraws every row because each row's delete icon visibility depends on this flag.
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
     * Does nothing when a file with the same name already exists in the saved directory, so a
     * repeat tap shows no dialog and no toast.
     */
    @SuppressLint("StaticFieldLeak")
    private void copyTask(final PrimeModelSaved modelStatus, final ImageView imgDownloadShare) {
        Log.d("myFilName", modelStatus.toString());
        if (!PrimeUtility.isFileExistInSavedDir(modelStatus.fileName)) {
            new AsyncTask<Void, Void, Boolean>() {


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    //showing dialog
                    dialog = new PrimeSpotsDialog(context, "Downloading");
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the main thread; the returned flag picks the success or failure
                    // branch in onPostExecute.
                    return PrimeUtility.copyFileInSavedDir(modelStatus.filePath);
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    super.onPostExecute(isSuccess);

                    // The Handler is created on the main thread here, so the dismiss runs there
                    // one second later and the dialog stays up at least that long, even after a
                    // fast copy.
                    new Handler().postDelayed(new DismissDialogRunnable(), 1000);

                    if (isSuccess) {
                        PrimeUtility.showToast(context, "Status saved");
                        imgDownloadShare.setImageResource(R.drawable.download_big_select);
                        // The item is marked downloaded and then taken out of this list, so a
                        // successful save removes its row.
                        modelStatus.isDownloaded = true;
                        list.remove(modelStatus);
                        notifyDataSetChanged();

                    } else {
                        PrimeUtility.showToast(context, "Failed to save");
                    }

                    // Checked after both success and failure, so an already empty list also fires
                    // the listener.
                    if (list.isEmpty()) {
                        if (listener != null) {
                            listener.onListClearListener();
                        }
                    }
                }

                class DismissDialogRunnable implements Runnable {

                    @Override
                    public void run() {
                        // Guards against dismissing a dialog that is no longer showing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }

            }.execute();
        }
    }

    /**
     * Unlike copyTask, this does not check whether the file exists first; the outcome comes only
     * from deleteFileInSavedDir's result.
     */
    private void deleteTask(final PrimeModelSaved modelStatus) {


        new AsyncTask<Void, Void, Boolean>() {

            // Shadows the adapter's dialog field, so delete dialogs and copy dialogs never replace
            // each other.
            private AlertDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                //showing dialog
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

                // Dismissed at once, with no delay, before the result is reported.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (isSuccess) {
                    PrimeUtility.showToast(context, "Status deleted");
                    // ArrayList.remove(Object) drops the first element equal to modelStatus and
                    // leaves the list unchanged if none matches.
                    list.remove(modelStatus);
                    notifyDataSetChanged();
                } else {
                    PrimeUtility.showToast(context, "Failed to delete");
                }

                if (list.isEmpty()) {
                    if (listener != null) {
                        listener.onListClearListener();
                    }
                }
            }
        }.execute();
    }

    /**
     * Sets the listener notified when the list becomes empty.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host screen to react when copying or deleting has emptied the list.
     */
    public interface Listener {
        void onListClearListener();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgDeleteSavedStatus, imgDownloadShare, imgShareSavedWhatsApp, txtVideoImage;
        CircleImageView imgStatus;
        LinearLayout main;
        private LinearLayout mAdUnit;
        private TextView mAdTitle;
        private TextView mAdBody;
        private TextView mAdSocialContext;
        private Button mAdCallToAction;
        private ImageView mAdIcon;
        private LinearLayout adChoicesContainer;

        /**
         * Looks up the row's views once per inflated view so later binds reuse them; findViewById
         * returns null for any id missing from the layout.
         */
        public ViewHolder(View view) {
            super(view);
            main = view.findViewById(R.id.main);

            imgDeleteSavedStatus = view.findViewById(R.id.imgDeleteSavedStatus);
            imgDownloadShare = view.findViewById(R.id.imgDownloadShare);
            imgShareSavedWhatsApp = view.findViewById(R.id.imgShareSavedWhatsApp);
            imgStatus = view.findViewById(R.id.imgStatus);
            txtVideoImage = view.findViewById(R.id.txtVideoImage);

            mAdUnit = view.findViewById(R.id.native_ad_unit);
            mAdTitle = view.findViewById(R.id.native_ad_title);
            mAdBody = view.findViewById(R.id.native_ad_body);
            mAdSocialContext = view.findViewById(R.id.native_ad_social_context);
            mAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
            mAdIcon =  view.findViewById(R.id.native_ad_icon);
            adChoicesContainer =  view.findViewById(R.id.ad_choices_container);

        }

    }


}
