package com.a.a;

import android.animation.Animator;

/**
 * Stand-in for the renamed animation library's Animator (NineOldAndroids under ProGuard names):
 * holds the platform android.animation.Animator that does the work.
 */
public abstract class a_2 {

    final Animator animator;

    a_2(Animator animator) {
        this.animator = animator;
    }
}
