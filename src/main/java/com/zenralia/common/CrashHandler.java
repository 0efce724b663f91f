package com.zenralia.common;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CatchExcep";
    ZenraliaApp application;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(ZenraliaApp app) {
        this.application = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only a null ex is forwarded. Otherwise it waits 500 ms, finishes tracked activities and
        // ends the process.
        if (!hasThrowable(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.error(TAG, e.toString());
            }
            application.finishAllActivities();
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    private boolean hasThrowable(Throwable ex) {
        return ex != null;
    }
}
