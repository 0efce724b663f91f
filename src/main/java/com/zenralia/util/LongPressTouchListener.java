/*
 * Turns raw touch events on a view into single-tap and double-tap callbacks on a
 * ViewActionListener. ACTION_DOWN starts a press and queues a long-press check on the handler.
 * Moving more than 88 px on either axis, a cancel, or the 512 ms delay ends the press without a
 * tap. A release inside the slop counts as a tap, which then waits 256 ms for a second tap before
 * it is reported alone.
 */
package com.zenralia.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.zenralia.listener.ViewActionListener;

public class LongPressTouchListener implements View.OnTouchListener {

    private View touchedView;
    private static final int TOUCH_SLOP = 88;
    private int downX = 0;
    private int downY = 0;
    private int upX = 0;
    private int upY = 0;

    private boolean isPressing = false;

    private boolean isClickPending = false;

    private static final int LONG_PRESS_DELAY_MS = 512;
    private static final int CLICK_WAIT_MS = 256;

    private ViewActionListener callback;

    private Handler handler = new Handler();

    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs 512 ms after a press that has neither lifted nor moved away. Clearing
            // isPressing makes onTouch ignore the later UP, so a held press produces no tap.
            if (isPressing) {
                // 长按
                isPressing = false;
            }
        }
    };

    Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            // This fires 256 ms after a first tap unless a second tap has cleared isClickPending,
            // and then reports a single tap.
            if (isClickPending) {
                isClickPending = false;
                // 单击
                callback.onItemAction(ViewActionListener.ACTION_TAP, touchedView);
            }
        }
    };

    public LongPressTouchListener(ViewActionListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 只在按下状态或收到 ACTION_DOWN 时处理
        if (isPressing || event.getAction() == MotionEvent.ACTION_DOWN) {
            touchedView = v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();

                    isPressing = true;
                    handler.postDelayed(longPressRunnable, LONG_PRESS_DELAY_MS);
                    break;
                case MotionEvent.ACTION_UP:
                    upX = (int) event.getX();
                    upY = (int) event.getY();

                    // The slop is tested per axis. A press down at (10,10) and up at (100,20)
                    // moves 90 px on x, which is over 88, so no tap is reported.
                    if (Math.abs(upX - downX) > TOUCH_SLOP
                            || Math.abs(upY - downY) > TOUCH_SLOP) {
                        isPressing = false;
                        handler.removeCallbacks(longPressRunnable);
                    } else {
                        // 在阈值内抬起
                        // 短按
                        isPressing = false;
                        handler.removeCallbacks(longPressRunnable);
                        handleTap();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    upX = (int) event.getX();
                    upY = (int) event.getY();

                    if (Math.abs(upX - downX) > TOUCH_SLOP
                            || Math.abs(upY - downY) > TOUCH_SLOP) {
                        // 大于按压阈值，取消点击
                        isPressing = false;
                        handler.removeCallbacks(longPressRunnable);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isPressing = false;
                    handler.removeCallbacks(longPressRunnable);
                    break;
            }
        }
        return true;
    }

    /**
     * 处理单击。因为要等待双击事件，所以发生点击事件，要等待CLICK_WAIT_MS时间
     */
    private void handleTap() {
        // A second tap inside the wait window reports a double tap and cancels the queued single
        // tap, so the pair never also yields ACTION_TAP.
        if (isClickPending) {
            // 等待期间的第二次点击，按双击处理
            dispatchClick();
            // 如果之前是等待点击，
            // 完成一次双击，重置状态
            isClickPending = false;
            handler.removeCallbacks(clickRunnable);
        } else {
            // 点击后，等待双击
            isClickPending = true;
            handler.postDelayed(clickRunnable, CLICK_WAIT_MS);
        }
    }

    /**
     * 处理双击
     */
    private void dispatchClick() {
        callback.onItemAction(ViewActionListener.ACTION_DOUBLE_TAP, touchedView);
    }
}
