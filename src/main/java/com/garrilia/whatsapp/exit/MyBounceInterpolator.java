/*
 * Maps animation progress to a damped cosine, 1 minus e^(-t/amplitude) times cos(frequency·t),
 * which starts at 0, overshoots and settles toward 1.
 */
package com.garrilia.whatsapp.exit;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    double mAmplitude = 1;
    double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
