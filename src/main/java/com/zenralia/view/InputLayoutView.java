/*
 * Compound chat input bar that inflates one layout holding four panels (input, yes/no check,
 * notice and loading) and shows one of them at a time. setViewState switches panels,
 * getViewShowing reads back which one is visible, and setOnClick wires one shared listener to the
 * clickable children. Both constructors run initViews first, so the panel fields are set before
 * any other method is called.
 */
package com.zenralia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenralia.R;

public class InputLayoutView extends LinearLayout {
	/**
	 * Values accepted by setViewState and returned by getViewShowing.
	 */
	public static final int STATE_INPUT = 0;
	public static final int STATE_CHECK = 1;
	public static final int STATE_NOTICE = 2;
	public static final int STATE_LOADING = 3;
	private View inputLayout;
	private View checkLayout;
	private View noticeView;
	private View loadingLayout;

	private View checkYesView;
	private View checkNoView;
	private View sendView;
	private EditText inputEditText;

	private OnClickListener onClickListener;

	public InputLayoutView(Context context) {
		super(context);
		initViews(context);

	}

	public InputLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * 设置View状态
	 * 
	 * @param type
	 */
	public void setViewState(int type) {
		// Each case makes one panel VISIBLE and the other three GONE; an unknown type changes
		// nothing.
		switch (type) {
		case STATE_INPUT:
			inputLayout.setVisibility(View.VISIBLE);
			checkLayout.setVisibility(View.GONE);
			noticeView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			break;
		case STATE_CHECK:
			checkLayout.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			noticeView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			break;
		case STATE_NOTICE:
			noticeView.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			checkLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			break;
		case STATE_LOADING:
			loadingLayout.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			checkLayout.setVisibility(View.GONE);
			noticeView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public int getViewShowing() {
		// Checks input, check and notice in turn. If none of them is visible the result is
		// STATE_LOADING, even when the loading panel is hidden too.
		int ret = STATE_LOADING;
		if (inputLayout.getVisibility() == View.VISIBLE) {
			ret = STATE_INPUT;
		} else if (checkLayout.getVisibility() == View.VISIBLE) {
			ret = STATE_CHECK;
		} else if (noticeView.getVisibility() == View.VISIBLE) {
			ret = STATE_NOTICE;
		}
		return ret;
	}

	/**
	 * 为需要点击的View设置监听器
	 * 
	 * @param onClick
	 */
	public void setOnClick(OnClickListener onClick) {
		this.onClickListener = onClick;
		// The same listener serves the send view, the no and yes views and the text field, so it
		// must tell them apart by view or id.
		sendView.setOnClickListener(onClickListener);
		checkNoView.setOnClickListener(onClickListener);
		checkYesView.setOnClickListener(onClickListener);
		inputEditText.setOnClickListener(onClickListener);

	}

	/**
	 * 初始化Views
	 * 
	 * @param context
	 */
	private void initViews(Context context) {
		// Attaches the inflated layout to this view, so the findViewById calls below search its
		// children.
		inflate(context, R.layout.view_chat_input_layout, this);
		inputLayout = findViewById(R.id.view_chat_input_ll);
		checkLayout = findViewById(R.id.view_chat_input_check_ll);
		noticeView = findViewById(R.id.view_chat_input_notice);
		loadingLayout = findViewById(R.id.view_chat_input_loading_ll);
		checkYesView = findViewById(R.id.view_chat_input_check_yes);
		checkNoView = findViewById(R.id.view_chat_input_check_no);
		sendView = findViewById(R.id.view_input_send);
		inputEditText = (EditText) findViewById(R.id.act_photo_input_et);
	}
}
