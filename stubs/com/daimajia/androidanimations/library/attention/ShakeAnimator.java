// Stand-in for AndroidViewAnimations' ShakeAnimator (com.daimajia.androidanimations), which can't be had from
// a registry here: a horizontal shake of the view, back and forth on translationX, ending where it started.
package com.daimajia.androidanimations.library.attention;

import android.animation.ObjectAnimator;
import android.view.View;

public class ShakeAnimator {

    public ShakeAnimator() {
    }

    /** Shakes by up to 10dp either side, each swing a little smaller towards the end. */
    public ObjectAnimator createAnimator(View target) {
        float a = 10 * target.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_X,
                0, a, -a, a, -a, 0.6f * a, -0.6f * a, 0.25f * a, -0.25f * a, 0);
        animator.setAutoCancel(true);
        return animator;
    }
}
