// Stand-in for AndroidViewAnimations' YoYo (com.daimajia.androidanimations), which can't be had from a
// registry here: YoYo.with(animation).duration(ms).playOn(view) starts the animation on the view.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.attention.ShakeAnimator;

public class YoYo {
    private final Techniques mTechnique;
    private final ShakeAnimator mShakeAnimator;
    private long mDuration = 1000;

    private YoYo(Techniques technique, ShakeAnimator shakeAnimator) {
        mTechnique = technique;
        mShakeAnimator = shakeAnimator;
    }

    public static YoYo with(Techniques technique) {
        if (technique == null) {
            throw new NullPointerException("technique");
        }
        return new YoYo(technique, null);
    }

    public static YoYo with(ShakeAnimator animator) {
        if (animator == null) {
            throw new NullPointerException("animator");
        }
        return new YoYo(null, animator);
    }

    public YoYo duration(long duration) {
        mDuration = duration;
        return this;
    }

    /** Starts at once; an earlier animation of the same properties on the view is cancelled. */
    public void playOn(View target) {
        ObjectAnimator animator = mTechnique != null
                ? mTechnique.createAnimator(target) : mShakeAnimator.createAnimator(target);
        animator.setDuration(mDuration);
        animator.start();
    }
}
