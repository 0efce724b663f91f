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
        // A null ex is forwarded at once. Otherwise it waits 500 ms, finishes tracked activities,
        // then hands ex to the default handler, which logs the crash and ends the process.
        if (!hasThrowable(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.error(TAG, e.toString());
            }
            application.finishAllActivities();
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    private boolean hasThrowable(Throwable ex) {
        return ex != null;
    }
}
