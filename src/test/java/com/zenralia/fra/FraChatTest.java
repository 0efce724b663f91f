/*
 * Drives the main screen's chat tab under Robolectric; idle advances the main looper two seconds
 * so delayed work runs. One test destroys ActMain and checks that no task stays queued. The other
 * has one user open an IM client and message a second user. Then, with the second user current, it
 * opens tab 3 and lays out the room list. A tap on the room row opens chatting, and a long press
 * deletes the room through the confirm dialog; the adapter and the ChatDao rooms are then checked.
 */
package com.zenralia.fra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zenralia.R;
import com.zenralia.act.ActChattingTest;
import com.zenralia.act.ActMain;
import com.zenralia.chat2.ChatManager;
import com.zenralia.chat2.ChatSession;
import com.zenralia.entity.ZenraliaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FraChatTest {


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Once the main screen is destroyed, nothing of the chat tab's unread check stays scheduled. */
    @Test
    public void unreadCheckEndsWithTheScreen() throws Exception {
        ActChattingTest.signUp("13800000031", "Cy");
        org.robolectric.android.controller.ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class).setup();
        idle();
        main.pause().stop().destroy();
        // Thirty seconds lets any repeating check pass its period. getNextScheduledTaskTime
        // returning Duration.ZERO means nothing is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Ann writes to Bob; Bob's chat tab lists the room, a tap opens it, a long press deletes it. */
    @Test
    public void roomListOpensAndDeletesTheRoom() throws Exception {
        ZenraliaUser ann = ActChattingTest.signUp("13800000021", "Ann");
        final ZenraliaUser bob = ActChattingTest.signUp("13800000022", "Bob");
        // The first user's own client sends the message, while the screen later runs as the
        // second, most recently signed-up user.
        final AVIMClient annClient = AVIMClient.getInstance(ann.getObjectId());
        annClient.open(null);
        Map<String, Object> single = new HashMap<>();
        single.put("type", 0);
        annClient.createConversation(Collections.singletonList(bob.getObjectId()), single,
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        AVIMTextMessage message = new AVIMTextMessage();
                        message.setText("hello");
                        conversation.sendMessage(message, null);
                    }
                });
        idle();

        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        // Tab index 3 is the one holding fra_chat_rv.
        main.setCurrentTab(3);
        idle();
        RecyclerView rooms = main.findViewById(R.id.fra_chat_rv);
        assertEquals(2, rooms.getAdapter().getItemCount()); // the notice row and Ann's room
        // The RecyclerView has no child rows until it is measured and laid out.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 480, 800);
        assertEquals("hello", ((TextView) rooms.getChildAt(1).findViewById(R.id.item_chat_last_msg))
                .getText().toString());

        // Row 0 is the notice row, so row 1 is the room.
        rooms.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zenralia.chatting", open.getAction());
        // Opening the room sets ChatSession.chatUser to the other party.
        assertEquals(ann.getObjectId(), ChatSession.chatUser.getObjectId());

        rooms.getChildAt(1).performLongClick();
        idle();
        // The dialog's first button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_chat_confirm_btn1).performClick();
        idle();
        assertEquals(1, rooms.getAdapter().getItemCount());
        // The room is gone from the list, which keeps only the notice row, and from the ChatDao
        // store.
        assertEquals(0, ChatManager.getInstance().getChatDao().getRooms().size());
    }
}
