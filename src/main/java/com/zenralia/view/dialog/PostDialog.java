/*
 * Centred two-button dialog that also shows an avatar. After the yes and no buttons are wired,
 * initViews loads the current user's avatar URL into the drawee view. With no user or no URL, the
 * layout's default image stays.
 */
package com.zenralia.view.dialog;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;

/**
 * Invites a user without a photo to post one: dialog_post_yes goes on to the photo picker,
 * dialog_post_no only closes. The avatar shows the current user's picture when there is one.
 */
public class PostDialog extends ButtonDialog {
    /** The system recreates the dialog with this. */
    public PostDialog() {
        this(null);
    }

    public PostDialog(OnClickListener onClick) {
        super(onClick, R.layout.dialog_post, false, R.id.dialog_post_yes, R.id.dialog_post_no);
    }

    @Override
    protected void initViews(View view) {
        ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        // Both checks keep a missing user or a missing avatar URL from reaching Uri.parse.
        if (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
            ((SimpleDraweeView) view.findViewById(R.id.dialog_post_avatar)).setImageURI(Uri.parse(user.getAvatarUrl()));
        }
    }
}
