/*
 * Shows a dialog with a message above a row of square spots, each sliding across the progress
 * layout on a repeating, staggered animation. onCreate builds one spot view and one animator per
 * spot that the layout reports, and keeps the animators in a list. onStart starts every animator
 * in that list and onStop ends them. The list is the only state the lifecycle methods share, so
 * onCreate must have filled it before onStart runs.
 */
package com.garrilia.whatsapp.custom;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrilia.whatsapp.R;

import java.util.ArrayList;

/**
 * A progress dialog: its message over a row of spots that run across it, one after another.
 */
public class PrimeSpotsDialog extends AlertDialog {

    /**
     * Each pass of a spot lasts 1500 ms. Spot i waits i × 150 ms before its first pass, so with
     * four spots the last one starts 450 ms after the first.
     */
    private static final int DURATION = 1500;
    private static final int DELAY = 150;

    private final String message;
    private final ArrayList<ValueAnimator> animators = new ArrayList<>();

    public PrimeSpotsDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prime_spots_dialog);
        ((TextView) findViewById(R.id.spotsMessage)).setText(message);
        final PrimeProgressLayout progress = findViewById(R.id.spotsProgress);
        // Side length in pixels for 8 dp. On a density-2.0 screen this is 16 px, and the cast
        // drops any fraction.
        int size = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < progress.getSpotsCount(); i++) {
            final View spot = new View(getContext());
            spot.setBackgroundResource(R.color.colorAccent);
            progress.addView(spot, size, size);
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(DURATION);
            animator.setStartDelay(i * DELAY);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new PrimeHesitateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value runs from 0 to 1, so the spot moves from the left edge to
                    // the layout's full width. The width is read on every frame, so the motion
                    // follows a resize.
                    spot.setTranslationX(progress.getWidth() * (float) animation.getAnimatedValue());
                }
            });
            animators.add(animator);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ValueAnimator animator : animators) {
            animator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ValueAnimator animator : animators) {
            // end() puts each animator at its final value and stops the infinite repeat, so
            // nothing animates while the dialog is stopped. onStart starts them again.
            animator.end();
        }
    }
}
