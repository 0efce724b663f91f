/*
 * Base RecyclerView holder that inflates a layout into itemView and routes bind to the subclass's
 * onBind. It also holds the message callbacks and a shared long-click listener, which subclasses
 * attach to views tagged with a message and a position.
 */
package com.zenralia.view.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.zenralia.R;
import com.zenralia.listener.MessageCallback;

public abstract class HolderCommonView<T> extends RecyclerView.ViewHolder {

	public HolderCommonView(Context context, ViewGroup parent, int layoutId) {
		// attachToRoot is false because the RecyclerView adds the item view to its parent itself.
		super(LayoutInflater.from(context).inflate(layoutId, parent, false));
	}

	public Context getContext() {
		return itemView.getContext();
	}

	public void bind(T o) {
		onBind(o);
	}

	public abstract void onBind(T o);

	protected MessageCallback longClickCallback;

	protected MessageCallback resendCallback;

	protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			AVIMMessage msg = null;
			if (longClickCallback != null) {
				Object object = v.getTag(R.id.tag_first);
				if (object instanceof AVIMMessage) {
					msg = (AVIMMessage) object;
				}
				longClickCallback.onMessage(msg,
						(Integer) v.getTag(R.id.tag_second));
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

}
