/*
 * First step of sign-up by phone: the user enters a number, an SMS code is requested through
 * CloudApi, and on success the second step opens with the phone. The terms and policy links start
 * a webview action with a URL and title. When the second step returns, this screen always closes,
 * and it passes RESULT_OK up only when that step succeeded.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.util.AppUtils;
import com.zenralia.util.ToastUtil;

public class ActRegister1 extends BaseActivity {

	private EditText phoneEdit;
	private Button nextButton;
	private TextView termsView;
	private TextView policyView;

	private View topView;

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_register1);
		super.onCreate(savedInstanceState);

		initViews();
	}

	private void initViews() {

		setupTitleBar(R.drawable.selector_back_black, "",
				getString(R.string.register_title), 0);

		phoneEdit = (EditText) findViewById(R.id.act_register1_phone);
		nextButton = (Button) findViewById(R.id.act_register1_next);
		termsView = (TextView) findViewById(R.id.act_register1_service_terms);
		policyView = (TextView) findViewById(R.id.act_register1_policy);
		topView = findViewById(R.id.act_register1_top);

		nextButton.setOnClickListener(this);
		termsView.setOnClickListener(this);
		policyView.setOnClickListener(this);

		// Only topView's enabled state follows the input through the watcher below. The next
		// button stays clickable, and checkPhone guards it.
		topView.setEnabled(false);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = phoneEdit.getText().toString();
				topView.setEnabled(!TextUtils.isEmpty(str));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_back:
			finish();
			break;
		case R.id.act_register1_next:
			phone = phoneEdit.getText().toString();
			if (checkPhone(phone)) {
				// Loading is hidden only on failure. On success it stays until this screen closes
				// after step two returns.
				showLoading(false, "Loading");
				CloudApi.requestRegisterCode(phone,
						new RequestMobileCodeCallback() {
							@Override
							public void done(AVException exception) {
								if (exception == null) {
									openRegister2();
								} else {
									hideLoading();
									showAvError(exception);
								}
							}
						});
			}

			break;
		case R.id.act_register1_service_terms:

			Intent termsIntent = new Intent("com.zenralia.webview");
			termsIntent.putExtra("url", AppConfig.TERMS_URL);
			termsIntent.putExtra("title", getString(R.string.about_terms));
			startActivity(termsIntent);
			break;
		case R.id.act_register1_policy:
			Intent policyIntent = new Intent("com.zenralia.webview");
			policyIntent.putExtra("url", AppConfig.PRIVACY_URL);
			policyIntent.putExtra("title", getString(R.string.privacy_policy));
			startActivity(policyIntent);
			break;
		default:
			break;
		}
	}

	private boolean checkPhone(String phone) {

		boolean valid = false;
		// A number is accepted only if AppUtils.isLongerThanSix accepts it. Otherwise a toast asks
		// for a correct phone and no request is sent.
		if (!AppUtils.isLongerThanSix(phone)) {
			ToastUtil.show(activity, getString(R.string.input_right_phone),
					Toast.LENGTH_SHORT);
		} else {
			valid = true;
		}
		return valid;
	}

	private void openRegister2() {
		Intent intent = new Intent();
		intent.putExtra("phone", phone);
		intent.setAction("com.zenralia.register2");
		// Request code 11 is the one onActivityResult checks before passing success up.
		startActivityForResult(intent, 11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the code and the result must match for success to be passed up.
		if (resultCode == RESULT_OK && requestCode == 11) {
			setResult(RESULT_OK);
		}
		// Closes on any return, so backing out of step two also leaves step one, with no result
		// set.
		finish();
	}

}
