/*
 * Second step of sign-up: the user enters the SMS code and a password, the code is checked through
 * CloudApi, and the third step opens with the phone and password. A 60-second countdown starts
 * when the screen opens and on every resend. The handler locks the resend button on each tick and
 * unlocks it when the countdown finishes. Whatever the third step returns, this screen closes,
 * passing RESULT_OK up.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.util.GradeFormatter;
import com.zenralia.util.HandlerCountDownTimer;
import com.zenralia.util.ToastUtil;

public class ActRegister2 extends BaseActivity {

	private Button nextButton;
	private HandlerCountDownTimer countDownTimer;
	private EditText codeEdit;
	private EditText passEdit;
	private Button resendButton;

	private String phone;
	private String password;
	private String code;

	/**
	 * Receives the countdown timer's tick and finish messages. On a tick, arg1 is shown in front
	 * of the resend text.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerCountDownTimer.MSG_TICK:
				resendButton.setEnabled(false);
				resendButton.setBackgroundResource(R.drawable.shape_coner_gray_dark);
				resendButton.setText(msg.arg1
						+ getString(R.string.resend_verification_code2));
				break;
			case HandlerCountDownTimer.MSG_FINISH:
				resendButton.setEnabled(true);
				resendButton
						.setBackgroundResource(R.drawable.selector_coner_blue_stroke);
				resendButton.setText(getResources().getString(
						R.string.resend_verification_code));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_register2);
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {

		startCountdown(60);

		phone = getIntent().getStringExtra("phone");
		setupTitleBar(R.drawable.selector_back_black, "",
				getString(R.string.input_code_and_pw), 0);
		nextButton = (Button) findViewById(R.id.act_register2_next);
		codeEdit = (EditText) findViewById(R.id.act_register2_code_et);
		passEdit = (EditText) findViewById(R.id.act_register2_pass);
		resendButton = (Button) findViewById(R.id.act_register2_code_btn);
		// Disabled from the start to match the countdown that begins on open.
		resendButton.setEnabled(false);
		nextButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_back:
			finish();
			break;
		case R.id.act_register2_next:
			code = codeEdit.getText().toString();
			password = passEdit.getText().toString();
			// The code must be exactly 6 characters, and the password must pass
			// GradeFormatter.isLengthInRange(password, 6, 18).
			if (!TextUtils.isEmpty(code) && code.length() == 6) {
				if (GradeFormatter.isLengthInRange(password, 6, 18)) {
					showLoading(true, "Loading");
					CloudApi.verifySmsCode(code, phone,
							new AVMobilePhoneVerifyCallback() {
								@Override
								public void done(
										AVException exception) {
									if (exception == null) {
										openRegister3();
									} else {
										hideLoading();
										showAvError(exception);
									}
								}
							});
				} else {
					ToastUtil.show(activity,
							getString(R.string.input_right_format_password),
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.show(activity, getString(R.string.input_right_code),
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.act_register2_code_btn:
			// The countdown restarts before the request, so the button stays locked even if
			// sending fails.
			startCountdown(60);
			CloudApi.requestRegisterCode(phone,
					new RequestMobileCodeCallback() {
						@Override
						public void done(AVException exception) {
							if (exception == null) {
								ToastUtil.show(activity, "验证码已发送！", 0);
							} else {
								hideLoading();
								showAvError(exception);
							}
						}
					});
			break;
		default:
			break;
		}
	}

	private void startCountdown(int time) {
		countDownTimer = new HandlerCountDownTimer(handler, time * 1000,
				1000L);
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown would otherwise keep posting to the handler after the screen is gone.
		countDownTimer.cancel();
	}

	private void openRegister3() {
		Intent intent = new Intent();
		intent.putExtra("phone", phone);
		intent.putExtra("pass", password);
		intent.setAction("com.zenralia.register3");
		// Reuses request code 11, but onActivityResult here does not check the code.
		startActivityForResult(intent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is passed up to the first step. Any other result closes this screen with
		// no result set.
		if (resultCode == RESULT_OK) {
			setResult(resultCode);
		}
		finish();
	}
}
