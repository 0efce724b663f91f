/*
 * Reports an action code, ACTION_TAP (0) or ACTION_DOUBLE_TAP (1), along with its View.
 */
package com.zenralia.listener;

import android.view.View;

public interface ViewActionListener {
    public final static int ACTION_TAP = 0;
    public final static int ACTION_DOUBLE_TAP = 1;
    public void onItemAction(int action, View view);
}
