/*
 * Application subclass that sets up the process. attachBaseContext runs
 * StartupApplication.initialize first; onCreate then stores the singleton, configures the cloud
 * SDK and its entity subclasses, starts the chat manager, and initializes image loading, analytics
 * and logging. It also keeps two registries: handlers that each get one refresh message and are
 * then dropped, and weakly held activities that CrashHandler finishes before the process is
 * killed.
 */
package com.zenralia.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenralia.R;
import com.zenralia.chat2.ChatManager;
import com.zenralia.entity.AppVersion;
import com.zenralia.entity.ChatStatus;
import com.zenralia.entity.Comment;
import com.zenralia.entity.Complaint;
import com.zenralia.entity.DeviceInfo;
import com.zenralia.entity.Feedback;
import com.zenralia.entity.Followee;
import com.zenralia.entity.Follower;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.Notice;
import com.zenralia.entity.PasswordRecord;
import com.zenralia.entity.Photo;
import com.zenralia.entity.UserPhoto;
import com.zenralia.util.ImageLoaderUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.boot.StartupApplication;

public class ZenraliaApp extends Application {

    public static final int MESSAGE_REFRESH = 275;

    /**
     * Set in onCreate, so getContext returns null before that, including during attachBaseContext.
     */
    private static ZenraliaApp instance = null;

    public static Context getContext() {
        return instance;
    }

    private List<Handler> handlers;
    private List<WeakReference<Activity>> activities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initSdks();

        // Runs after initSdks, so Logger is still enabled while the SDK and chat manager start.
        initLibraries();
    }

    private void initSdks() {
        /**
         * 使用子类MojingUser
         */


        AVUser.alwaysUseSubUserClass(ZenraliaUser.class);

        AVOSCloud.initialize(this, "YOUR_AVOSCLOUD_APP_ID",
                "YOUR_AVOSCLOUD_APP_KEY");

        /**
         * 注册子类(Registering subclasses)
         */
        AVObject.registerSubclass(Photo.class);
        AVObject.registerSubclass(Notice.class);
        AVObject.registerSubclass(Comment.class); // 评论
        AVObject.registerSubclass(UserPhoto.class); // 用户图片
        AVObject.registerSubclass(Complaint.class); // 用户投诉
        AVObject.registerSubclass(Feedback.class); // 用户反馈
        AVObject.registerSubclass(Followee.class); // 关注表
        AVObject.registerSubclass(Follower.class); // 粉丝表
        AVObject.registerSubclass(PasswordRecord.class); // 修改密码记录
        AVObject.registerSubclass(AppVersion.class); // 应用版本信息
        AVObject.registerSubclass(DeviceInfo.class); // 设备信息记录
        AVObject.registerSubclass(ChatStatus.class); // 聊天聊天状态
        /**
         * 使用debug状态 调试
         */
        AVOSCloud.setDebugLogEnabled(true);
        // 不开启收集应用崩溃错误
        AVAnalytics.enableCrashReport(this, false);

        // Runs last in initSdks, after initialize and all subclass registrations.
        initComponents();
    }

    /**
     * 初始化组件
     */
    private void initComponents() {
        // 初始化聊天组件
        ChatManager.getInstance().init(this);

    }

    /**
     * 应用程序级别尽量少的应该内存占用
     */
    @Override
    public void onLowMemory() {
        // System.gc only requests a collection, and the runtime may ignore it.
        System.gc();  // 清除内存，调用GC
        super.onLowMemory();
    }

    private void initLibraries() {
        ImageLoaderUtils.init(instance);

        Fresco.initialize(this);
        // Silences Logger for the rest of the process; the SDK debug log enabled in initSdks is a
        // separate switch.
        Logger.ENABLED = false;
        com.umeng.analytics.MobclickAgent.setDebugMode(false);

        AppConfig.ICON_SIZE = getResources().getDimension(R.dimen.dp128);
    }


    public void addHandler(Handler handler) {
        if (handlers == null) {
            handlers = new ArrayList<Handler>();
        }
        // There is no duplicate check, so adding the same handler twice makes it receive two
        // refresh messages.
        handlers.add(handler);
    }

    public void notifyAndClearHandlers() {
        if (handlers != null) {
            for (Handler handler : handlers) {
                handler.sendEmptyMessage(MESSAGE_REFRESH);
            }
            // Setting the list to null means each registered handler is notified once; it must be
            // added again to get a later refresh.
            handlers = null;
        }
    }


    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<WeakReference<Activity>>();
        }
        // The weak reference keeps this list from holding a finished activity in memory.
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * Finishes every added activity that is not yet collected (the list holds them weakly) but keeps
     * the list, so a second call finishes the same activities again. CrashHandler calls this before
     * killing the process.
     */
    public void finishAllActivities() {
        if (activities != null) {
            for (WeakReference<Activity> ref : activities) {
                Activity activity = ref.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so instance and the SDKs set up there are not yet available to it.
        StartupApplication.initialize(this);

    }
}
