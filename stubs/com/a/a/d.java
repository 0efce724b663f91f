package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the renamed animation library's AnimatorSet (NineOldAndroids under ProGuard
 * names): hands on to android.animation.AnimatorSet.
 */
public class d extends a_2 {

    public d() {
        super(new AnimatorSet());
    }

    /** playTogether(Collection) */
    public void a(Collection<a_2> items) {
        List<Animator> list = new ArrayList<Animator>();
        for (a_2 item : items) {
            list.add(item.animator);
        }
        ((AnimatorSet) animator).playTogether(list);
    }

    /** setDuration(long) */
    public d c(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** setInterpolator(Interpolator) */
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** start() */
    public void a() {
        animator.start();
    }

    /** end() */
    public void c() {
        animator.end();
    }
}
