/*
 * Shows a chat thread in a RecyclerView. getItemViewType sorts each message by content type and by
 * whether the current user sent it (as ChatManager decides). onCreateViewHolder turns that type
 * into a text or image holder, laid out for the sent or received side. Binding fills the holder
 * and shows the timestamp only on the first row or after a long gap. The message list is
 * oldest-first: history is prepended, new messages are appended, and getFirstMessage and
 * getLastMessage read the two ends.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.zenralia.chat2.ChatManager;
import com.zenralia.listener.MessageCallback;
import com.zenralia.view.viewHolder.HolderCommonView;
import com.zenralia.view.viewHolder.HolderItemChat;
import com.zenralia.view.viewHolder.HolderItemChatImage;
import com.zenralia.view.viewHolder.HolderItemChatText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdapterChatting extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Received types use 100 + n and sent types use 200 + n for the same kind. Only the text and
     * image pairs get their own holders below.
     */
    private final int typeUnknownRecv = 100;
    private final int typeTextRecv = 101;
    private final int typeImageRecv = 102;
    private final int typeAudioRecv = 103;
    private final int typeLocationRecv = 104;

    private final int typeUnknownSend = 200;
    private final int typeTextSend = 201;
    private final int typeImageSend = 202;
    private final int typeAudioSend = 203;
    private final int typeLocationSend = 204;

    private List<AVIMMessage> messages = new ArrayList<> ();

    private static final long timeGap = 180 * 1000; // 相邻消息间隔超过3分钟才显示时间
    private Activity context;
    private MessageCallback resendCallback;
    private MessageCallback longClickCallback;

    public AdapterChatting (Activity context, MessageCallback resendCallback, MessageCallback longClickCallback) {
        this.context = context;
        this.resendCallback = resendCallback;
        this.longClickCallback = longClickCallback;
    }

    /**
     * null clears the list.
     */
    public void setMessages (List<AVIMMessage> docs) {
        messages.clear ();
        if (docs != null) {
            messages.addAll (docs);
        }
        notifyDataSetChanged ();
    }

    /**
     * Earlier history goes to the front. Every existing position shifts by docs.size(), so the
     * whole set is redrawn. A null list throws.
     */
    public void prependMessages (List<AVIMMessage> docs) {
        messages.addAll (0, docs);
        notifyDataSetChanged ();
    }

    @SuppressWarnings ("unused")
    public void addMessage (AVIMMessage message) {
        // Appends a single message at the end and animates only that new last row.
        messages.addAll (Arrays.asList (message));
        notifyItemInserted (getItemCount () - 1);
    }

    /**
     * Returns null when the thread is empty.
     */
    public AVIMMessage getFirstMessage () {
        if (messages != null && messages.size () > 0) {
            return messages.get (0);
        }
        return null;
    }

    @SuppressWarnings ("unused")
    public void removeMessage (int pos) {
        // Ignores positions at or past the end; a negative pos throws.
        if (messages != null && messages.size () > pos) {
            messages.remove (pos);
            notifyItemRemoved (pos);
        }
    }

    @SuppressWarnings ("unused")
    public void clearMessages () {
        messages.clear ();
        notifyDataSetChanged ();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup p, int type) {

        HolderItemChat holderItemChat;
        // Audio, location, unknown and the 8888 fallback type all reach default: a text holder
        // laid out as sent, with no resend callback.
        switch (type) {
            case typeTextRecv:
                // Received messages get no resend callback, so only the sender's own rows can
                // offer resend.
                holderItemChat = new HolderItemChatText (context, p, false, null, longClickCallback);
                break;
            case typeTextSend:
                holderItemChat = new HolderItemChatText (context, p, true, resendCallback, longClickCallback);
                break;
            case typeImageSend:
                holderItemChat = new HolderItemChatImage (context, p, true, resendCallback, longClickCallback);
                break;
            case typeImageRecv:
                holderItemChat = new HolderItemChatImage (context, p, false, null, longClickCallback);
                break;
            default:
                holderItemChat = new HolderItemChatText (context, p, true, null, longClickCallback);
                break;
        }

        return holderItemChat;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        // 要填充数据的holder
        ((HolderCommonView) holder).onBind (messages.get (position));
        // Only HolderItemChat subclasses show a timestamp, so time visibility is set only for
        // them.
        if (holder instanceof HolderItemChat) {
            ((HolderItemChat) holder).setTimeVisible (shouldShowTime (position));
        }
    }

    @Override
    public int getItemViewType (int position) {
        AVIMMessage message = messages.get (position);
        int itemType;
        // Plain AVIMMessage objects and null entries are not typed, so they skip the sender and
        // type checks.
        if (message != null && message instanceof AVIMTypedMessage) {
            AVIMTypedMessage typedMessage = (AVIMTypedMessage) message;
            boolean isFromMe = ChatManager.isFromMe (typedMessage);
            if (typedMessage.getMessageType () == AVIMReservedMessageType.TextMessageType.getType ()) {
                itemType = isFromMe ? typeTextSend : typeTextRecv;
            } else if (typedMessage.getMessageType () == AVIMReservedMessageType.ImageMessageType.getType ()) {
                itemType = isFromMe ? typeImageSend : typeImageRecv;
            } else if (typedMessage.getMessageType () == AVIMReservedMessageType.LocationMessageType.getType ()) {
                itemType = isFromMe ? typeLocationSend : typeLocationRecv;
            } else if (typedMessage.getMessageType () == AVIMReservedMessageType.AudioMessageType.getType ()) {
                itemType = isFromMe ? typeAudioSend : typeAudioRecv;
            } else {
                itemType = isFromMe ? typeUnknownSend : typeUnknownRecv;
            }
        } else {
            // Matches no case in onCreateViewHolder and gets the default text holder.
            itemType = 8888;
        }

        return itemType;
    }

    @Override
    public int getItemCount () {
        return messages.size ();
    }

    /**
     * Example: timestamps 0, 100000 and 400000 ms. Row 0 always shows its time. Row 1 hides it,
     * because the 100000 ms gap is not over 180000. Row 2 shows it, because the 300000 ms gap is.
     */
    private boolean shouldShowTime (int position) {
        boolean show;
        if (position == 0) {
            show = true;
        } else {
            long lastTime = messages.get (position - 1).getTimestamp ();
            long curTime = messages.get (position).getTimestamp ();
            show = curTime - lastTime > timeGap;
        }
        return show;
    }

    public AVIMMessage getLastMessage () {
        if (messages.size () > 0) {
            return messages.get (messages.size () - 1);
        } else {
            return null;
        }
    }

}
