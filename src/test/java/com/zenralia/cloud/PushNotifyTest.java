/*
 * Checks that a comment and a like on a photo reach the owner's device as notifications. The owner
 * binds this installation and saves a photo; then a second user signs up and comments, and later
 * likes. After each action the main looper is idled and the NotificationManager shadow is read
 * under TYPE_PLAIN. The last broadcast's com.avos.avoscloud.Data extra carries the push payload
 * with the sender's id.
 */
package com.zenralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.zenralia.entity.Photo;
import com.zenralia.act.ActChattingTest;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.service.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotifyTest {


    /** The owner's device (this installation) shows a notification when someone comments on or likes the photo. */
    @Test
    public void commentAndLikePushNotificationToPhotoOwnersDevice() throws Exception {
        ZenraliaUser owner = ActChattingTest.signUp("13800000011", "Owner");
        CloudApi.bindInstallation(owner, null);
        Photo photo = new Photo();
        photo.setUser(owner);
        // A blocking save gives the photo an object id before the comment refers to it.
        photo.save();
        ZenraliaUser fan = ActChattingTest.signUp("13800000012", "Fan");
        // The owner's object id goes with the comment. The empty callback is enough here because
        // only the resulting push is checked.
        CloudApi.addComment(CloudApi.buildComment(photo.getObjectId(), null, "nice"), owner.getObjectId(),
                new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications use id TYPE_PLAIN, so the like's notification replaces the comment's
        // and is read under the same id below.
        Notification n = shadowOf(nm).getNotification(NotificationHelper.TYPE_PLAIN);
        // The text is the sender's nickname followed by a fixed message.
        assertEquals("Fan给你发了一条新评论", shadowOf(n).getContentText().toString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is the push for the comment.
        JSONObject payload = JSON.parseObject(sent.get(sent.size() - 1).getStringExtra("com.avos.avoscloud.Data"));
        assertEquals(fan.getObjectId(), payload.getString("userFrom"));
        // The notification's tap intent carries the same type under KEY_NOTIFY_TYPE; a missing
        // extra would read as 0 and fail.
        assertEquals(NotificationHelper.TYPE_PLAIN, shadowOf(n.contentIntent).getSavedIntent()
                .getIntExtra(NotificationHelper.KEY_NOTIFY_TYPE, 0));

        CloudApi.likePhoto(photo.getObjectId(), null);
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf(nm).getNotification(NotificationHelper.TYPE_PLAIN);
        assertEquals("Fan赞美了你的照片", shadowOf(n).getContentText().toString());
    }
}
