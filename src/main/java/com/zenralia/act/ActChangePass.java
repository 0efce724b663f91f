/*
 * Password change screen for the signed-in ZenraliaUser. On submit, onClick reads the old and new
 * passwords and checks them in this order: both are non-empty, the new one differs from the old,
 * the new one matches the confirmation, and the new one passes GradeFormatter.isLengthInRange with
 * 6 and 18. The first failed check ends the click, silently for empty input and with a toast
 * otherwise. Only when all checks pass does CloudApi.changePassword run, and its callback closes
 * the screen on success or shows the error.
 */
package com.zenralia.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.ToastUtil;

/**
 * 修改密码Activity
 */
public class ActChangePass extends BaseActivity {

	private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

	private Button submitButton;

	/**
	 * Overwritten on every submit tap, even when a later check rejects the input.
	 */
	private String oldPassword, newPassword;

	private ZenraliaUser currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.act_changepass);
		super.onCreate(savedInstanceState);
		currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		// Without a current user the screen closes and initViews is skipped, so the submit
		// button never gets a listener.
		if (currentUser == null) {
			finish();
		} else {
			initViews();
		}
	}

	private void initViews() {
		setupTitleBar(R.drawable.selector_back_black, "", getResources()
				.getString(R.string.title_change_pass), 0);
		oldPasswordInput = (EditText) findViewById(R.id.act_changepass_old_et);
		newPasswordInput = (EditText) findViewById(R.id.act_changepass_new_et);
		confirmPasswordInput = (EditText) findViewById(R.id.act_changepass_new_et2);
		submitButton = (Button) findViewById(R.id.act_changepass_done);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏返回按钮
		case R.id.view_title_back:
			finish();
			break;
		case R.id.act_changepass_done:
			oldPassword = oldPasswordInput.getText().toString();
			newPassword = newPasswordInput.getText().toString();
			if (TextUtils.isEmpty(oldPassword)
					|| TextUtils.isEmpty(newPassword)) {
				return;
			}
			if (TextUtils.equals(oldPassword, newPassword)) {
				// The toast text says the old and new passwords are the same.
				ToastUtil.show(activity, "新旧密码相同", 0);
				return;
			}
			if (!TextUtils.equals(newPassword, confirmPasswordInput.getText()
					.toString())) {
				ToastUtil.show(activity, getString(R.string.input_right_passw_same), 0);
				return;
			}
			// Runs after the match check, so "abc12" typed in both new fields gets past matching
			// and fails here on length.
			if (!GradeFormatter.isLengthInRange(newPassword, 6, 18)) {
				ToastUtil.show(activity, getString(R.string.input_right_format_password), 0);
				return;
			}
			CloudApi.changePassword(currentUser, oldPassword, newPassword,
					new UpdatePasswordCallback() {

						@Override
						public void done(AVException error) {
							// A null error means the password change succeeded.
							if (error == null) {
								finish();
							} else {
								showAvError(error);
							}
						}
					});
			break;
		default:
			break;
		}
	}
}
