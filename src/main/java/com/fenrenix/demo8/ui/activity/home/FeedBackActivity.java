/*
 * Shows the feedback page inside the app. BaseActivity's hooks set a title bar with a back button,
 * prepare a WebView that runs JavaScript and keeps navigation in itself, and then load
 * Demo8Cfg.USER_FEEDBACK_URL. setWidgetState relies on initWidget having already stored the
 * WebView.
 */
package com.fenrenix.demo8.ui.activity.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.ui.activity.BaseActivity;

/**
 * 意见反馈: the feedback form page, shown in a WebView.
 */
public class FeedBackActivity extends BaseActivity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_title_bg);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
	}

	@Override
	protected void initHeader() {
		showTitle(R.string.user_freedback);
		showLeft(LEFT_BACK, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initWidget() {
		webview = (WebView) findViewById(R.id.webview);
		// The form page needs its scripts, and a WebView leaves JavaScript off unless told
		// otherwise.
		webview.getSettings().setJavaScriptEnabled(true);
		// Links of the form open in this WebView, not in the browser.
		webview.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void setWidgetState() {
		// Needs the webview set in initWidget; run before it, this line would throw a
		// NullPointerException.
		webview.loadUrl(Demo8Cfg.USER_FEEDBACK_URL);
	}
}
