package com.a.a;

import android.animation.ObjectAnimator;

/**
 * Stand-in for the renamed animation library's ObjectAnimator (NineOldAndroids under ProGuard
 * names): hands on to android.animation.ObjectAnimator.
 */
public class l extends a_2 {

    private l(ObjectAnimator animator) {
        super(animator);
    }

    /** ofFloat(Object, String, float...) */
    public static l a(Object target, String property, float... values) {
        return new l(ObjectAnimator.ofFloat(target, property, values));
    }

    /** setRepeatCount(int) */
    public void a(int count) {
        ((ObjectAnimator) animator).setRepeatCount(count);
    }

    /** setRepeatMode(int) */
    public void b(int mode) {
        ((ObjectAnimator) animator).setRepeatMode(mode);
    }

    /** setStartDelay(long) */
    public void a(long delay) {
        animator.setStartDelay(delay);
    }

    /** setDuration(long) */
    public l a_(long duration) {
        animator.setDuration(duration);
        return this;
    }
}
