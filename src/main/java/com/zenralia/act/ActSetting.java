/*
 * Settings home screen that needs a current user and closes at once without one. It shows the
 * user's avatar, nickname, phone number and the app's cache size. Row clicks go to the single
 * onClick. From there, other screens open by intent action with request codes, the cache is
 * cleared, or a logout dialog is shown. A click carrying the dialog's confirm id logs out and
 * closes the screen.
 */
package com.zenralia.act;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.ToastUtil;
import com.zenralia.util.CacheUtil;
import com.zenralia.view.dialog.LogoutDialog;

/**
 * 设置主页
 *
 */
public class ActSetting extends BaseActivity {
	/**
	 * Request codes 0x10 to 0x13 (16 to 19) passed to startActivityForResult for the four child
	 * screens; only the first two are public.
	 */
	public static final int REQUEST_EDIT_PROFILE = 0x10;
	public static final int REQUEST_CHANGE_PASS = 0x11;
	private static final int REQUEST_NOTIFY = 0x12;
	private static final int REQUEST_FEEDBACK = 0x13;
	
	private RelativeLayout accountLayout;
	private RelativeLayout notifyLayout;
	private RelativeLayout clearLayout;
	private RelativeLayout feedbackLayout;
	private TextView changePassView;
	private TextView cacheView;
	private Button logoutButton;
	
	private SimpleDraweeView avatarView;
	private TextView nameView;
	private TextView phoneView;
	
	private ZenraliaUser currentUser;
	/**
	 * Replaced by a new dialog each time the logout button is pressed.
	 */
	LogoutDialog logoutDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.act_setting);
		super.onCreate(savedInstanceState);
		
		currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
		// Finishing here skips initViews, and bindUserInfo and the click handling rely on
		// currentUser being non-null.
		if (currentUser == null) {
			finish();
		} else {
			initViews();
		}
	}
	
	private void initViews() {
		setupTitleBar(R.drawable.selector_back_black, "", getString(R.string.title_setting), 0);
		
		accountLayout = (RelativeLayout)findViewById(R.id.act_setting_account_rl);
		notifyLayout = (RelativeLayout)findViewById(R.id.act_setting_notify);
		clearLayout = (RelativeLayout)findViewById(R.id.act_setting_clear);
		feedbackLayout = (RelativeLayout)findViewById(R.id.act_setting_feedback);
		changePassView = (TextView)findViewById(R.id.act_setting_changepass);
		cacheView = (TextView)findViewById(R.id.act_setting_cache);
		logoutButton = (Button)findViewById(R.id.act_logout_btn);
		
		
		avatarView = (SimpleDraweeView)findViewById(R.id.act_setting_avatar);
		nameView = (TextView)findViewById(R.id.act_setting_name);
		phoneView = (TextView)findViewById(R.id.act_setting_phone);
		
		bindUserInfo();
		accountLayout.setOnClickListener(this);
		notifyLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		changePassView.setOnClickListener(this);
		cacheView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	private void bindUserInfo() {
		// The appended image-service query asks for a 128 by 128 JPEG thumbnail at quality 92
		// instead of the full avatar.
		Uri uri = Uri.parse(currentUser.getAvatarUrl() + "?imageView/2/w/128/h/128/q/92/format/jpg");
		avatarView.setImageURI(uri);
		nameView.setText(currentUser.getNickname());
		phoneView.setText(currentUser.getMobilePhoneNumber());
		
		// If reading the cache size fails, the stack trace is only printed and cacheView keeps its
		// layout text.
		try {
			cacheView.setText(CacheUtil.getCacheSize(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.act_setting_account_rl:
			// 编辑账号
			if(AppPreferences.isLoggedIn()) {
				intent = new Intent("com.zenralia.edit_profile");
				startActivityForResult(intent, REQUEST_EDIT_PROFILE);
			}
			break;
		case R.id.act_setting_changepass:
			// 修改密码
			if (ZenraliaUser.getCurrentUser(ZenraliaUser.class) != null) {
				intent = new Intent("com.zenralia.changepass");
				startActivityForResult(intent, REQUEST_CHANGE_PASS);
			}
			break;
			
		case R.id.act_setting_notify:
			// 推送通知设置
			intent = new Intent("com.zenralia.setting_notify");
			startActivityForResult(intent, REQUEST_NOTIFY);
			break;
			
		case R.id.act_setting_clear:
			CacheUtil.clearCache(activity);
			// The label is set straight to zero rather than measuring the cache again.
			cacheView.setText("0Kb");
			ToastUtil.show(activity, "已清理", R.drawable.emoji_ok);
			break;
			
		case R.id.act_setting_feedback:
			// 吐槽反馈
			intent = new Intent("com.zenralia.feedback");
			startActivityForResult(intent, REQUEST_FEEDBACK);
			break;
		case R.id.act_logout_btn: {
			logoutDialog= new LogoutDialog(this);
			logoutDialog.show(getFragmentManager(), "");
			break;
		}
		  // When a click with the dialog's confirm id reaches this listener, the session is ended
		  // through AppPreferences and settings closes.
		  case R.id.dialog_logout_sure: {
			AppPreferences.logout();
			finish();
			break;
		}
		case R.id.view_title_back:
			finish();
			break;
        default:
        	break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}
	
}
