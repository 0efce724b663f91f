/*
 * Forwards CountDownTimer callbacks to the given Handler as messages. MSG_TICK is sent on each
 * interval with arg1 set to the remaining whole seconds, and MSG_FINISH is sent at the end. The
 * static remainingSeconds is shared by every instance and reads -1 before the first tick and after
 * a finish.
 */
package com.zenralia.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * 自定义handler的倒计时，方便刷新ui
 *
 */
public class HandlerCountDownTimer extends CountDownTimer{

    public static final int MSG_TICK = 0x888;
    public static final int MSG_FINISH = 0x999;

    private Handler handler;

    public static int remainingSeconds = -1;

    public HandlerCountDownTimer(Handler handler, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.handler = handler;
    }

    private HandlerCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {

        Message msg = new Message();
        msg.what = MSG_TICK;
        // arg1 为剩余的秒数
        remainingSeconds = (int) (millisUntilFinished / 1000);
        msg.arg1 = remainingSeconds;
        handler.sendMessage(msg);

    }

    @Override
    public void onFinish() {

        Message msg = new Message();
        msg.what = MSG_FINISH;
        remainingSeconds = -1;
        handler.sendMessage(msg);
    }

}
