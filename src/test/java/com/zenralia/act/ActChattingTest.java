/*
 * Robolectric tests that drive the chat screen ActChatting end to end against the IM client. Each
 * test signs users up, logs one into IM through ChatManager and builds the screen with either a
 * member-id or a conversation-id extra. Messages are sent by filling the input and clicking send,
 * and the main looper is drained after every asynchronous step so callbacks land before the
 * assertions run. ChatSession.chatUser is static shared state that must name the peer before the
 * screen is built or re-targeted. The tests cover delivering and accepting a chat request, keeping
 * and resending a failed message, image rows, reusing the screen for another member, and screens
 * destroyed before their callbacks return.
 */
package com.zenralia.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zenralia.R;
import com.zenralia.adapter.AdapterChatting;
import com.zenralia.chat2.ChatManager;
import com.zenralia.chat2.ChatSession;
import com.zenralia.entity.ChatStatus;
import com.zenralia.entity.ConversationItem;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.service.NotificationHelper;
import com.zenralia.util.AppPreferences;
import com.zenralia.view.InputLayoutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActChattingTest {

    /**
     * Registers a user synchronously and returns it. The username is the phone number with "u" in
     * front, so each phone gives a distinct username. All test users share one password.
     */
    public static ZenraliaUser signUp(String phone, String nickname) throws Exception {
        ZenraliaUser user = new ZenraliaUser();
        user.setUsername("u" + phone);
        user.setMobilePhoneNumber(phone);
        user.setPassword("secret");
        user.setNickname(nickname);
        user.signUp();
        return user;
    }

    /**
     * Runs only the tasks already due on the main looper and does not advance the clock, so
     * delayed tasks stay queued; tests that need timed retries to fire call idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** me logs in to IM and opens the chat the way a profile (member id) or a room (conversation id) does. */
    private static ActivityController<ActChatting> openChat(ZenraliaUser me, ZenraliaUser peer, String key,
                                                            String value) {
        // Order matters here: the current user is switched, the IM client is opened and its login
        // drained, and chatUser is set, all before the activity exists, so the screen finds every
        // one of them in place during setup.
        AVUser.changeCurrentUser(me, false);
        ChatManager.getInstance().openClient(me.getObjectId());
        idle();
        ChatSession.chatUser = peer;
        // setup() takes the activity through create, start, resume and visible; the extra is
        // EXTRA_USER_ID to open by member or EXTRA_CONVERSATION_ID to open an existing room.
        ActivityController<ActChatting> chat = Robolectric.buildActivity(ActChatting.class,
                new Intent().putExtra(key, value)).setup();
        idle();
        return chat;
    }

    /**
     * Sends as a user would: typing into the input and clicking send goes through the screen's own
     * send path, and the idle lets the send callback update the list and the message status.
     */
    private static void send(ActChatting chat, String text) {
        ((EditText) chat.findViewById(R.id.act_photo_input_et)).setText(text);
        chat.findViewById(R.id.view_input_send).performClick();
        idle();
    }

    /**
     * The adapter behind the message list; tests read row counts and the last message through it.
     */
    private static AdapterChatting messages(ActChatting chat) {
        return (AdapterChatting) ((RecyclerView) chat.findViewById(R.id.act_chatting_rv)).getAdapter();
    }

    @Test
    public void textReachesPeerWhoSeesTheRoomAndAcceptsTheRequest() throws Exception {
        ZenraliaUser ann = signUp("13800000001", "Ann");
        ZenraliaUser bob = signUp("13800000002", "Bob");
        ActivityController<ActChatting> annChat = openChat(ann, bob, ChatSession.EXTRA_USER_ID, bob.getObjectId());
        send(annChat.get(), "hello");
        // Ann's screen is torn down and the preferences are logged out before Bob logs in, so the
        // two users share one device the way they would in the app.
        annChat.pause().stop().destroy();
        AppPreferences.logout();

        // Bob logs in on the same device: the message waiting for him arrives.
        AVUser.changeCurrentUser(bob, false);
        ChatManager.getInstance().openClient(bob.getObjectId());
        idle();
        final List<ConversationItem> rooms = new ArrayList<>();
        // loadRooms reports through a callback, so the rooms are collected into a list and checked
        // only after the looper has run.
        ChatManager.getInstance().loadRooms((list, e) -> rooms.addAll(list));
        idle();
        assertEquals(1, rooms.size());
        ConversationItem room = rooms.get(0);
        assertEquals(1, room.getUnreadCount());
        assertEquals(1, room.getStatus()); // a chat request
        assertEquals("hello", ((AVIMTextMessage) room.getLastMessage()).getText());

        // This time Bob opens the chat by conversation id, so the screen loads the room that
        // already exists instead of starting one from a member id.
        ActChatting bobChat = openChat(bob, ann, ChatSession.EXTRA_CONVERSATION_ID, room.getConversationId()).get();
        assertEquals(1, messages(bobChat).getItemCount());
        InputLayoutView input = bobChat.findViewById(R.id.act_chatting_ib);
        // Because the room is still a request, the input bar shows the check state (accept or
        // decline) rather than text entry.
        assertEquals(InputLayoutView.STATE_CHECK, input.getViewShowing());
        bobChat.findViewById(R.id.view_chat_input_check_yes).performClick();
        send(bobChat, "hi");
        // The ChatStatus row is read straight from the server by its conversation key; as the
        // reuse test below shows, it stays 0 while the request is pending and here reads 1 after
        // the accept.
        ChatStatus status = new AVQuery<ChatStatus>("ChatStatus")
                .whereEqualTo("conversation", room.getConversationId()).find().get(0);
        assertEquals(1, status.getStatus());
        // Two rows: Ann's "hello" and Bob's "hi".
        assertEquals(2, messages(bobChat).getItemCount());
    }

    @Test
    public void failedSendIsKeptAndResent() throws Exception {
        ZenraliaUser ann = signUp("13800000003", "Ann");
        ZenraliaUser bob = signUp("13800000004", "Bob");
        ActChatting chat = openChat(ann, bob, ChatSession.EXTRA_USER_ID, bob.getObjectId()).get();
        AVIMClient.getInstance(ann.getObjectId()).close(null); // the connection is lost
        send(chat, "lost");
        // The adapter keeps the failed message as its last row instead of dropping it, and the
        // same message object is later checked for the resent status.
        AVIMMessage failed = messages(chat).getLastMessage();
        assertEquals(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed, failed.getMessageStatus());
        String convId = failed.getConversationId();
        // The failed message is also stored in ChatDao under its conversation, so a query for that
        // conversation returns exactly one stored row.
        assertEquals(1, ChatManager.getInstance().getChatDao().getMessages(convId, 1).size());

        // The client is reopened before the retry; otherwise the resend would fail again.
        AVIMClient.getInstance(ann.getObjectId()).open(null);
        idle();
        RecyclerView list = chat.findViewById(R.id.act_chatting_rv);
        // The only message is child 0. Its retry control opens a confirmation dialog, and the
        // dialog's first button performs the resend.
        list.getChildAt(0).findViewById(R.id.loading_dialog_chat_retry).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_chat_confirm_btn1).performClick();
        idle();
        assertEquals(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent, failed.getMessageStatus());
        // After a successful resend the stored failed copy is removed, so ChatDao returns nothing
        // for the conversation.
        assertEquals(0, ChatManager.getInstance().getChatDao().getMessages(convId, 1).size());
    }

    /** An image message (as ChatDao gives back, without URL) gets its image row in the chat. */
    @Test
    public void imageMessageShowsItsRow() throws Exception {
        ZenraliaUser ann = signUp("13800000005", "Ann");
        ActChatting chat = openChat(ann, signUp("13800000006", "Bob"), ChatSession.EXTRA_USER_ID, "x").get();
        // A bare AVIMImageMessage, with no file and no URL, is added directly to the adapter; the
        // row must still inflate with its left-side image view rather than fail on the missing
        // picture.
        messages(chat).addMessage(new AVIMImageMessage());
        idle();
        RecyclerView list = chat.findViewById(R.id.act_chatting_rv);
        assertNotNull(list.getChildAt(0).findViewById(R.id.item_chat_left_image));
    }

    /**
     * Reads the first ChatStatus row for a conversation. If no row exists, get(0) throws, so a
     * missing status fails the test instead of passing silently.
     */
    private static int status(String conversationId) throws Exception {
        return new AVQuery<ChatStatus>("ChatStatus").whereEqualTo("conversation", conversationId).find().get(0).getStatus();
    }

    /** The screen reused for another member starts that chat afresh; the request to the first stays pending. */
    @Test
    public void reusedForAnotherMemberSendsThatMemberANewRequest() throws Exception {
        ZenraliaUser ann = signUp("13800000007", "Ann");
        ZenraliaUser bob = signUp("13800000008", "Bob");
        ZenraliaUser cid = signUp("13800000009", "Cid");
        ActivityController<ActChatting> chat = openChat(ann, bob, ChatSession.EXTRA_USER_ID, bob.getObjectId());
        send(chat.get(), "hello Bob");
        // The conversation id comes from the last sent message, because opening by member id
        // creates the conversation only on the first send.
        String toBob = messages(chat.get()).getLastMessage().getConversationId();
        // chatUser has to name Cid before newIntent, just as openChat sets it before building the
        // screen.
        ChatSession.chatUser = cid;
        // newIntent sends onNewIntent to the same activity instance, so the screen must reset its
        // state for Cid rather than keep Bob's conversation.
        chat.newIntent(new Intent().putExtra(ChatSession.EXTRA_USER_ID, cid.getObjectId()));
        idle();
        send(chat.get(), "hello Cid");
        String toCid = messages(chat.get()).getLastMessage().getConversationId();
        InputLayoutView input = chat.get().findViewById(R.id.act_chatting_ib);
        // After the first message to a new member, the input shows the notice state instead of the
        // text box.
        assertEquals(InputLayoutView.STATE_NOTICE, input.getViewShowing());
        // Both rows read 0: the new request to Cid is pending, and switching away did not change
        // the pending request to Bob.
        assertEquals(0, status(toCid));
        assertEquals(0, status(toBob));
    }

    /** A chat closed while its IM login is pending opens no conversation later, which would hide that chat's notices. */
    @Test
    public void closedChatStopsRetryingItsLogin() throws Exception {
        ZenraliaUser ann = signUp("13800000010", "Ann");
        final ZenraliaUser bob = signUp("13800000011", "Bob");
        AVUser.changeCurrentUser(ann, false);
        // With the IM client closed, the screen built next starts with its login still pending.
        ChatManager.getInstance().closeClient(null);
        ChatSession.chatUser = bob;
        // The screen is created and destroyed in one chain, before any login attempt can finish.
        Robolectric.buildActivity(ActChatting.class, new Intent().putExtra(ChatSession.EXTRA_USER_ID,
                bob.getObjectId())).setup().pause().stop().destroy();
        // Five seconds of simulated time let any timed login retries fire after the screen is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        final AVIMConversation[] shared = new AVIMConversation[1];
        // A conversation with Bob is then created through ChatManager. If the dead screen had gone
        // on to open it as its current chat, NotificationHelper would count its id as the current
        // tag and suppress its notices.
        ChatManager.getInstance().createConversation(bob.getObjectId(), new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                shared[0] = conversation;
            }
        });
        idle();
        // shared[0] is filled by the callback during the idle above; its id must not be the
        // notification's current tag.
        assertFalse(NotificationHelper.isCurrentTag(shared[0].getConversationId()));
    }

    /** Replies that land after the chat is closed start nothing: no query retry, no conversation opened. */
    @Test
    public void closedChatStartsNothingFromRepliesThatLandLater() throws Exception {
        ZenraliaUser ann = signUp("13800000012", "Ann");
        ZenraliaUser bob = signUp("13800000013", "Bob");
        ActivityController<ActChatting> chat = openChat(ann, bob, ChatSession.EXTRA_USER_ID, bob.getObjectId());
        send(chat.get(), "hello");
        String room = messages(chat.get()).getLastMessage().getConversationId();
        AVIMClient.getInstance(ann.getObjectId()).close(null); // the connection is lost: each query fails
        // the room is opened again and closed before its chat status arrives
        chat.newIntent(new Intent().putExtra(ChatSession.EXTRA_CONVERSATION_ID, room)).pause().stop().destroy();
        // Time passes first with the client closed, so failed queries would be retried, and then
        // with the client open, so a retry would succeed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AVIMClient.getInstance(ann.getObjectId()).open(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The destroyed screen's list stays empty: no late reply loaded the room's messages into
        // it.
        assertEquals(0, messages(chat.get()).getItemCount());

        ChatSession.chatUser = bob; // opened by member id and closed before the conversation arrives
        // create, start and resume run with no looper turn before destroy, so the lookup of the
        // conversation by member id can only return after the screen is gone.
        Robolectric.buildActivity(ActChatting.class, new Intent().putExtra(ChatSession.EXTRA_USER_ID,
                bob.getObjectId())).create().start().resume().pause().stop().destroy();
        idle();
        // Even so, that late reply must not make the room the notification's current tag.
        assertFalse(NotificationHelper.isCurrentTag(room));
    }
}
