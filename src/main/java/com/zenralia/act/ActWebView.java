/*
 * Shows the web page given by the "url" extra under a title bar with a close button. The bar shows
 * the "title" extra or, when that is empty, the page's own title. Links equal to
 * AppConfig.SEND_PHOTO_SCHEME or FEEDBACK_SCHEME open app screens instead; any other link loads in
 * the same WebView.
 */
package com.zenralia.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenralia.R;
import com.zenralia.common.AppConfig;

public class ActWebView extends BaseActivity {

	private WebView webView;
	private String url;
	private String title;

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_webview);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		setupTitleBar(R.drawable.selector_close_black, null, title, null);

		// A null or empty url leaves just the title bar, and the WebView is never set up.
		if (url == null || "".equalsIgnoreCase(url)) { return; }

		webView = (WebView) findViewById(R.id.act_webview_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (TextUtils.equals(AppConfig.SEND_PHOTO_SCHEME, url)) {// 拍照 present
					Intent intentMain = new Intent("com.zenralia.main");
					intentMain.putExtra("to_upload_photo", 1);
					intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentMain);
				} else if(TextUtils.equals(AppConfig.FEEDBACK_SCHEME, url)){//反馈
					Intent intent = new Intent("com.zenralia.feedback");
					startActivity(intent);
				}else {
					view.loadUrl(url);
				}
				// Returning true means this client handles every navigation itself, including the
				// plain loadUrl case.
				return true;
			}
		});
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Fills the title from the page only when no "title" extra was given.
				if (TextUtils.isEmpty(ActWebView.this.title)) {
					leftText.setText(title);
					leftText.setVisibility(View.VISIBLE);
				}
			}
		};
		webView.setWebChromeClient(wvcc);
		// Consuming long clicks stops the WebView's default long-press handling, such as text
		// selection.
		webView.setOnLongClickListener(new View.OnLongClickListener() {// prevent long click
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.loadUrl(url);
	}
}
