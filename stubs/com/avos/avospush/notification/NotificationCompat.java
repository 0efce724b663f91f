/*
 * The Builder passes every call on to the support library's Builder on a fixed channel id, which
 * it first registers with the system on API 26 and later, named after the app's label.
 */
package com.avos.avospush.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Stand-in for the push SDK's copy of NotificationCompat: hands on to the support library's
 * NotificationCompat.Builder, posting on a default channel where the platform requires one.
 */
public class NotificationCompat {

    private static final String CHANNEL_ID = "push";

    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {

        public Builder(Context context) {
            super(context, channel(context));
        }

        private static String channel(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Android keeps the importance of a channel that already exists when the same id
                // is registered again, so building many notifications does not undo a user's
                // change.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            return CHANNEL_ID;
        }

        @Override
        public Builder setContentTitle(CharSequence title) {
            super.setContentTitle(title);
            return this;
        }

        @Override
        public Builder setAutoCancel(boolean autoCancel) {
            super.setAutoCancel(autoCancel);
            return this;
        }

        @Override
        public Builder setContentIntent(PendingIntent intent) {
            super.setContentIntent(intent);
            return this;
        }

        @Override
        public Builder setContentText(CharSequence text) {
            super.setContentText(text);
            return this;
        }

        @Override
        public Builder setSmallIcon(int icon) {
            super.setSmallIcon(icon);
            return this;
        }

        @Override
        public Builder setLargeIcon(Bitmap icon) {
            super.setLargeIcon(icon);
            return this;
        }

        @Override
        public Builder setLights(int argb, int onMs, int offMs) {
            super.setLights(argb, onMs, offMs);
            return this;
        }

        @Override
        public Builder setWhen(long when) {
            super.setWhen(when);
            return this;
        }

        @Override
        public Builder setDefaults(int defaults) {
            super.setDefaults(defaults);
            return this;
        }
    }
}
