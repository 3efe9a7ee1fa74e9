/*
 * Shows one saved item full screen: an image loaded with Glide when its type is 1, otherwise a
 * VideoView. The video URI is set only when fragmentBecameVisible is called, playback starts once
 * the player is prepared, and fragmentBecameHide pauses it. onPause remembers whether it
 * interrupted playback, so onResume restarts only in that case. Left and right tap areas ask the
 * host activity, which must be PrimeSavedDetails, to move to the neighbouring tab.
 */
package com.garrilia.whatsapp.fragment;

import android.drm.DrmErrorEvent;
import android.drm.DrmManagerClient;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.garrilia.whatsapp.R;
import com.garrilia.whatsapp.model.PrimeModelSaved;
import com.garrilia.whatsapp.statusdownloader.PrimeSavedDetails;
import com.garrilia.whatsapp.utility.PrimeFragmentInterfaceDetails;

import java.io.File;

public class PrimeFragmentSavedDetails extends PrimeBaseFragment implements PrimeFragmentInterfaceDetails {

    public static String EXTRA_MODEL_STATUS = "model";

    private ImageView imgStatus;
    private VideoView video_view;
    private View clickLeft;
    private View clickRight;
    private PrimeModelSaved modelStatus;
    /**
     * Set only when onPause stopped a playing video, and cleared once onResume restarts it.
     */
    private boolean pauseWhilePlaying = false;

    public static PrimeFragmentSavedDetails newInstance(PrimeModelSaved modelStatus) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MODEL_STATUS, modelStatus);
        PrimeFragmentSavedDetails fragmentStatus = new PrimeFragmentSavedDetails();
        fragmentStatus.setArguments(args);
        return fragmentStatus;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prime_status_fragment_status_details, container, false);

        // The model arrives as a Serializable through newInstance.
        modelStatus = (PrimeModelSaved) getArguments().getSerializable(EXTRA_MODEL_STATUS);
        imgStatus = view.findViewById(R.id.imgStatus);
        video_view = view.findViewById(R.id.video_view);
        clickLeft = view.findViewById(R.id.clickLeft);
        clickRight = view.findViewById(R.id.clickRight);

        // Both views start hidden and exactly one is shown; its visibility later tells the
        // lifecycle methods whether this page holds a video.
        imgStatus.setVisibility(View.GONE);
        video_view.setVisibility(View.GONE);

        if (modelStatus.fileType == 1) {

            imgStatus.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(Uri.fromFile(new File(modelStatus.filePath))).into(imgStatus);

        } else {
            video_view.setVisibility(View.VISIBLE);

        }


        clickRight.setOnClickListener(new NextClickListener());
        clickLeft.setOnClickListener(new PreviousClickListener());

        return view;
    }

    @Override
    public void fragmentBecameVisible() {

        if (video_view != null && video_view.getVisibility() == View.VISIBLE) {
            // The URI is set here rather than in onCreateView so a video loads only when its page
            // is shown; PreparedListener then starts it.
            video_view.setVideoURI(Uri.fromFile(new File(modelStatus.filePath)));
            video_view.setOnPreparedListener(new PreparedListener());

        }
    }

    @Override
    public void fragmentBecameHide() {
        // Pauses without setting pauseWhilePlaying, so a later onResume does not restart it.
        if (video_view != null && video_view.isPlaying()) {
            video_view.pause();
        }
    }

    @Override
    public void onPause() {
        if (video_view.getVisibility() == View.VISIBLE)
            if (video_view.isPlaying()) {
                video_view.pause();
                pauseWhilePlaying = true;
            }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (video_view.getVisibility() == View.VISIBLE) {
            if (pauseWhilePlaying) {
                video_view.start();
                pauseWhilePlaying = false;
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts playback as soon as the media is ready, so showing the page plays the video
            // immediately.
            video_view.start();
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    }

    class ErrorListener implements DrmManagerClient.OnErrorListener {


        @Override
        public void onError(DrmManagerClient client, DrmErrorEvent event) {

        }
    }

    /**
     * The cast throws ClassCastException if the host activity is not PrimeSavedDetails.
     */
    class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            ((PrimeSavedDetails) getActivity()).changeNextTabIfAvailable();
        }
    }

    class PreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((PrimeSavedDetails) getActivity()).changePreviousTabIfAvailable();
        }
    }
}
