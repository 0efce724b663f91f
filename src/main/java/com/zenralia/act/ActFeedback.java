/*
 * Sends the text typed by the signed-in user as a feedback entry and closes the screen. The entry
 * holds the user's nickname as its title, the text as its content and a user reference, and it is
 * passed to CloudApi.submitFeedback. The screen finishes right away and does not wait for the
 * save.
 */
package com.zenralia.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SaveCallback;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.Feedback;
import com.zenralia.entity.ZenraliaUser;

/** 意见和建议 */
public class ActFeedback extends BaseActivity {
    
    private ZenraliaUser currentUser;
    private EditText feedbackEdit;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_feedback);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setupTitleBar(R.drawable.selector_back_black, null, getString(R.string.feedback), getString(R.string.done));
        feedbackEdit = (EditText) findViewById(R.id.act_feedback_et);
        currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_back:
            finish();
            break;

        case R.id.view_title_right_tv:
            content = feedbackEdit.getText().toString();
            if (currentUser != null && !TextUtils.isEmpty(content)){
                // A new user object carrying only the objectId, used to link the entry to the
                // signed-in user.
                ZenraliaUser fu = new ZenraliaUser();
                fu.setObjectId(currentUser.getObjectId());
                Feedback fb = new Feedback();
                fb.setTitle(currentUser.getNickname());
                fb.setContent(content);
                fb.setUser(fu);
                // The callback is empty, so the result of the save is never shown.
                CloudApi.submitFeedback(fb, new SaveCallback() {
                    public void done(AVException e) {
                    }
                });
            }
            // Runs on every done press; when no user is signed in or the text is empty, nothing is
            // sent.
            finish();
            break;

        default:
            break;
        }
    }
}
