/*
 * A filter bar of three toggle labels, for location, sex and time, each opening a drop-down panel.
 * Location opens the region picker, and sex and time share one list panel that switches mode.
 * Opening one panel hides the other, and every branch of onClick unchecks the two labels it did
 * not handle, so at most one label stays checked. The panels call clearChecks when they close
 * themselves. setChildViews and setIsFreshingCallback must be called before the first click,
 * because onClick uses them without a null check.
 */
package com.zenralia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.listener.Condition;
import com.zenralia.util.AnimUtils;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;

public class RankFilterView extends LinearLayout implements View.OnClickListener {

	private MJCheckedTextView locationCheck;
	private MJCheckedTextView sexCheck;
	private MJCheckedTextView timeCheck;
	private TextView lineView;
	private RankFilterChildView childView;
	private RankFilterChildViewSexTime sexTimeView;
	
	private Condition freshingChecker;
	
	public RankFilterView(Context context) {
		super(context);
		initViews(context);
	}
	
	public RankFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public void setTextLocation(String location) {
		locationCheck.setText(location);
	}
	
	/**
	 * An empty value falls back to the saved preference: 1 shows the female text and anything else
	 * shows the male text.
	 */
	public void setTextSex(String sex) {
		String result = sex;
		if (TextUtils.isEmpty(result)) {
			int rankType = AppPreferences.getRankSex();
			result = getResources().getString(R.string.male);
			if (rankType == 1) result = getResources().getString(R.string.female);
		}
		sexCheck.setText(result);
	}
	
	public void setTextTime(String time) {
		timeCheck.setText(time);
	}

	@Override
	public void onClick(View v) {
		
		// Clicks are dropped while a 256ms throttle is active or while the condition reports that
		// a refresh is in progress.
		if(AppUtils.isThrottled(256L))return;
		if(freshingChecker.isSatisfied())return;
		switch (v.getId()) {
			case R.id.view_filter_rank_location://地点
				if (locationCheck.isChecked()) {
					locationCheck.setChecked(false);
					AnimUtils.hidePanel(childView, 256L);
				} else {
					locationCheck.setChecked(true);
					sexTimeView.setVisibility(View.GONE);
					childView.setVisibility(View.VISIBLE);
					AnimUtils.showPanel(childView, 256L);
				}
				
				sexCheck.setChecked(false);
				timeCheck.setChecked(false);
				break;
			case R.id.view_filter_rank_sex://性别
				if (sexCheck.isChecked()) {
					sexCheck.setChecked(false);
					AnimUtils.hidePanel(sexTimeView, 256L);
				} else {
					sexCheck.setChecked(true);
					// The mode is set before the panel is shown, so the list contents and height
					// are ready before the animation.
					sexTimeView.setViewType(0);
					showSexTimePanel();
				}
				
				locationCheck.setChecked(false);
				timeCheck.setChecked(false);
				break;
			case R.id.view_filter_rank_time://时间
				if (timeCheck.isChecked()) {
					timeCheck.setChecked(false);
					AnimUtils.hidePanel(sexTimeView, 256L);
				} else {
					timeCheck.setChecked(true);
					sexTimeView.setViewType(1);
					showSexTimePanel();
				}
				
				
				locationCheck.setChecked(false);
				sexCheck.setChecked(false);
				break;
		}
	}
	
	private void initViews(Context context) {
		inflate(context, R.layout.view_filter_rank, this);
		locationCheck = (MJCheckedTextView) findViewById(R.id.view_filter_rank_location);
		sexCheck = (MJCheckedTextView) findViewById(R.id.view_filter_rank_sex);
		timeCheck = (MJCheckedTextView) findViewById(R.id.view_filter_rank_time);
		
		lineView = (TextView) findViewById(R.id.view_filter_rank_line1);
		
		setTextSex(null);
		
		locationCheck.setOnClickListener(this);
		sexCheck.setOnClickListener(this);
		timeCheck.setOnClickListener(this);
	}
	
	/**
	 * 显示性别和时间筛选器
	 */
	private void showSexTimePanel() {
		childView.setVisibility(View.GONE);
		sexTimeView.setVisibility(View.VISIBLE);
		AnimUtils.showPanel(sexTimeView, 256L);
	}

	public void setChildViews(RankFilterChildView child1, RankFilterChildViewSexTime child2) {
		this.childView = child1;
		this.sexTimeView = child2;
	}

	/**
	 * Unchecks only the labels and hides no panel; the child panels call this after hiding
	 * themselves.
	 */
	public void clearChecks() {
		sexCheck.setChecked(false);
		timeCheck.setChecked(false);
		locationCheck.setChecked(false);
	}
	
	public void updateTimeVisibility(int adcode) {
		// adcode 0 hides the time label and its divider, and any other code shows them. The
		// visibility checks mean the animation runs only when the state actually changes.
		if (adcode == 0 && timeCheck.getVisibility() == View.VISIBLE) {
			AnimUtils.fadeOut(timeCheck, 256L);
			lineView.setVisibility(View.GONE);
		} else if (adcode != 0 && timeCheck.getVisibility() == View.GONE) {
			lineView.setVisibility(View.VISIBLE);
			// Made visible before fadeIn so the animation runs on a shown view.
			timeCheck.setVisibility(View.VISIBLE);
			
			AnimUtils.fadeIn(timeCheck, 256L);
		}
	}

	public void setIsFreshingCallback(Condition condition) {
		this.freshingChecker = condition;
	}
}
