package com.zenralia.view.dialog;

import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;

/**
 * Invites a user without a photo to post one: dialog_post_yes goes on to the photo picker,
 * dialog_post_no only closes. The avatar shows the current user's picture when there is one.
 */
public class PostDialog extends DialogFragment {
    private OnClickListener callback;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the callback, which tells the buttons apart by view id.
            dismiss();
            callback.onClick(v);
        }
    };

    public PostDialog(OnClickListener onClick) {
        callback = onClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_post, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.transparent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_sacle);
    }

    private void initViews(View view) {
        view.findViewById(R.id.dialog_post_yes).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_post_no).setOnClickListener(clickListener);
        ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
            ((SimpleDraweeView) view.findViewById(R.id.dialog_post_avatar)).setImageURI(Uri.parse(user.getAvatarUrl()));
        }
    }
}
