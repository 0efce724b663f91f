/*
 * Base activity for the app's screens. In onCreate it looks up an optional title bar and its child
 * views, then makes the status bar translucent and tints it with a default colour. Subclasses call
 * setupTitleBar to fill that bar, and clicks on its views come back to onClick. showAvError turns
 * a cloud exception into a toast through getErrorMessage. The loading dialog is created on first
 * use. Resume and pause are reported to two analytics SDKs.
 */
package com.zenralia.act;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.util.StatusBarHelper;
import com.zenralia.util.ToastUtil;
import com.zenralia.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity implements View.OnClickListener{

	/**
	 * Set to this in onCreate. Used as the context for toasts and for the loading dialog.
	 */
	protected Activity activity;
	/**
	 * Null until the first showLoading creates it. After that, the same instance is reused.
	 */
	protected LoadingDialog loadingDialog;
	protected ProgressDialog progressDialog;

	/** 标题栏相关 */
	protected RelativeLayout titleLayout;
	protected TextView backText;
	protected TextView rightText;
	protected TextView leftText;
	protected ProgressBar progressBar;
	protected ImageView rightImage;
	protected SimpleDraweeView leftImage;
	protected StatusBarHelper statusBar;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		activity = this;
		// The title bar is found only if the content view already contains R.id.act_title when
		// this runs. Otherwise titleLayout and every title view field stay null.
		titleLayout = findViewById (R.id.act_title) == null ? null : (RelativeLayout) findViewById (R.id.act_title);
		if (titleLayout!=null)
		{
			backText = (TextView) titleLayout. findViewById (R.id.view_title_back);
			rightText = (TextView) titleLayout. findViewById (R.id.view_title_right_tv);
			rightImage = (ImageView) titleLayout. findViewById (R.id.view_title_right_iv);
			leftImage = (SimpleDraweeView) titleLayout. findViewById (R.id.view_title_ll_iv);
			leftText = (TextView) titleLayout. findViewById (R.id.view_title_ll_tv);

			progressBar = (ProgressBar) titleLayout. findViewById (R.id.view_title_pb);
		}

		// 初始化状态栏
		initStatusBar ();

		// 设置状态栏默认背景
		setStatusBarColor (R.color.purple_light);
	}


	/** 初始化状态栏 */
	@SuppressWarnings ("deprecation")
	@TargetApi (19)
	private void initStatusBar () {
		// The translucent status flag is set only on API 19 and above. The helper is still created
		// on older versions, so statusBar is never null after onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow ();
			WindowManager.LayoutParams winParams = win.getAttributes ();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes (winParams);
		}
		statusBar = new StatusBarHelper (this);
		statusBar.setTintEnabled (true);
	}

	/** 设置状态栏背景色 */
	protected void setStatusBarColor (int resid) {
		// statusBar exists only after onCreate has run initStatusBar. Calling this earlier throws a
		// NullPointerException.
		statusBar.setTintResource (resid);
	}

	/** 设置状态栏背景图片 */
	@SuppressWarnings ("deprecation")
	protected void setStatusBarImage (Bitmap bmp) {
		// A null or recycled bitmap is ignored, and the current tint stays as it was.
		if (bmp == null || bmp.isRecycled ()) {
			return;
		}
		statusBar.setTintDrawable (new BitmapDrawable (getResources (), bmp));
	}

	/**
	 * Fills the title bar from four inputs: a background resource for the back view (used only
	 * when positive), an image URL and a text for the left area (each hidden when empty), and a
	 * right element whose runtime type picks the view it drives. backText, leftImage and leftText
	 * are used without null checks, so onCreate must have found the title bar.
	 */
	protected void setupTitleBar (int left, String leftImg, String leftTxt, Object right)
	{
		if (left > 0)
		{
			backText.setBackgroundResource(left);
		}
		if (!TextUtils.isEmpty(leftImg))
		{
			leftImage.setVisibility(View.VISIBLE);
			leftImage.setAspectRatio(1);
			// Adds a fixed image-processing query to the URL, asking for a 128 by 128 jpg, before
			// the view loads it.
			Uri uri = Uri.parse(leftImg + "?imageView/2/w/128/h/128/q/92/format/jpg");
			leftImage.setImageURI(uri);
		}else 
		{
			leftImage.setVisibility(View.GONE);
		}
		
		if (TextUtils.isEmpty(leftTxt))
		{
			leftText.setVisibility(View.GONE);
		} else
		{
			leftText.setText(leftTxt);
			leftText.setVisibility(View.VISIBLE);
		}
		
		if (backText != null)
		{
			backText.setOnClickListener(this);
		}
		if (rightText != null)
		{
			rightText.setOnClickListener(this);
		}
		if (rightImage != null)
		{
			rightImage.setOnClickListener(this);
		}
		
		// A String drives the right text and an Integer drives the right image. Any other value,
		// including null, leaves both right views unchanged.
		if (right instanceof String)
		{
			String txt = (String) right;
			if (TextUtils.isEmpty(txt))
			{
				rightText.setVisibility(View.GONE);
			} else
			{
				rightText.setText(txt);
				rightText.setVisibility(View.VISIBLE);
			}
		}else if (right instanceof Integer)
		{
			int res = (Integer) right;
			// Zero or a negative id hides the image instead of setting it.
			if (res > 0)
			{
				rightImage.setVisibility(View.VISIBLE);
				rightImage.setImageResource(res);
			}else 
			{
				rightImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows a short toast with the text that getErrorMessage picks from the exception's code and
	 * message.
	 */
	protected void showAvError (AVException e) {
		ToastUtil.show (activity, getErrorMessage (e.getCode (), e.getMessage ()), Toast.LENGTH_SHORT);
	}

	/**
	 * Known codes map to localized string resources. For other codes, the raw message is tried as
	 * JSON that carries its own code and error text. If all of that yields nothing, a generic
	 * retry message is used.
	 */
	private String getErrorMessage (int errorCode, String errorMsg) {
		String s = null;
		switch (errorCode) {
		case 127: // 无效的手机号
			s = getString(R.string.input_right_phone);
			break;
		case 210: // 密码错误
			s = getString (R.string.WRONG_PASS_ERROR);
			break;
		case 211: // 账户不存在
		// Code 213 shares the account-not-found text with 211.
		case 213:
			s = getString (R.string.ACCOUNT_NOT_EXIST_ERROR);
			break;
		case 603: // 验证码无效
			s = getString(R.string.input_right_code);
			break;
		case 10001: // 设置头像失败
			s = getString (R.string.SET_AVATAR_FAIL);
			break;
		case 10002: // 设置昵称失败
			s = getString (R.string.RESET_NAME_FAIL);
			break;
		case 10003: // 设置简介失败
			s = getString (R.string.RESET_INTRODUCE_FAIL);
			break;
		case 10004: // 设置生日失败
			s = getString (R.string.RESET_BIRTH_FAIL);
			break;
		default:
			break;
		}
		try {
			if (TextUtils.isEmpty (s)) {
				// Only messages containing "code" are parsed as JSON. Example: code 999 with
				// message {"code":210,"error":"x"} reads newCode 210 and s "x".
				if (errorMsg != null && errorMsg.contains ("code")) {
					JSONObject jo = new JSONObject (errorMsg);
					int newCode = jo.getInt ("code");
					s = jo.optString ("error", errorMsg);
					// A different embedded code is looked up again, with the extracted text as
					// fallback. In the example, 210 then resolves to the wrong-password string.
					// The early return skips the generic fallback below.
					if (newCode != errorCode) {
						s = getErrorMessage (newCode, s);
					}
					return s;
				} else {
					s = errorMsg;
				}
			}
		} catch (JSONException e1) {
			// Malformed JSON falls back to the raw message.
			e1.printStackTrace ();
			if (TextUtils.isEmpty (s)) {
				s = errorMsg;
			}
		}
		// Covers the case where both the mapped string and the message are empty or null.
		if (TextUtils.isEmpty (s)) {
			s = "发生错误，请稍后重试。";
		}
		return s;
	}

	/**
	 * Creates one LoadingDialog per activity lazily and shows it with the given cancelable flag.
	 * Repeated calls reuse the same dialog.
	 */
	protected void showLoading (boolean cancelable, String title) {
		if (loadingDialog == null) {
			loadingDialog = new  LoadingDialog(activity);
		}
		loadingDialog.show (cancelable);
	}

	/**
	 * Does nothing if showLoading was never called.
	 */
	protected void hideLoading () {
		if (loadingDialog != null) {
			loadingDialog.dismiss ();
		}
	}



	/**
	 * Handles the title views that setupTitleBar registers. Only the back view acts here,
	 * finishing the activity; other ids fall through to default.
	 */
	@Override
	public void onClick (View v) {
		switch (v.getId ()) {
		case R.id.view_title_back:
			finish ();
			break;
		default:
			break;
		}
	}
	/**
	 * The onResume and onPause hooks must stay paired so both analytics SDKs can measure sessions
	 * per activity.
	 */
	@Override
	protected void onResume () {
		super.onResume ();
		MobclickAgent.onResume (this);
		AVAnalytics.onResume (this);
	}

	@Override
	protected void onPause () {
		super.onPause ();
		MobclickAgent.onPause (this);
		AVAnalytics.onPause (this);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy ();
		System.gc();
	}
	
}
