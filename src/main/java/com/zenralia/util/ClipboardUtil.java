/*
 * Puts plain text on the system clipboard and gates follow or chat actions behind prompts. The
 * gate reads the current user and checks in a fixed order: login, then avatar, then photo. It
 * shows only the first dialog that applies, and every dialog gets the caller's listener and is
 * shown on the given FragmentManager under its own tag.
 */
package com.zenralia.util;

import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenralia.entity.ZenraliaUser;
import com.zenralia.view.dialog.ChatNoAvatarDialog;
import com.zenralia.view.dialog.ChatNoPhotoDialog;
import com.zenralia.view.dialog.LoginDialog;

/**
 * Clipboard copy, and the prompts shown before a user may follow or chat.
 */
public class ClipboardUtil {

	public static void copyText(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip gets no label, and the text replaces whatever was on the clipboard.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** Shows the login dialog; its buttons go to listener. */
	public static void showLoginDialog(View.OnClickListener listener, FragmentManager fm) {
		new LoginDialog(listener).show(fm, "login");
	}

	/**
	 * True when the current user may chat: logged in, with an avatar and at least one photo.
	 * Otherwise shows the dialog that asks for the missing step (its buttons go to listener).
	 */
	public static boolean isLoggedInOrPrompt(View.OnClickListener listener, FragmentManager fm) {
		ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		if (user == null) {
			showLoginDialog(listener, fm);
		} else if (TextUtils.isEmpty(user.getAvatarUrl())) {
			new ChatNoAvatarDialog(listener).show(fm, "no_avatar");
		} else if (!user.hasAnyPhoto()) {
			new ChatNoPhotoDialog(listener).show(fm, "no_photo");
		} else {
			return true;
		}
		return false;
	}
}
