// Stand-in for AndroidViewAnimations' Techniques (com.daimajia.androidanimations), which can't be had from a
// registry here: the named animations the app plays through YoYo.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.daimajia.androidanimations.library.attention.ShakeAnimator;

/**
 * Only Shake and ZoomIn exist here, whereas the library's Techniques lists many more animations.
 */
public enum Techniques {
    /** Horizontal shake, see ShakeAnimator. */
    Shake,
    /** Grows from 45% to full size while fading in. */
    ZoomIn;

    ObjectAnimator createAnimator(View target) {
        if (this == Shake) {
            return new ShakeAnimator().createAnimator(target);
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.45f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.45f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        animator.setAutoCancel(true);
        return animator;
    }
}
