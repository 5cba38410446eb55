/*
 * Loads into a WebView the page whose URL is stored in preferences under Demo8Cfg.WEB_URL. The
 * loading progress drives a progress bar, which ProgressChromeClient hides when the page reaches
 * 100. If no URL is stored, the value is only logged and nothing is loaded.
 */
package com.fenrenix.demo8.ui.activity.product;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.PreferencesUtil;

/**
 * 课程详情web 界面
 */
public class ProductDetailWebFragment extends BaseFragment {
	private ProgressBar progressBar;

	private WebView fra_product_detail_web;

	public static ProductDetailWebFragment getInstance() {
		return new ProductDetailWebFragment();
	}

	@Override
	public View onCreateView() {
		return View.inflate(getActivity(), R.layout.fra_product_detail_web,
				null);
	}

	@Override
	public void initWidget(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		// A maximum of 100 matches the 0 to 100 range that WebView reports to onProgressChanged.
		progressBar.setMax(100);

		fra_product_detail_web = (WebView) view
				.findViewById(R.id.fra_product_detail_web);
		fra_product_detail_web.getSettings().setJavaScriptEnabled(true);
		fra_product_detail_web.getSettings().setAllowFileAccess(true);
		// LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
		fra_product_detail_web.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		fra_product_detail_web.getSettings().setSavePassword(true);
		fra_product_detail_web.getSettings().setSaveFormData(true);
		fra_product_detail_web.setWebChromeClient(new ProgressChromeClient());
		// With an empty stored URL, no WebViewClient is set and loadUrl is never called, so the
		// progress bar stays visible.
		if (TextUtils.isEmpty(PreferencesUtil
				.getPreferences(Demo8Cfg.WEB_URL, ""))) {
			Lg.d("==========","url"+ PreferencesUtil
					.getPreferences(Demo8Cfg.WEB_URL, ""));
		} else {
			// Any exception thrown while setting the client or starting the load is caught and
			// ignored.
			try{
				fra_product_detail_web.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						super.onReceivedSslError(view, handler, error);
					}
				});
				fra_product_detail_web.loadUrl(PreferencesUtil
						.getPreferences(Demo8Cfg.WEB_URL, ""));
			}catch (Exception ex){
			}
		}

	}


	@Override
	public void addListener() {
	}

	@Override
	public void initData() {
	}


	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress values go straight into the bar, and 100 hides it.
			progressBar.setProgress(newProgress);
			if (newProgress == 100)
				progressBar.setVisibility(View.GONE);
			super.onProgressChanged(view, newProgress);
		}
	}

}
