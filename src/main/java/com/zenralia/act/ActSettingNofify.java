/*
 * Push-notification settings screen with a title bar, a done action and a text input; it looks up
 * the current user when views are built. The back and done actions both simply close the screen.
 */
package com.zenralia.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenralia.R;
import com.zenralia.entity.ZenraliaUser;

/**
 * 推送通知设置
 *
 */
public class ActSettingNofify extends BaseActivity {
	private ZenraliaUser currentUser;
	private EditText notifyInput;
	private String notifyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_setting_notify);
		super.onCreate(savedInstanceState);
		
		
		initViews();
	}
	
	private void initViews() {
		setupTitleBar(R.drawable.selector_back_black, null, getString(R.string.push_notify), getString(R.string.done));
		
		notifyInput = (EditText)findViewById(R.id.act_feedback_et);
		
		currentUser = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_back:
				finish();
				break;
			// The right-hand "done" text set in setupTitleBar closes the screen just as back does.
			case R.id.view_title_right_tv:
				finish();
				break;
        default:
        	break;
		}
	}
	
}
