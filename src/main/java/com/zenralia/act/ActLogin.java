/*
 * Login screen for phone and password. The phone field is prefilled from AppPreferences. Pressing
 * login saves the phone and, when both fields are filled, calls CloudApi.logInByPhone behind a
 * loading indicator. Success sets RESULT_OK, starts ChatManager for the current user, and closes
 * the screen. The find-password link starts an activity by action for a result, and a RESULT_OK
 * from it is treated the same as a login.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.zenralia.R;
import com.zenralia.chat2.ChatManager;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppPreferences;

public class ActLogin extends BaseActivity {

	private EditText phoneInput, passwordInput;
	private Button loginButton;
	private TextView findPassView;

	private String phone;
	private String password;

	private static final int REQUEST_FIND_PASS = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_login);
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setupTitleBar(R.drawable.selector_back_black, "",
				getString(R.string.title_login), 0);
		phoneInput = (EditText) findViewById(R.id.act_login_phone);
		passwordInput = (EditText) findViewById(R.id.act_login_pass);
		loginButton = (Button) findViewById(R.id.act_login_btn);
		findPassView = (TextView) findViewById(R.id.act_login_findpass);

		phoneInput.setText(AppPreferences.getLastPhone());
		// Puts the cursor at the end of the prefilled phone.
		phoneInput.setSelection(phoneInput.getText().length());
		loginButton.setOnClickListener(this);
		findPassView.setOnClickListener(this);
		// When a phone is prefilled, focus moves straight to the password field.
		if (!TextUtils.isEmpty(phoneInput.getText()))
			passwordInput.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_login_btn:
			phone = phoneInput.getText().toString();
			// The phone is saved before any check, so an empty entry also overwrites the stored
			// phone.
			AppPreferences.setLastPhone(phone);
			// If either field is empty, nothing happens and no message is shown.
			if (!TextUtils.isEmpty(phone)) {
				password = passwordInput.getText().toString();
				if (!TextUtils.isEmpty(password)) {
					showLoading(false, "Loading");
					CloudApi.logInByPhone(phone, password, new LogInCallback() {
						@SuppressWarnings("unchecked")
						@Override
						public void done(AVUser user, AVException e) {
							// Casts the returned AVUser to ZenraliaUser before handling the
							// result.
							onLoginResult((ZenraliaUser) user, e);
						}

						public void onLoginResult(ZenraliaUser user, AVException e) {
							// The loading indicator is hidden before both the success and the
							// error branch.
							hideLoading();
							if (e == null) {
								onLoginSuccess();
							} else {
								showAvError(e);
							}
						};
					});
				}
			}
			break;

		case R.id.act_login_findpass:
			phone = phoneInput.getText().toString();
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(phone)) {
				// The phone is passed on only when one was typed.
				intent.putExtra("phone", phone);
			}
			intent.setAction("com.zenralia.findpass1");
			startActivityForResult(intent, REQUEST_FIND_PASS);
			break;

		case R.id.view_title_back:
			finish();
			break;
		}
	}

	private void onLoginSuccess() {
		// Tells the calling screen that a login took place.
		setResult(RESULT_OK);
		ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		// Chat is started only when a current user is available.
		if (me != null) {
			ChatManager.getInstance().init(me.getObjectId());
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK leaves the login screen open.
		if (resultCode == RESULT_OK) {
			onLoginSuccess();
		}
	}

}
