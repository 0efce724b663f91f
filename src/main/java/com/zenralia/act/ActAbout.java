/*
 * About screen that shows the app version and the weibo account and routes taps on its rows.
 * initViews appends the version name to the layout's existing version text and puts "@" before the
 * weibo account. It also makes this activity the click listener for six rows, and gives both
 * social rows a long-click listener that handles nothing. In onClick the base handler runs first
 * and the back button closes the screen. The weixin row copies its account to the clipboard and
 * shows a toast, and each of the other five rows opens the in-app web screen with a URL from
 * AppConfig and a title string.
 */
package com.zenralia.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.util.AppUtils;
import com.zenralia.util.ClipboardUtil;
import com.zenralia.util.ToastUtil;

public class ActAbout extends BaseActivity {

    private TextView versionText, weiboNameText;

    private RelativeLayout weiboRow, weixinRow;

    private View.OnLongClickListener noopLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // Returning false leaves the long press unhandled rather than consuming it.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with
        // act_about already in place.
        this.setContentView(R.layout.act_about);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setupTitleBar(R.drawable.selector_close_black, null, getString(R.string.title_about), null);

        versionText = (TextView) findViewById(R.id.act_about_version);
        // Example: layout text "Version " and version name "2.1" display as "Version 2.1".
        versionText.setText(versionText.getText() + AppUtils.getAppVersionName(activity));

        weiboNameText = (TextView) findViewById(R.id.act_about_weibo_name);
        weiboNameText.setText("@" + getString(R.string.weibo_account));

        weiboRow = (RelativeLayout) findViewById(R.id.act_about_weibo_rl);
        weixinRow = (RelativeLayout) findViewById(R.id.act_about_weixin_rl);

        weiboRow.setOnLongClickListener(noopLongClickListener);
        weixinRow.setOnLongClickListener(noopLongClickListener);

        weiboRow.setOnClickListener(this);
        weixinRow.setOnClickListener(this);

        findViewById(R.id.act_about_terms).setOnClickListener(this);
        findViewById(R.id.act_about_privacy_policy).setOnClickListener(this);
        findViewById(R.id.act_about_open_source).setOnClickListener(this);
        findViewById(R.id.act_about_faq).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base handler sees every click first, and the cases below add this screen's own
        // handling.
        super.onClick(v);
        Intent i;
        switch (v.getId()) {
        // 标题栏返回按钮
            case R.id.view_title_back:
                finish();
                break;
            case R.id.act_about_weibo_rl:
                // Web pages open through the "com.zenralia.webview" action. The "url" and "title"
                // extra keys must match what that screen reads.
                i = new Intent("com.zenralia.webview");
                i.putExtra("url", AppConfig.WEIBO_URL);
                i.putExtra("title", getString(R.string.app_name));
                startActivity(i);
                break;
            case R.id.act_about_weixin_rl:
                ClipboardUtil.copyText(activity, getString(R.string.weixin_account));
                // The toast text means "copied" and is shown with the emoji_ok drawable.
                ToastUtil.show(activity, "已复制", R.drawable.emoji_ok);
                break;
            case R.id.act_about_terms:
                // Same pattern as the weibo row, with only the AppConfig URL and the title string
                // changed.
                i = new Intent("com.zenralia.webview");
                i.putExtra("url", AppConfig.TERMS_URL);
                i.putExtra("title", getString(R.string.about_terms));
                startActivity(i);
                break;
            case R.id.act_about_privacy_policy:
                i = new Intent("com.zenralia.webview");
                i.putExtra("url", AppConfig.PRIVACY_URL);
                i.putExtra("title", getString(R.string.privacy_policy));
                startActivity(i);
                break;
            case R.id.act_about_open_source:
                i = new Intent("com.zenralia.webview");
                i.putExtra("url", AppConfig.LICENSE_URL);
                i.putExtra("title", getString(R.string.open_source));
                startActivity(i);
                break;
            case R.id.act_about_faq:
                i = new Intent("com.zenralia.webview");
                i.putExtra("url", AppConfig.FAQ_URL);
                i.putExtra("title", getString(R.string.drawer_item_faq));
                startActivity(i);
                break;
            default:
                break;
        }
    }
}
