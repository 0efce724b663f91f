/*
 * Feeds conversation rows to a RecyclerView. Every position uses a HolderChatList built with the
 * activity and the MessageCallback. Binding hands that holder the ConversationItem at the same
 * index in the adapter's own list.
 */
package com.zenralia.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenralia.entity.ConversationItem;
import com.zenralia.listener.MessageCallback;
import com.zenralia.view.viewHolder.HolderChatList;

import java.util.ArrayList;
import java.util.List;

public class AdapterChatList<T> extends RecyclerView.Adapter {

	private Activity activity;
	private List<ConversationItem> messages = new ArrayList<> ();
	private MessageCallback callback;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int type) {
		return createHolder (parent, type);
	}

	@Override
	public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
		bindHolder ((HolderChatList) holder, position);
	}

	public AdapterChatList (Activity activity, MessageCallback callback) {
		super ();
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Returns the live backing list, so edits made through it change what the adapter shows
	 * without any notification.
	 */
	public List<ConversationItem> getMessages () {
		return messages;
	}

	/**
	 * Copies into the existing list and, like prependMessages, sends no change notification. The
	 * caller must notify the adapter for the view to redraw.
	 */
	public void setMessages (List<ConversationItem> datas) {
		messages.clear ();
		if (datas != null) {
			messages.addAll (datas);
		}
	}

	@SuppressWarnings("unused")
	public void prependMessages (List<ConversationItem> datas) {
		messages.addAll (0, datas);
	}

	public HolderChatList createHolder (ViewGroup p, int t) {
		return new HolderChatList (activity, p, callback);
	}

	public void bindHolder (HolderChatList holder, int position) {
		// Out-of-range positions leave the holder showing whatever it last displayed.
		if (position >= 0 && position < messages.size ()) {
			holder.onBind (messages.get (position));
		}
	}

	/**
	 * Returns null past the end; a negative pos throws.
	 */
	public ConversationItem getMessage (int pos) {
		return messages.size () > pos ? messages.get (pos) : null;
	}

	@Override
	public int getItemCount () {
		return messages.size ();
	}

	/**
	 * Uses notifyDataSetChanged, so every row rebinds, not only the rows after pos.
	 */
	public void removeMessage(int pos) {
		if (messages!=null && messages.size()>pos){
			messages.remove(pos);
			notifyDataSetChanged();
		}
	}


	
	public  interface ItemCallback{
		void onItemAction (int position);
	}
}
