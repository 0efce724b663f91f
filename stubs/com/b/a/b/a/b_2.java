package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Stand-in for the renamed image loader (Universal-Image-Loader under ProGuard names): FailReason,
 * holding the served FailReason.
 */
public class b_2 {

    final FailReason reason;

    public b_2(FailReason reason) {
        this.reason = reason;
    }
}
