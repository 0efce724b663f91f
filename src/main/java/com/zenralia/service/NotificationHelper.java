/*
 * Builds and posts the app's notifications and keeps a shared current-tag value. Each public show
 * method builds a launcher intent for ActMain that carries KEY_NOTIFY_TYPE, plus KEY_TARGET or
 * chat extras, then hands it to buildAndNotify, which wraps it in a PendingIntent and posts it.
 * The TYPE_ constant serves as both request code and notification id, so each type has a single
 * slot, and a new notification of a type replaces the visible one of that type. Callers set and
 * clear the static current tag and read it back through isCurrentTag.
 */
package com.zenralia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.avos.avospush.notification.NotificationCompat;
import com.zenralia.R;
import com.zenralia.act.ActMain;
import com.zenralia.chat2.ChatSession;

/*
 * com.zenralia.service
 *
 *
 * 通知
 */
public class NotificationHelper {
    /**
     * Extra key under which every created intent stores its TYPE_ value, so ActMain can tell how
     * it was launched.
     */
    public static final String KEY_NOTIFY_TYPE = "notify_type";
    public static final int TYPE_PLAIN = 0x10;
    public static final int TYPE_CONVERSATION = 0x11;
    public static final int TYPE_WEB = 0x12;
    public static final int TYPE_USER = 0x13;
    public static final String ACTION_WEB = "com.zenralia.push.web";
    public static final String ACTION_PUSH_PREFIX = "com.zenralia.push";
    public static final String ACTION_USER = "com.zenralia.push.user";
    /**
     * Extra key for the push target string, put only on web and user intents.
     */
    public static final String KEY_TARGET = "target";
    /**
     * Shared by all callers of this class; null means no tag is set.
     */
    private static String currentTag = null;

    /**
     * The title is always the app name and no custom sound is passed.
     */
    public static void showNotification(Context context, String tip) {
        Intent intent = createPlainIntent(context);
        String title = context.getString(R.string.app_name);
        buildAndNotify(context, intent, title, tip, null, TYPE_PLAIN);
    }

    public static void showWebNotification(Context context, String showContent, String pushData) {
        Intent intent = createWebIntent(context, pushData);
        String tickerTitle = context.getString(R.string.app_name);
        buildAndNotify(context, intent, tickerTitle, showContent, null, TYPE_WEB);
    }

    public static void showUserNotification(Context context, String showContent, String pushData) {
        Intent intent = createUserIntent(context, pushData);
        String tickerTitle = context.getString(R.string.app_name);
        buildAndNotify(context, intent, tickerTitle, showContent, null, TYPE_USER);
    }

    /**
     * @param context
     * @param title   聊天对象昵称
     * @param msg
     * @param cId     对话ID
     * @param uid     IM用户ID
     */
    public static void showConversationNotification(Context context, String title, String msg, String sound,
                                                    String cId, String uid) {
        Intent intent = createConversationIntent(context, cId, uid);
        // Unlike the other show methods, this one uses the caller's title, and a non-empty sound
        // replaces the default. Every chat message uses id TYPE_CONVERSATION, so a second one
        // replaces the first.
        buildAndNotify(context, intent, title, msg, sound, TYPE_CONVERSATION);
    }


    /**
     * Does nothing for a null context. Pass one of the TYPE_ values to remove a notification
     * posted here.
     */
    public static void cancelNotification(Context context, int id) {
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
        }
    }

    /**
     * Unlike cancelNotification, this method needs a non-null context.
     */
    public static void cancelAllNotifications(Context activity) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public static void setCurrentTag(String currentTag) {
        NotificationHelper.currentTag = currentTag;
    }

    public static void clearCurrentTag() {
        NotificationHelper.currentTag = null;
    }

    /**
     * TextUtils.equals counts two nulls as equal, so isCurrentTag(null) is true while no tag is
     * set.
     */
    public static boolean isCurrentTag(String tag) {
        return TextUtils.equals(tag, currentTag);
    }

    private static void buildAndNotify(Context context, Intent intent, String tickerTitle, String showContent,
                                       String sound, int id) {
        // Using id as the request code keeps one PendingIntent per type. FLAG_UPDATE_CURRENT swaps
        // in this intent's extras instead of keeping those of an earlier one of the same type.
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once it is tapped. The light blinks on for 100 ms
        // and off for 3000 ms, and the default sound and vibration apply unless the sound is
        // replaced below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setContentTitle(tickerTitle)
                .setAutoCancel(true).setContentIntent(pi).setContentText(showContent)
                .setSmallIcon(R.drawable.notification_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setLights(0x0000ff00, 100, 3000)
                .setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification nc = mBuilder.build();
        // A non-empty sound is appended to the android.resource scheme and replaces the default
        // sound set above, which would otherwise win. Null or empty keeps DEFAULT_SOUND.
        if (!TextUtils.isEmpty(sound)) {
            nc.sound = Uri.parse("android.resource://" + sound);
            nc.defaults &= ~Notification.DEFAULT_SOUND;
        }
        // Posting with an id that is already shown replaces that notification.
        manager.notify(id, nc);
    }

    /**
     * Carries the conversation id, the user id and the conversation type value under ChatSession
     * keys, so ActMain can open the chat.
     */
    private static Intent createConversationIntent(Context context, String cId, String uid) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, ActMain.class);
        intent.putExtra(KEY_NOTIFY_TYPE, TYPE_CONVERSATION);
        intent.putExtra(ChatSession.KEY_CONVERSATION_ID, cId);
        intent.putExtra(ChatSession.KEY_UID, uid);
        intent.putExtra(ChatSession.KEY_TYPE, ChatSession.VALUE_CONVERSATION);
        // CLEAR_TOP removes any activities above an existing ActMain in the task. The plain, web
        // and user intents set the same flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    private static Intent createPlainIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, ActMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(KEY_NOTIFY_TYPE, TYPE_PLAIN);
        return intent;
    }

    private static Intent createWebIntent(Context context, String pushData) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, ActMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(KEY_NOTIFY_TYPE, TYPE_WEB);
        intent.putExtra(KEY_TARGET, pushData);
        return intent;
    }

    private static Intent createUserIntent(Context context, String pushData) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, ActMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(KEY_NOTIFY_TYPE, TYPE_USER);
        intent.putExtra(KEY_TARGET, pushData);
        return intent;
    }
}
