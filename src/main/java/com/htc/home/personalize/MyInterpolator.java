package com.htc.home.personalize;

import android.view.animation.Interpolator;

/**
 * Eases out with the given power: 1 - (1 - t)^power, so 1 is linear and a higher power slows down
 * sooner.
 */
public class MyInterpolator implements Interpolator {
    private final int mPower;

    public MyInterpolator(int power) {
        mPower = power;
    }

    @Override
    public float getInterpolation(float input) {
        return 1f - (float) Math.pow(1f - input, mPower);
    }
}
