/*
 * Single-method callback that receives an Exception through onError.
 */
package com.zenralia.listener;

public interface ExceptionCallback {
    /**
     * 回调方法一
     */
    void onError(Exception e);
}
