/*
 * Maps animation progress through two mirrored square-root curves, rising steeply, flattening near
 * 0.5, then finishing fast.
 */
package com.garrilia.whatsapp.custom;

import android.view.animation.Interpolator;

class PrimeHesitateInterpolator implements Interpolator {

    private static double POW = 0.5;

    @Override
    public float getInterpolation(float input) {
        if (input < 0.5) {
            // E.g. input 0.125: sqrt(0.25)=0.5, times 0.5 gives 0.25.
            return (float) Math.pow(input * 2, POW) * 0.5f;
        } else {
            return -0.5f * (float) Math.pow((1 - input) * 2, POW) + 1;
        }
    }
}
