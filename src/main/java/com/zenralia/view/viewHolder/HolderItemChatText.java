/*
 * Text bubble holder that adds only the resend and long-click callbacks. The parent holder does
 * all layout lookup and binding, including the message text.
 */
package com.zenralia.view.viewHolder;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenralia.listener.MessageCallback;

public class HolderItemChatText extends HolderItemChat {
	public HolderItemChatText(Activity context, ViewGroup parent,
			boolean isSelf, MessageCallback resendCallback,
			MessageCallback longClickCallback) {
		super(context, parent, isSelf);
		this.resendCallback = resendCallback;
		this.longClickCallback = longClickCallback;
	}

	protected TextView textView;

	@Override
	public void initViews() {
		super.initViews();
	}

	@Override
	public void onBind(Object object) {
		super.onBind(object);

	}
}
