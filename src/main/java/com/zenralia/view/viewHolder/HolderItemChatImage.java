/*
 * Extends the chat bubble with an image view chosen by side. For an image message that has no file
 * URL yet, it reads the message's private localFile field by reflection and shows that file
 * through the shared ImageLoader.
 */
package com.zenralia.view.viewHolder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenralia.R;
import com.zenralia.listener.MessageCallback;

import java.io.File;
import java.lang.reflect.Field;

public class HolderItemChatImage extends HolderItemChat {
	private ImageView imageView;

	public HolderItemChatImage(Activity context, ViewGroup parent,
			boolean isSelf, MessageCallback resendCallback,
			MessageCallback longClickCallback) {
		super(context, parent, isSelf);
		this.resendCallback = resendCallback;
		// The callbacks are assigned after super returns. They are first read in the click and
		// long-press handlers, which run only after construction.
		this.longClickCallback = longClickCallback;
	}

	@Override
	public void initViews() {
		super.initViews();
		imageView = (ImageView) itemView.findViewById(isSelf ? R.id.item_chat_right_image : R.id.item_chat_left_image);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onBind(Object object) {
		super.onBind(object);
		AVIMMessage msg = (AVIMMessage) object;
		if (msg instanceof AVIMImageMessage) {
			AVIMImageMessage imgMsg = (AVIMImageMessage) msg;
			if (TextUtils.isEmpty(imgMsg.getFileUrl())) {
				// Not uploaded yet: show the local file the message was created from
				Class<? extends AVIMImageMessage> cls = imgMsg.getClass();
				try {
					Field fd = cls
							.getDeclaredField("localFile");
					fd.setAccessible(true);
					// A reflection failure, such as a missing field, is only printed. Both a
					// failure and a null file leave the image view unchanged.
					File file = (File) fd.get(imgMsg);
					if (file != null) {
						ImageLoader.getInstance().displayImage("file://" + file.getPath(),
								imageView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
