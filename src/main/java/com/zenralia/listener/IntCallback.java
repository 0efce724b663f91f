/*
 * Reports a selected position as an int through onIndexSelected.
 */
package com.zenralia.listener;

public interface IntCallback {
    /**
     * 回调方法
     */
    void onIndexSelected(int index);
}
